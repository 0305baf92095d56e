/*
 * Holds a MainActivity and a request code fixed at construction and forwards each activity result
 * to one of three MainActivity handlers chosen by that code.
 */
package com.obdezo.clipboard;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class MainActivityResultRouter implements ActivityResultCallback<ActivityResult> {
    public final int requestCode;
    public final MainActivity activity;
    /**
     * Each launcher gets its own router, so one instance always routes to the same handler.
     */
    public MainActivityResultRouter(MainActivity mainActivity, int code) {
        this.requestCode = code;
        this.activity = mainActivity;
    }
    @Override
    public void onActivityResult(ActivityResult obj) {
        int code = this.requestCode;
        MainActivity mainActivity = this.activity;
        ActivityResult result = obj;
        // Routes by requestCode: 3 goes to the notification handler and 4 to import. Any other
        // code goes to the overlay permission handler.
        switch (code) {
            case 3:
                mainActivity.onNotificationResultDone(result);
                return;
            case 4:
                mainActivity.onSettingsResult(result);
                return;
            // For example, a router built with code 1 or 5 sends its result here.
            default:
                mainActivity.onOverlayPermissionResult(result);
                return;
        }
    }
}
