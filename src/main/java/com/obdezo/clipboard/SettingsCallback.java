/*
 * Implements DriveAuthCallback for the settings screen. It posts each follow-up to the activity's
 * mainHandler, except for tokens. The mode is fixed at construction and picks the follow-up for
 * each event. Mode 0 uses SettingsActionTask2 and runAsyncWithMessage, and errors go to
 * ActionRunnable with code 11. Any other mode uses SettingsMessageTask and queueMessage, and
 * errors go to ActionRunnable with code 14.
 */
package com.obdezo.clipboard;

import app.drive.DriveAuthCallback;

public final class SettingsCallback implements DriveAuthCallback {
    public final int mode;
    public final SettingsActivity activity;

    public SettingsCallback(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onSuccess() {
        switch (this.mode) {
            case 0:
                SettingsActivity activity = this.activity;
                // The posted runnable runs later on the handler's looper, not inside this
                // callback.
                activity.mainHandler.post(new SettingsActionTask2(this, 1));
                return;
            default:
                activity = this.activity;
                // Success maps to SettingsMessageTask mode 0 (dismiss progress, show the message
                // through showToast), and cancel maps to mode 1 (dismiss progress, long Toast).
                activity.mainHandler.post(new SettingsMessageTask(this, 0));
                return;
        }
    }

    @Override
    public final void onCancel() {
        switch (this.mode) {
            case 0:
                SettingsActivity activity = this.activity;
                activity.mainHandler.post(new SettingsActionTask2(this, 0));
                return;
            default:
                activity = this.activity;
                activity.mainHandler.post(new SettingsMessageTask(this, 1));
                return;
        }
    }

    @Override
    public final void onToken(String token) {
        // Unlike the other events, the token goes straight to static helpers on the activity
        // without a post here, so any thread switch is up to them.
        switch (this.mode) {
            case 0:
                SettingsActivity.runAsyncWithMessage(this.activity, token);
                return;
            default:
                SettingsActivity.queueMessage(this.activity, token);
                return;
        }
    }

    @Override
    public final void onError(Throwable error) {
        switch (this.mode) {
            case 0:
                SettingsActivity activity = this.activity;
                // The Throwable travels inside the runnable so code on the handler's side can
                // report it.
                activity.mainHandler.post(new ActionRunnable(this, 11, error));
                return;
            default:
                activity = this.activity;
                activity.mainHandler.post(new ActionRunnable(this, 14, error));
        }
    }
}
