/*
 * Receives sign-in results from DriveAuth and progress reports from BackupManager for one
 * SettingsActivity, and reads and changes that activity's fields directly. onCancel and onError
 * turn driveSwitch off and show a long toast unless the activity's stopRequested flag is set. A
 * token saves auth state 1, schedules periodic sync, refreshes the account view, and starts
 * background work on two executors. Count and step reports are posted to the activity's
 * mainHandler, so the UI updates run on that handler's thread.
 */
package com.obdezo.clipboard;

import android.content.Context;
import android.widget.Toast;

import androidx.work.ExistingPeriodicWorkPolicy;

import app.backup.DriveBackupHandler;
import app.events.EntitlementClient;
import app.events.BackgroundTask;
import app.settings.AppState;
import app.drive.DriveAuthCallback;
import app.drive.DriveAuth;
import app.sync.SyncScheduling;
import app.clipboard.TaskRunnable;

import com.obdezo.clipboard.database.BackupManager;

import java.util.concurrent.ExecutorService;

import np.NPFog;

public final class BackupProgressListener implements DriveAuthCallback, BackupManager.Progress {
    public final SettingsActivity settings;
    public BackupProgressListener(SettingsActivity settingsActivity) {
         this.settings = settingsActivity;
     }
    @Override
    public void onSuccess() {
        settings.driveSwitch.setChecked(false);
    }
    @Override
    public void onCancel() {
        SettingsActivity settingsActivity = settings;
        settingsActivity.driveSwitch.setChecked(false);
        // stopRequested suppresses only the toast; the switch has already been turned off either
        // way.
        if (settingsActivity.stopRequested) {
            return;
        }
        Toast.makeText(settings, R.string.drive_auth_cancelled, Toast.LENGTH_LONG).show();
    }
    @Override
    public void onToken(String accessToken) {
        SettingsActivity settingsActivity = settings;
        DriveAuth.saveAuthState(settingsActivity, 1);
        // KEEP leaves an already scheduled periodic sync in place instead of replacing it.
        SyncScheduling.schedulePeriodic(settingsActivity, ExistingPeriodicWorkPolicy.KEEP);
        settingsActivity.refreshDriveAccount();
        ExecutorService executor = EntitlementClient.executor;
        Context applicationContext = settingsActivity.getApplicationContext();
        // The refresh task is queued only when DriveAuth reports enabled for the
        // application context.
        if (DriveAuth.canUseDrive(applicationContext)) {
            EntitlementClient.executor.execute(new BackgroundTask(applicationContext, 3));
        }
        AppState appState = new AppState(19, this);
        // The new access token goes straight to fetchUserInfo, with AppState(19, this) as the
        // object it is handed along with.
        settingsActivity.driveSyncQueue.fetchUserInfo(accessToken, appState);
        settingsActivity.ioExecutor.execute(new TaskRunnable(23, this));
    }
    @Override
    public void onCount(String label, long done, long total) {
        // ProgressUpdater takes total before done, the reverse of this method's parameter order.
        settings.mainHandler.post(new ProgressUpdater(this, total, done, label));
    }
    @Override
    public void onError(Throwable th) {
        SettingsActivity settingsActivity = settings;
        settingsActivity.driveSwitch.setChecked(false);
        if (settingsActivity.stopRequested) {
            return;
        }
        // The toast text is a string resource, a space, then the message DriveBackupHandler
        // derives from the throwable.
        Toast.makeText(settings, settingsActivity.getString(NPFog.d(2113510967)) + " " + DriveBackupHandler.getErrorMessage(th), Toast.LENGTH_LONG).show();
    }
    @Override
    public void onStep(String step) {
        settings.mainHandler.post(new ActionRunnable(this, 20, step));
    }
}
