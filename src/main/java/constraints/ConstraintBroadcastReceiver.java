/*
 * One receiver class serves several unrelated broadcast jobs, and the integer callbackType picks
 * the job for each broadcast. Type 0 turns battery and storage broadcasts into the boolean state
 * of a WorkManager constraint tracker. Type 2 unregisters itself and runs app start-up init. Type
 * 3 reloads a clippings fragment, type 4 applies overlay setting broadcasts to the overlay panel,
 * and type 5 runs a Runnable. Type 1 does nothing, and every other value turns Play Core install
 * broadcasts into an InstallState for the registry. The target object is cast to the class that
 * callbackType expects, so the two constructor arguments must agree.
 */
package constraints;

import androidx.work.Logger;
import androidx.work.impl.constraints.trackers.BatteryChargingTracker;
import androidx.work.impl.constraints.trackers.BatteryNotLowTracker;
import androidx.work.impl.constraints.trackers.BroadcastReceiverConstraintTracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.settings.AppState;

import com.obdezo.clipboard.App;
import com.obdezo.clipboard.ClippingsFragment;
import com.obdezo.clipboard.OverlayPanel;
import com.obdezo.clipboard.OverlayTask;
import com.obdezo.clipboard.OverlayService;
import com.google.android.play.core.appupdate.internal.zzl;
import com.google.android.play.core.appupdate.internal.zzm;
import com.google.android.play.core.install.InstallState;


import java.util.Iterator;

public final class ConstraintBroadcastReceiver extends BroadcastReceiver {

    // Selects which receiver behaviour this instance implements; target is cast accordingly.
    public final int callbackType;
    /**
     * Object that the active branch casts and acts on. It is null only when the no-argument
     * constructor is used, and case 1 never reads it.
     */
    public final Object target;

    /**
     * The platform needs a public no-argument constructor for receivers it creates itself. This
     * one defaults to the screen on/off branch, which belonged to the ads SDK (see case 1), so it
     * has no target.
     */
    public ConstraintBroadcastReceiver() {
        this.callbackType = 1;
        this.target = null;
    }

