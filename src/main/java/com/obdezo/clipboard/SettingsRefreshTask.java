/*
 * Runnable that completes a Drive account change on the settings screen by dismissing the progress
 * dialog, showing a toast and refreshing the shown account. It ignores its mode. It reaches the
 * activity through a chain: the AppState's store must be a DriveBackupHandler whose delegate is a
 * ClippingTask holding a SettingsActivity. Any other type at a link throws ClassCastException.
 */
package com.obdezo.clipboard;

import app.backup.DriveBackupHandler;
import model.pending.tasks.clipping.ClippingTask;
import app.settings.AppState;

public final class SettingsRefreshTask implements Runnable {
    public final int mode;
    public final AppState task;

    public SettingsRefreshTask(AppState task, int mode) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public final void run() {
        DriveBackupHandler handler = (DriveBackupHandler) this.task.store;
        SettingsActivity settingsActivity = (SettingsActivity) ((ClippingTask) handler.delegate).activity;
        settingsActivity.dismissProgressDialog();
        ClippingTask clipTask = (ClippingTask) handler.delegate;
        SettingsActivity settingsActivity2 = (SettingsActivity) clipTask.activity;
        // The account refresh comes last, after the dialog is gone and the toast is queued.
        settingsActivity2.showToast(settingsActivity2.getString(2131820691));
        ((SettingsActivity) clipTask.activity).refreshDriveAccount();
    }
}
