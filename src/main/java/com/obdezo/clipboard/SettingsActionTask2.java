package com.obdezo.clipboard;

import android.widget.Toast;

import np.NPFog;

/**
 * Outcome of the Drive sign-in for a Drive backup (SettingsCallback mode 0) when no token came
 * back: mode 0 is the cancel path, any other mode the success path. Both dismiss the progress
 * dialog first. The modes are the reverse of SettingsMessageTask's.
 */
public final class SettingsActionTask2 implements Runnable {
    public final int mode;
    public final SettingsCallback callback;

    public SettingsActionTask2(SettingsCallback callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        SettingsActivity activity = this.callback.activity;
        activity.dismissProgressDialog();
        switch (this.mode) {
            case 0:
                Toast.makeText(activity, activity.getString(NPFog.d(2113510917)), Toast.LENGTH_LONG).show();
                return;
            default:
                activity.showToast(activity.getString(NPFog.d(2113510960)));
        }
    }
}