    /**
     * Nothing checks that obj fits callbackType. A mismatched pair only shows up later, as a
     * ClassCastException in onReceive.
     */
    public ConstraintBroadcastReceiver(int callbackType, Object obj) {
        this.callbackType = callbackType;
        this.target = obj;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.callbackType) {
            case 0:
                BroadcastReceiverConstraintTracker tracker = (BroadcastReceiverConstraintTracker) this.target;
                // 0: battery charging, 1: battery not low, otherwise: storage not low
                int trackerType = tracker instanceof BatteryChargingTracker ? 0 : (tracker instanceof BatteryNotLowTracker ? 1 : 2);
                // The instanceof checks run in order, so any tracker that is neither the charging
                // nor the not-low kind is handled as the storage kind.
                switch (trackerType) {
                    case 0:
                        String action = intent.getAction();
                        // A null action returns before logging or switching, because a switch on a
                        // null String throws NullPointerException.
                        if (action != null) {
                            Logger.get().debug(BatteryChargingTag.TAG, "Received ".concat(action));
                        } else {
                            return;
                        }
                        switch (action) {
                            // Both the power connected/disconnected actions and the
                            // CHARGING/DISCHARGING actions map onto the same state. For example,
                            // ACTION_POWER_CONNECTED and CHARGING both set TRUE.
                            case "android.intent.action.ACTION_POWER_DISCONNECTED":
                                tracker.setState(Boolean.FALSE);
                                break;
                            case "android.os.action.CHARGING":
                                tracker.setState(Boolean.TRUE);
                                break;
                            case "android.os.action.DISCHARGING":
                                tracker.setState(Boolean.FALSE);
                                break;
                            case "android.intent.action.ACTION_POWER_CONNECTED":
                                tracker.setState(Boolean.TRUE);
                                break;
                            // Any other action leaves the tracker state unchanged.
                            default:
                                break;
                        }
                        break;
                    case 1:
                        if (intent.getAction() != null) {
                            Logger.get().debug(BatteryNotLowTag.TAG, "Received " + intent.getAction());
                            String batteryAction = intent.getAction();
                            if (batteryAction != null) {
                                // The hash comparison is only a quick prefilter. Each branch still
                                // calls equals on the exact action string, so a hash collision
                                // alone never changes state.
                                int hashCode = batteryAction.hashCode();
                                if (hashCode != -1980154005) {
                                    // BATTERY_LOW sets FALSE (battery not low no longer holds),
                                    // and BATTERY_OKAY below sets TRUE. Any other action sets
                                    // nothing.
                                    if (hashCode == 490310653 && batteryAction.equals("android.intent.action.BATTERY_LOW")) {
                                        tracker.setState(Boolean.FALSE);
                                    }
                                } else if (batteryAction.equals("android.intent.action.BATTERY_OKAY")) {
                                    tracker.setState(Boolean.TRUE);
                                }
                            }
                            // This break leaves only the inner switch. The break after it then
                            // ends the outer case 0.
                            break;
                        } else {
                            return;
                        }
                    default:
                        if (intent.getAction() != null) {
                            Logger.get().debug(StorageNotLowTag.TAG, "Received " + intent.getAction());
                            String storageAction = intent.getAction();
                            if (storageAction != null) {
                                // Same hash-then-equals pattern as the battery branch:
                                // DEVICE_STORAGE_OK sets TRUE and DEVICE_STORAGE_LOW sets FALSE.
                                int hashCode = storageAction.hashCode();
                                if (hashCode != -1181163412) {
                                    if (hashCode == -730838620 && storageAction.equals("android.intent.action.DEVICE_STORAGE_OK")) {
                                        tracker.setState(Boolean.TRUE);
                                    }
                                } else if (storageAction.equals("android.intent.action.DEVICE_STORAGE_LOW")) {
                                    tracker.setState(Boolean.FALSE);
                                }
                            }
                        } else {
                            return;
                        }
                        break;
                }
                break;
            case 1:
                // The ads SDK's screen on/off receiver (R8 merged it here). The SDK is not served
                // and nothing in the app registers this kind; its stand-in (stubs/) never fills
                // and tracks no screen state, so screen broadcasts change nothing.
                break;
            case 2:
                // The receiver unregisters itself first, so this start-up work runs once per
                // registration even if the broadcast repeats. User-scoped init runs only when
                // AppState.init returns true.
                App app = (App) target;
                app.unregisterReceiver(this);
                if (AppState.init(app)) {
                    App.startUserScopedInit(app);
                }
                break;
            case 3:
                // A fragment that is not added ignores the broadcast. While selectionMode is on,
                // the reload is not run but flagged through reloadPending.
                ClippingsFragment clipboardFragment = (ClippingsFragment) target;
                if (clipboardFragment.isAdded()) {
                    if (clipboardFragment.selectionMode) {
                        clipboardFragment.reloadPending = true;
                    } else {
                        clipboardFragment.reloadClips();
                    }
                }
                break;
            case 4:
                OverlayService overlayService = (OverlayService) target;
                // With no overlay view, every overlay action is ignored and the case simply
                // breaks.
                if (OverlayService.getOverlayView(overlayService) != null) {
                    String action = intent.getAction();
                    if (action != null) {
                        if ("com.obdezo.clipboard.UPDATE_OPACITY".equals(action)) {
                            // A missing extra falls back to the service default. The value goes
                            // straight to setAlpha on the panel view.
                            float opacity = intent.getFloatExtra("opacity", OverlayService.DEFAULT_OPACITY);
                            OverlayService.getOverlayView(overlayService).panelView.setAlpha(opacity);
                            break;
                        } else if ("com.obdezo.clipboard.UPDATE_SCALE".equals(action)) {
                            float scale = intent.getFloatExtra("scale", OverlayService.DEFAULT_SCALE);
                            OverlayPanel panel = OverlayService.getOverlayView(overlayService);
                            // The same factor is applied to both axes, so the panel scales
                            // uniformly about its pivot.
                            panel.panelView.setScaleX(scale);
                            panel.panelView.setScaleY(scale);
                            break;
                        } else if ("com.obdezo.clipboard.UPDATE_WIDTH".equals(action)) {
                            // The width extra is in dp and is converted by panel.dp before use. It
                            // is ignored while the card is missing or the panel is minimized.
                            int widthDp = intent.getIntExtra("width", OverlayService.DEFAULT_WIDTH);
                            OverlayPanel panel = OverlayService.getOverlayView(overlayService);
                            if (panel.panelCard != null && !panel.minimized) {
                                panel.setPanelWidth(panel.dp(widthDp));
                                break;
                            }
                        } else if ("com.obdezo.clipboard.UPDATE_BUBBLE_SIZE".equals(action)) {
                            int bubbleDp = intent.getIntExtra("bubbleSize", OverlayService.DEFAULT_BUBBLE_SIZE);
                            OverlayPanel panel = OverlayService.getOverlayView(overlayService);
                            AppState settings = AppState.getInstance();
                            // The snapped value, not the raw extra, is what gets stored under
                            // overlay_bubble_size. Only after it is stored is applyBubbleSize
                            // called.
                            int bubbleSize = OverlayPanel.snapBubbleDp(bubbleDp);
                            ((SharedPreferences) settings.store).edit().putInt("overlay_bubble_size", bubbleSize).apply();
                            panel.applyBubbleSize();
                            // When minimized with a bubble present, the bubble translation is
                            // reset at once. The follow-up OverlayTask is posted to the bubble
                            // view's message queue, so it runs later on the UI thread.
                            if (panel.minimized && panel.bubbleCard != null) {
                                panel.resetBubbleTranslation(false);
                                panel.bubbleCard.post(new OverlayTask(panel, 7));
                            }
                            break;
                        } else if (!"com.obdezo.clipboard.UPDATE_OVERLAY".equals(action) && !"com.obdezo.clipboard.SYNC_APPLIED".equals(action)) {
                            if ("com.obdezo.clipboard.ACTION_PRO_UPGRADED".equals(action)) {
                                OverlayService.getOverlayView(overlayService).loadClips();
                                break;
                            } else if ("com.obdezo.clipboard.COLLAPSE_PANEL".equals(action)) {
                                OverlayPanel panel2 = OverlayService.getOverlayView(overlayService);
                                // COLLAPSE_PANEL minimizes only a panel that is attached.
                                // Otherwise the broadcast is dropped.
                                if (panel2.isAttached()) {
                                    OverlayService.getOverlayView(overlayService).minimizeIfExpanded();
                                    break;
                                }
                            }
                        } else {
                            OverlayService.getOverlayView(overlayService).loadClips();
                            break;
                        }
                    } else {
                        return;
                    }
                }
                break;
            // target must be a Runnable. It runs synchronously inside onReceive on the thread
            // delivering the broadcast, which is the main thread for receivers registered without
            // a handler.
            case 5:
                ((Runnable) target).run();
                break;
            default:
                // Play Core's app-update listener registry (zzl). Install-state broadcasts naming
                // another package are only logged and never reach listeners. The registry keeps
                // its own logger and listeners to itself, so this logs through a logger with the
                // same tag and hands the state to the registry, which tells every listener (the
                // app's InstallStateListener marks a downloaded update).
                zzl registry = (zzl) target;
                // A fresh logger is built for each broadcast.
                zzm logger = new zzm("AppUpdateListenerRegistry");
                // When package.name is missing, getStringExtra returns null and equals fails, so
                // such a broadcast is logged as third-party and never converted.
                if (!context.getPackageName().equals(intent.getStringExtra("package.name"))) {
                    logger.zza("ListenerRegistryBroadcastReceiver received broadcast for third party app: %s", intent.getStringExtra("package.name"));
                } else {
                    logger.zza("List of extras in received intent:");
                    // This point is reached only when the package.name extra matched, so the
                    // intent carries extras and getExtras is not null.
                    Iterator<String> keys = intent.getExtras().keySet().iterator();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        logger.zza("Key: %s; value: %s", key, intent.getExtras().get(key));
                    }
                    logger.zza("List of extras in received intent needed by fromUpdateIntent:");
                    logger.zza("Key: %s; value: %s", "install.status", intent.getIntExtra("install.status", 0));
                    logger.zza("Key: %s; value: %s", "error.code", intent.getIntExtra("error.code", 0));
                    // Every missing numeric extra defaults to 0, so an intent with only
                    // package.name yields a state whose status, byte counts and error code are all
                    // 0.
                    InstallState installState = InstallState.zza(
                            intent.getIntExtra("install.status", 0),
                            intent.getLongExtra("bytes.downloaded", 0L),
                            intent.getLongExtra("total.bytes.to.download", 0L),
                            intent.getIntExtra("error.code", 0),
                            intent.getStringExtra("package.name"));
                    logger.zza("ListenerRegistryBroadcastReceiver.onReceive: %s", installState);
                    registry.zzd(installState);
                }
                break;
        }
    }
}
