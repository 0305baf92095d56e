/*
 * Runs one background job picked by an integer mode fixed at construction. The jobs are
 * entitlement checks and purchase reports, a one-time access-loss toast, sync scheduling, a manual
 * sync with a result message, notification, overlay and widget refreshes, a promo catalog refresh,
 * and writing the baseline profile. Several modes reset shared static flags on other classes when
 * they finish, and modes 5 and 7 swallow failures so the flag reset or the later steps still run.
 * Mode 11 starts a one-thread executor that runs a new task with mode 12, which goes to the
 * default branch.
 */
package app.events;

import app.settings.AppState;
import app.sync.DriveSync;
import app.sync.SyncOptions;
import app.sync.SyncScheduling;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.profileinstaller.ProfileInstaller;
import androidx.work.ExistingWorkPolicy;

import com.obdezo.clipboard.AutoSaveService;
import com.obdezo.clipboard.ClipboardWidgetProvider;
import com.obdezo.clipboard.MainActivity;
import com.obdezo.clipboard.OverlayPanel;
import com.obdezo.clipboard.OverlayService;
import com.obdezo.clipboard.RestoreOverlayTask;
import com.obdezo.clipboard.FamilyPromoCache;
import com.obdezo.clipboard.ClipboardUtils;
import com.obdezo.clipboard.NotificationHelper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs one background job on the given Context, chosen by mode.
 */
public final class BackgroundTask implements Runnable {

    /**
     * Every branch uses this Context; the caller supplies it through the constructor.
     */
    public final Context context;
    /**
     * Values 0 to 11 have their own case; any other value, including the 12 that mode 11 creates,
     * runs the default branch.
     */
    public final int mode;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                EntitlementClient.checkAndNotify(this.context, true, null);
                return;
            }
            case 1: {
                EntitlementClient.reportPlayPurchases(this.context);
                return;
            }
            case 2: {
                Context context = this.context;
                try {
                    // Lifecycle states are ordered, so below STARTED means no activity is visible.
                    // The toast is then skipped and the stored flag stays set for a later run.
                    if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().compareTo(Lifecycle.State.STARTED) < 0) return;
                    AppState id_Pref = AppState.getInstance();
                    // The flag is read with a default of false, so a missing key means there is no
                    // notice to show.
                    if (!((SharedPreferences) id_Pref.store).getBoolean((String) "pref_entitle_loss_notice", (boolean) false)) return;
                    // The flag is cleared before the access check, so the notice is used up even
                    // when access came back and no toast appears.
                    id_Pref.setEntitleLossNotice(false);
                    if (id_Pref.hasAccess()) return;
                    // The duration value 1 is Toast.LENGTH_LONG.
                    Toast.makeText((Context) context, (int) 2131820730, (int) 1).show();
                }
                catch (RuntimeException runtimeException) {
                    // ignored: the notice is best effort
                }
                return;
            }
            case 3: {
                Context context = this.context;
                // The purchase report finishes before the entitlement check starts, because both
                // run one after the other on this thread.
                EntitlementClient.reportPlayPurchases(context);
                EntitlementClient.checkAndNotify(context, false, null);
                return;
            }
            case 4: {
                Context context = this.context;
                SyncScheduling.scheduled = false;
                // elapsedRealtime is a monotonic clock that keeps counting through deep sleep, so
                // later comparisons don't shift when the wall clock changes.
                SyncScheduling.lastTriggerAt = SystemClock.elapsedRealtime();
                // With KEEP, a request is dropped if unique work with this name is already queued
                // or running.
                SyncScheduling.enqueueTimedWork(context, "clipboard_plus_sync_edit", ExistingWorkPolicy.KEEP, 1L);
                return;
            }
            case 5: {
                Context context = this.context;
                // This call is outside any try, so if it throws, the overlay and widget updates
                // are skipped. Each later step is guarded so that one failure doesn't stop the
                // rest.
                NotificationHelper.updateVisibility(context);
                try {
                    OverlayService.updateOverlay(context);
                }
                catch (Throwable ignored) {
                }
                try {
                    ClipboardWidgetProvider.updateWidget(context);
                }
                catch (Throwable ignored) {
                }
                try {
                    if (AutoSaveService.isServiceEnabled(context)) return;
                    if (!ClipboardUtils.markTelemetryOnce(context, "autosave_disabled", "autosave_enabled")) return;
                    ClipboardUtils.trackAutoSave("disabled");
                }
                catch (Throwable ignored) {
                }
                return;
            }
            case 6: {
                Context context = this.context;
                AtomicBoolean queued = NotificationHelper.updateQueued;
                AtomicBoolean atomicBoolean = NotificationHelper.pendingRefresh;
                try {
                    do {
                        // pendingRefresh is cleared before each draw. A request that arrives
                        // during showNotification sets it again, which forces another pass. The
                        // loop ends only after a pass with no new request.
                        atomicBoolean.set(false);
                        NotificationHelper.showNotification(context);
                    } while (atomicBoolean.get());
                }
                finally {
                    // This runs even if showNotification throws. If pendingRefresh is still true,
                    // for example because the draw failed, scheduleUpdate queues a new run after
                    // the queued guard is released.
                    queued.set(false);
                    if (atomicBoolean.get()) {
                        NotificationHelper.scheduleUpdate(context);
                    }
                }
                return;
            }
            case 7: {
                Context context = this.context;
                AtomicBoolean bl = FamilyPromoCache.refreshScheduled;
                try {
                    FamilyPromoCache.refreshCatalog(context);
                }
                catch (Throwable ignored) {
                }
                // The flag is cleared whether the refresh worked or threw, so a later refresh can
                // be scheduled.
                bl.set(false);
                return;
            }
            case 8: {
                MainActivity.notifyClipTruncated(this.context);
                return;
            }
            case 9: {
                Context context = this.context;
                SyncOptions info = DriveSync.syncNow(context, true);
                SyncScheduling.classifyResult(context, info);
                // enabled has priority over retry. For example, enabled=false and retry=true
                // selects 2131820712, while both false selects 2131820711.
                int res = info.enabled ? 2131820710 : (info.retry ? 2131820712 : 2131820711);
                // The message task is posted to OverlayPanel's main handler, so RestoreOverlayTask
                // runs there instead of on this thread.
                OverlayPanel.MAIN_HANDLER.post(new RestoreOverlayTask(context, res, 1));
                return;
            }
            case 10: {
                // appcompat's AppCompatDelegate.syncRequestedAndStoredLocales (R8 merged its
                // lambda here; appcompat runs its own copy and nothing in the app creates this
                // kind). The delegate's locale state and syncLocalesToFramework are private to
                // appcompat.
                throw new UnsupportedOperationException("appcompat syncs app locales itself");
            }
            case 11: {
                // The executor has no core threads, at most one thread and a 0 ms keep-alive. Its
                // worker ends once the queue is empty, and this call returns without waiting.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue()).execute(new BackgroundTask(this.context, 12));
                return;
            }
            default: {
                // ProfileInstaller writes the app's baseline profile, running its diagnostics
                // inline.
                ProfileInstaller.writeProfile(this.context);
                return;
            }
        }
    }

    /**
     * The arguments are in the order (context, mode).
     */
    public BackgroundTask(Context context, int n) {
        this.mode = n;
        this.context = context;
    }
}
