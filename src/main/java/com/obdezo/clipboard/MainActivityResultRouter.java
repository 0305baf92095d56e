package com.obdezo.clipboard;

import handlers.ActionHandler;
import results.ResultCallback;
import results.ResultData;
import widgets.WidgetCallback;

public final class MainActivityResultRouter implements ActionHandler, WidgetCallback, ResultCallback {
    public final int requestCode;
    public final MainActivity activity;
    public MainActivityResultRouter(MainActivity mainActivity, int code) {
        this.requestCode = code;
        this.activity = mainActivity;
    }
    @Override
    public void onActivityResult(Object obj) {
        int code = this.requestCode;
        MainActivity mainActivity = this.activity;
        ResultData result = (ResultData) obj;
        // Routes by requestCode: 3 goes to the notification handler and 4 to import. Any other
        // code goes to the overlay permission handler. The result must be a ResultData.
        switch (code) {
            case 3:
                MainActivity.onNotificationResultDone(mainActivity, result);
                return;
            case 4:
                MainActivity.onImportResult(mainActivity, result);
                return;
            default:
                MainActivity.onOverlayPermissionResult(mainActivity, result);
                return;
        }
    }
}
