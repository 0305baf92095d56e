/*
 * Runnable run around a settings import that reaches the activity through a ClippingTask. Mode 0
 * shows the progress indicator with a message. Any other mode shows a toast and sets the result to
 * RESULT_OK with IMPORT_DONE true, so the screen that started settings sees the flag.
 */
package com.obdezo.clipboard;

import android.content.Intent;
import android.content.res.Resources;

import model.pending.tasks.clipping.ClippingTask;


import np.NPFog;

public final class SettingsImportTask implements Runnable {
    public final int mode;
    public final ClippingTask state;

    public SettingsImportTask(ClippingTask state, int mode) {
        this.mode = mode;
        this.state = state;
    }

    @Override
    public final void run() {
        ClippingTask state = this.state;
        switch (this.mode) {
            case 0:
                // state.activity must be a SettingsActivity or the cast throws ClassCastException.
                SettingsActivity activity = (SettingsActivity) state.activity;
                Resources resources = activity.getResources();
                String message = resources.getString(NPFog.d(2113510554));
                activity.showProgress(message);
                return;
            default:
                activity = (SettingsActivity) state.activity;
                activity.showToast(activity.getString(NPFog.d(2113510924)));
                Intent restartIntent = new Intent();
                restartIntent.putExtra("IMPORT_DONE", true);
                // -1 is Activity.RESULT_OK; the caller receives it only when the activity
                // finishes, which this task does not do.
                activity.setResult(-1, restartIntent);
        }
    }
}
