/*
 * Runnable that carries out one settings action for a SettingsActivity, chosen by mode: toasts,
 * showing and dismissing the progress dialog, Drive account refreshes, auto backup and Drive sync.
 * Modes 0 and 3 do their work inside run and then post the result back through
 * activity.mainHandler. The other modes touch views and dialogs directly, so they need the UI
 * thread.
 */
package com.obdezo.clipboard;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.obdezo.clipboard.database.AutoBackupHelper;

import app.events.DeferredAction;
import app.settings.AppState;
import app.sync.DriveSync;
import app.sync.SyncOptions;
import app.sync.SyncScheduling;


import np.NPFog;

public final class SettingsActionTask implements Runnable {
    public final SettingsActivity settingsActivity;
    public final int mode;

    public SettingsActionTask(SettingsActivity settingsActivity, int mode) {
        this.mode = mode;
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void run() {
        SettingsActivity activity = settingsActivity;
        switch (mode) {
            // The backup result code is handed to DeferredAction kind 4 on mainHandler.
            case 0 -> {int result = AutoBackupHelper.runAutoBackup(activity); activity.mainHandler.post(new DeferredAction(result, 4, activity));}
            case 1 -> {Resources resources = activity.getResources(); activity.showToast(resources.getString(NPFog.d(2113510545)));}
            // Mode 2 and the default branch do the same thing: they only dismiss the progress
            // dialog.
            case 2 -> {activity.dismissProgressDialog();}
            // The same options object is scheduled and then passed to ActionRunnable kind 9 on
            // mainHandler.
            case 3 -> {SyncOptions options = DriveSync.syncNow(activity, true); SyncScheduling.classifyResult(activity, options); activity.mainHandler.post(new ActionRunnable(activity, 9, options));}
            case 4 -> {activity.showProgress(activity.getString(NPFog.d(2113510969)));}
            case 5 -> {Resources resources = activity.getResources(); activity.showToast(resources.getString(NPFog.d(2113510550)));}
            case 6 -> {activity.showProgress(activity.getString(NPFog.d(2113510923)));}
            // Both preference edits run even when the activity is finishing; only the toast and
            // refresh wait for a live activity. putString with null removes the email key, just as
            // remove does for the folder id.
            case 7 -> {((SharedPreferences) AppState.getInstance().store).edit().putString("pref_drive_last_backup_email", null).apply(); ((SharedPreferences) AppState.getInstance().store).edit().remove("pref_drive_folder_id").apply(); if (!activity.isFinishing() && !activity.isDestroyed()) { activity.showToast(activity.getString(NPFog.d(2113510961))); activity.refreshDriveAccount(); }}
            // Modes 8 and 9 both close the progress dialog before showing their different
            // messages.
            case 8 -> {activity.dismissProgressDialog(); activity.showToast(activity.getString(NPFog.d(2113510927)));}
            case 9 -> {activity.dismissProgressDialog(); activity.showToast(activity.getString(NPFog.d(2113510926)));}
            case 10 -> {activity.refreshDriveAccount();}
            default -> {activity.dismissProgressDialog();}
        }
    }
}
