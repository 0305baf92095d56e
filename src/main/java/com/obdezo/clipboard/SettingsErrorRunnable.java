/*
 * Runnable that reports an exception on a SettingsActivity: kinds 0 and 1 only show the error, and
 * any other kind first dismisses the progress dialog.
 */
package com.obdezo.clipboard;

/**
 * Shows an error on the settings screen; the default kind first dismisses the
 * progress dialog.
 */
public final class SettingsErrorRunnable implements Runnable {
    public final SettingsActivity activity;
    public final Exception error;
    public final int kind;

    public SettingsErrorRunnable(SettingsActivity settingsActivity, Exception exception, int kind) {
        this.kind = kind;
        this.activity = settingsActivity;
        this.error = exception;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                this.activity.showError(this.error);
                return;
            case 1:
                this.activity.showError(this.error);
                return;
            // Any value other than 0 or 1, such as 2 or -1, takes this branch.
            default:
                this.activity.dismissProgressDialog();
                this.activity.showError(this.error);
                return;
        }
    }
}
