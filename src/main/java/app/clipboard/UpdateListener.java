package app.clipboard;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

import com.obdezo.clipboard.Analytics;

import com.google.android.gms.tasks.OnSuccessListener;

import results.IntentRequest;
import results.ResultLauncher;

import v3.UpdateInfo;
import v3.UpdateManager;

import v4.Preconditions;

/**
 * Action 0 handles a fresh update check. Any other action only records that an install is ready.
 */
public final class UpdateListener implements OnSuccessListener {

    public final int actionType;

    public final UpdateController owner;

    public UpdateListener(UpdateController owner, int actionType) {
        this.actionType = actionType;
        this.owner = owner;
    }


    @Override
    public final void onSuccess(Object obj) {
        int actionType = this.actionType;
        UpdateInfo info = (UpdateInfo) obj;
        switch (actionType) {
            case 0:
                UpdateController controller = owner;
                Activity activity = controller.activity;
                // Results that arrive after the activity is finishing or destroyed are ignored.
                if (activity.isFinishing() || activity.isDestroyed()) return;
                // Status 11 only sets installReady. TaskRunnable case 0 completes the install
                // later, once the app is not in the foreground.
                if (info.installStatus == 11) {
                    controller.installReady = true;
                    return;
                }
                if (info.availability != 2) return;
                byte presentProperties = 0 | 1 | 2;
                if (presentProperties != 3) {
                    StringBuilder emptyParts = new StringBuilder();
                    if ((presentProperties & 1) == 0) emptyParts.append(" appUpdateType");
                    if ((presentProperties & 2) == 0) emptyParts.append(" allowAssetPackDeletion");
                    throw new IllegalStateException("Missing required properties:".concat(emptyParts.toString()));
                }
                PendingIntent pending = info.updateIntent;
                if (pending == null) pending = null;

                if (pending == null) return;
                Integer updatePriority = info.stalenessDays;
                // A null or short staleness offers nothing. For example, 2 days skips, 3 days
                // offers.
                if (updatePriority == null || updatePriority < 3) return;

                InstallStateListener stateListener = controller.installStateListener;
                UpdateManager mgr = controller.appUpdateManager;

                try {
                    // Registered before launching. Any exception below unregisters it again.
                    mgr.registerListener(stateListener);
                    ResultLauncher launcher = controller.resultLauncher;
                    byte allowDeletion = (byte) 0;
                    allowDeletion = (byte) (allowDeletion | 1);
                    allowDeletion = (byte) (allowDeletion | 2);
                    if (allowDeletion != 3) {
                        StringBuilder part = new StringBuilder();
                        if ((allowDeletion & 1) == 0) {
                            part.append(" appUpdateType");
                        }
                        if ((allowDeletion & 2) == 0) {
                            part.append(" allowAssetPackDeletion");
                        }
                        throw new IllegalStateException("Missing required properties:".concat(part.toString()));
                    }
                    // flowLaunched is set before launching, so one UpdateInfo starts the flow at
                    // most once.
                    if (launcher != null && pending != null && !info.flowLaunched) {
                        info.flowLaunched = true;
                        IntentSender sender = pending.getIntentSender();
                        Preconditions.checkParameter(sender, "intentSender");
                        int flagsMask = 0;
                        int flagsValues = 0;

                        IntentRequest req = new IntentRequest(sender, null, flagsMask, flagsValues);
                        launcher.launch(req, null);
                    }
                    // Logged even when no flow was launched here.
                    Analytics.log("upd", "a", "offer", "v", info.versionCode);
                } catch (Exception e) {
                    mgr.unregisterListener(stateListener);
                }
                return;
            default:
                owner.getClass();
                if (info.installStatus == 11) {
                    owner.installReady = true;
                }
                return;
        }
    }
}
