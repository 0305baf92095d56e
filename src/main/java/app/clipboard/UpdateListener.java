/*
 * Handles the result of a Play update check, in one of two modes chosen by actionType. Mode 0
 * either flags a finished download or offers a flexible update once it is stale enough, logging
 * the offer. Any other value only flags a finished download. Both modes write installReady on the
 * shared UpdateController.
 */
package app.clipboard;

import android.app.Activity;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import com.obdezo.clipboard.Analytics;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

public final class UpdateListener implements OnSuccessListener<AppUpdateInfo> {

    public final int actionType;

    public final UpdateController owner;

    public UpdateListener(UpdateController owner, int actionType) {
        this.actionType = actionType;
        this.owner = owner;
    }


    @Override
    public final void onSuccess(AppUpdateInfo info) {
        int actionType = this.actionType;
        switch (actionType) {
            case 0:
                UpdateController controller = owner;
                Activity activity = controller.activity;
                // Nothing is offered for a screen that is closing.
                if (activity.isFinishing() || activity.isDestroyed()) return;
                // A download that has already finished needs no new flow; the flag lets the
                // install be completed later.
                if (info.installStatus() == InstallStatus.DOWNLOADED) {
                    controller.installReady = true;
                    return;
                }
                if (info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE) return;
                // A flexible update downloads in the background while the app stays usable.
                AppUpdateOptions options = AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE);
                if (!info.isUpdateTypeAllowed(options)) return;
                // clientVersionStalenessDays is null when Play cannot tell how long the update has
                // been out. Then no offer is made, and the same holds below 3 days: 2 returns, 3
                // goes on.
                Integer updatePriority = info.clientVersionStalenessDays();
                if (updatePriority == null || updatePriority < 3) return;

                InstallStateListener stateListener = controller.installStateListener;
                AppUpdateManager mgr = controller.appUpdateManager;

                try {
                    // The listener is registered before the flow starts so it sees the whole
                    // install. If anything throws, it is unregistered again so a failed start
                    // leaves none behind.
                    mgr.registerListener(stateListener);
                    ActivityResultLauncher<IntentSenderRequest> launcher = controller.resultLauncher;
                    // One AppUpdateInfo starts the flow at most once: the manager refuses an info
                    // it has already used.
                    if (launcher != null) {
                        // With a null launcher no flow is shown, but the listener stays registered
                        // and the offer is still logged.
                        mgr.startUpdateFlowForResult(info, launcher, options);
                    }
                    Analytics.log("upd", "a", "offer", "v", info.availableVersionCode());
                } catch (Exception e) {
                    mgr.unregisterListener(stateListener);
                }
                return;
            default:
                // getClass() only makes a null owner fail here with a NullPointerException.
                owner.getClass();
                if (info.installStatus() == InstallStatus.DOWNLOADED) {
                    owner.installReady = true;
                }
                return;
        }
    }
}
