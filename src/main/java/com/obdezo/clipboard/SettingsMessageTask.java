/*
 * Runnable posted by SettingsCallback to close out a settings operation: both modes dismiss the
 * progress dialog. Mode 0 then shows a message through the activity's showToast, and any other
 * mode shows a long Toast directly.
 */
package com.obdezo.clipboard;

import android.widget.Toast;

import np.NPFog;

public final class SettingsMessageTask implements Runnable {
    public final int mode;
    public final SettingsCallback callback;

    public SettingsMessageTask(SettingsCallback callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        SettingsCallback task = this.callback;
        switch (this.mode) {
            case 0:
                // getClass() here only forces a NullPointerException if the callback is null.
                task.getClass();
                task.activity.dismissProgressDialog();
                task.activity.showToast(task.activity.getString(NPFog.d(2113510960)));
                return;
            default:
                task.getClass();
                task.activity.dismissProgressDialog();
                Toast.makeText(task.activity, task.activity.getString(NPFog.d(2113510917)), Toast.LENGTH_LONG).show();
        }
    }
}
