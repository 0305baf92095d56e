/*
 * Holds the state that one in-app update check shares: the Play update manager, the launcher that
 * shows the update flow, a state listener and the host activity.
 */
package app.clipboard;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import com.obdezo.clipboard.MainActivity;

public final class UpdateController {
    public final AppUpdateManager appUpdateManager;
    public final ActivityResultLauncher<IntentSenderRequest> resultLauncher;

    public final InstallStateListener installStateListener;
    /**
     * Set by UpdateListener when Play reports a finished download. Cleared by TaskRunnable kind 0
     * just before it completes the install while the app is in the background.
     */
    public boolean installReady;
    public final MainActivity activity;

    public UpdateController(MainActivity activity, ActivityResultLauncher<IntentSenderRequest> resultLauncher) {
        this.activity = activity;
        // The factory keeps one manager per process, built on the application context.
        AppUpdateManager mgr = AppUpdateManagerFactory.create(activity);
        this.appUpdateManager = mgr;

        this.resultLauncher = resultLauncher;

        this.installStateListener = new InstallStateListener(this);

    }
}
