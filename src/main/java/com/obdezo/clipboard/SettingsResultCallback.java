/*
 * Receives results for SettingsActivity. As an ActivityResultCallback it acts, depending on kind,
 * on a picked backup or restore document, an auto-backup folder or a permission answer. As a
 * StateCallback it forwards state changes and refreshes the screen. Background work goes to the
 * activity's ioExecutor, with a progress message shown first.
 */
package com.obdezo.clipboard;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;

import com.obdezo.clipboard.database.AutoBackupHelper;


import androidx.activity.result.ActivityResultCallback;

import app.events.StateCallback;
import np.NPFog;
import app.events.EntitlementClient;
import app.settings.AppState;

public final class SettingsResultCallback implements ActivityResultCallback, StateCallback {

    public final int kind;
    public final SettingsActivity activity;

    public SettingsResultCallback(SettingsActivity settingsActivity, int kind) {
        this.kind = kind;
        this.activity = settingsActivity;
    }

    /**
     * kind is not read here. Nothing happens once the activity is finishing or destroyed, because
     * the callback can arrive after the screen is gone.
     */
    @Override
    public void onStateChanged(int i, boolean z) {
        int i2 = SettingsActivity.DEFAULT_FLAG_NONE;
        SettingsActivity activity = this.activity;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // notifyState runs only when z is true, while refreshIfActive runs in both cases.
        if (z) {
            EntitlementClient.notifyState(activity, i);
        }
        activity.refreshIfActive();
    }

    @Override
    public void onActivityResult(Object obj) {
        SettingsActivity settingsActivity = this.activity;
        switch (this.kind) {
            case 0:
                Uri uri = (Uri) obj;
                // A null Uri, as when the picker is closed without a choice, starts nothing.
                if (uri != null) {
                    Resources resources = settingsActivity.getResources();
                    settingsActivity.showProgress(resources.getString(NPFog.d(2113510551)));
                    settingsActivity.ioExecutor.execute(new BackupTask(settingsActivity, uri, 0));
                    return;
                }
                return;
            case 1:
                Uri uri2 = (Uri) obj;
                if (uri2 != null) {
                    Resources resources2 = settingsActivity.getResources();
                    settingsActivity.showProgress(resources2.getString(NPFog.d(2113510554)));
                    // Kind 1 differs from kind 0 only in its progress message and in using
                    // BackupTask kind 1.
                    settingsActivity.ioExecutor.execute(new BackupTask(settingsActivity, uri2, 1));
                    return;
                }
                return;
            case 2:
                Uri uri3 = (Uri) obj;
                if (uri3 == null) {
                    // With no folder chosen, the screen is refreshed and nothing else runs.
                    settingsActivity.refreshAutoBackup();
                    break;
                } else {
                    try {
                        AutoBackupHelper.enableAutoBackup(settingsActivity, uri3);
                    } catch (SecurityException unused) {
                        Resources resources3 = settingsActivity.getResources();
                        settingsActivity.showToast(resources3.getString(NPFog.d(2113511083)));
                        settingsActivity.refreshAutoBackup();
                        return;
                    }
                }
                settingsActivity.refreshAutoBackup();
                settingsActivity.ioExecutor.execute(new SettingsActionTask(settingsActivity, 0));
                return;
            default:
                // The asked flag is stored whether or not the permission was granted.
                // updateVisibility runs only on a grant, and the status is then updated from
                // pref_show_notification, which defaults to true.
                Boolean bool = (Boolean) obj;
                ((SharedPreferences) AppState.getInstance().store).edit().putBoolean("pref_notif_permission_asked", true).apply();
                if (bool) {
                    NotificationHelper.updateVisibility(settingsActivity.getApplicationContext());
                }
                settingsActivity.updateNotificationStatus(((SharedPreferences) AppState.getInstance().store).getBoolean("pref_show_notification", true));
                return;
        }
    }
}
