/*
 * Bundles many small deferred jobs into one Runnable. The constructor stores an integer kind with
 * a target and an argument, and run switches on that kind to cast both objects and do the job.
 * Callers give an instance to an executor or handler; DriveAuthManager.clearToken, for example,
 * queues kind 0 on its revoke thread. Kind 25 posts a kind 26 instance to the main handler, so one
 * job can chain into the next across threads. Each cast depends on the caller pairing the right
 * types with the kind, and any kind not listed falls to the default branch, which hands clip data
 * to MainActivity.consumeClipData.
 */
package app.drive;

import androidx.activity.OnBackPressedCallback;

import adrequest.ContentRating;
import adrequest.RequestSettings;
import adrequest.TagSetting;

import adinit.InitConfig;

import app.events.ActionClickListener;
import app.events.ActionClickListener2;
import app.events.BackgroundTask;
import app.events.EntitlePromptCancelListener;
import app.events.EntitlePromptClickListener;
import app.events.EntitlementClient;
import app.events.IntCallback;
import app.events.TaskWrapper;

import app.clipboard2.ClipboardSession;

import app.settings.StringUtils;
import app.settings.AppState;

import app.sync.SyncMeta;
import app.sync.SyncOptions;

import insets.EdgeInsetsListener;

import pending.PendingAction;

import promo.PromoInfo;

import constraints.ConstraintTracker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobParameters;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.provider.FontsContractCompat;
import androidx.core.util.Consumer;
import androidx.room.TransactionExecutor;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewStartUpResult;
import androidx.work.impl.ExecutionListener;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkLauncher;
import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.model.WorkGenerationalId;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.obdezo.clipboard.AutoSaveService;
import com.obdezo.clipboard.ClippingsFragment;
import com.obdezo.clipboard.ClippingActivity;
import com.obdezo.clipboard.ConsentFormHolder;
import com.obdezo.clipboard.ConsentManager;
import com.obdezo.clipboard.FamilyPromoCache;
import com.obdezo.clipboard.MainActivity;
import com.obdezo.clipboard.ProManager;
import com.obdezo.clipboard.SearchItemListener;
import com.obdezo.clipboard.SettingsActivity;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import kotlin.jvm.internal.Intrinsics;

import np.NPFog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run, and through it how target and argument are cast.
     */
    public final int action;
    /**
     * Receiver or context for the job; its type depends on action, and for kinds 8, 9, 11 and 12
     * it is the collection, launcher or future that the job acts on.
     */
    public final Object target;
    public final Object argument;

    /**
     * The parameter order is target, action, argument. Nothing is checked here, so a wrong pairing
     * of types and kind only fails once run executes.
     */
    public DispatchRunnable(Object target, int action, Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Used by kind 24, where target is a ConsentManager and argument the application id. It builds
     * request settings with an unspecified content rating and one test device id, then wraps them
     * with the id and an empty Bundle before checking the context.
     */
    private final void initializeMobileAds() {
        ConsentManager consentManager = (ConsentManager) this.target;
        Context context = consentManager.context;
        String appId = (String) this.argument;
        // A null id throws here, before any setting is built.
        Intrinsics.checkNotNullParameter(appId, "applicationId");
        Bundle extras = new Bundle();
        String[] testDeviceIds = {"YOUR_TEST_DEVICE_ID"};
        RequestSettings adRequestConfiguration = new RequestSettings(ContentRating.MAX_AD_CONTENT_RATING_UNSPECIFIED, new ArrayList(Arrays.asList(testDeviceIds)), TagSetting.DEFAULT);
        InitConfig googleMobileAdsConfiguration = new InitConfig(appId, adRequestConfiguration, extras);
        ConsentFormHolder consentProvider = new ConsentFormHolder(consentManager);
        Intrinsics.checkNotNullParameter(context, "context");
        Context applicationContext = context.getApplicationContext();
        // When the application context is not an Application, an IllegalArgumentException is
        // thrown and canRequestAds is left unchanged.
        if (applicationContext instanceof Application) {
            // The ads SDK is not served, so its start-up with googleMobileAdsConfiguration (the
            // SDK's executor, component graph and consent step) has nothing to run: the
            // stand-in (stubs/adinit) keeps nothing. What the init-complete listener runs is run
            // here at once: ads may now be requested, and the tasks runWhenReady queued meanwhile
            // go to the main thread in the order they came.
            ConsentManager manager = consentProvider.consentManager;
            // Set before anything is posted, so every released task sees ads allowed when it runs
            // on the main thread.
            manager.canRequestAds = true;
            // Posting and clearing happen under one lock on the list, so another thread locking it
            // cannot add a task between the loop and clear and then lose it.
            synchronized (manager.pendingTasks) {
                for (Runnable task : manager.pendingTasks) {
                    manager.mainHandler.post(task);
                }
                manager.pendingTasks.clear();
            }
        } else {
            throw new IllegalArgumentException("The provided application context is not an instance of Application. The Google Mobile Ads SDK should not be used from contexts like BroadcastReceivers, only Services and Activities.");
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                // Kind 0 takes the application context as target and the old token as argument.
                // Any Throwable from the auth library is only logged as a warning, so the shared
                // revoke thread stays usable for later tasks.
                try {
                    GoogleAuthUtil.clearToken((Context) this.target, (String) this.argument);
                    return;
                } catch (Throwable th) {
                    Log.w("DriveAuthManager", "clearToken failed", th);
                    return;
                }
            case 1:
                // Kind 1 runs the entitlement check with false and reports through an IntCallback.
                EntitlementClient.checkAndNotify((Context) this.target, false, (IntCallback) this.argument);
                return;
            case 2:
                // Purchases are reported first; the check only starts after that call returns.
                EntitlementClient.reportPlayPurchases((Context) this.target);
                EntitlementClient.checkAndNotify((Context) this.target, false, (TaskWrapper) this.argument);
                return;
            case 3:
                // Kind 3 shows the entitlement prompt at most once per pending flag. It returns
                // silently if the activity is finishing or destroyed, or if the flag is false.
                AppCompatActivity hostActivity = (AppCompatActivity) this.target;
                if (!hostActivity.isFinishing() && !hostActivity.isDestroyed()) {
                    SharedPreferences prefs = hostActivity.getApplicationContext().getSharedPreferences("entitle_prompt", 0);
                    if (prefs.getBoolean("pending", false)) {
                        // The flag is cleared before the dialog is built, so a second run right
                        // after this one finds false and does nothing.
                        prefs.edit().putBoolean("pending", false).apply();
                        // Only free-access users see the dialog, but the flag is consumed for
                        // everyone.
                        if (AppState.getInstance().isFreeAccess()) {
                            // z chooses between the two dialog variants below and whether an email
                            // lookup happens.
                            boolean z = DriveAuth.canUseDrive(hostActivity);
                            String message = hostActivity.getString(NPFog.d(2113510947));
                            String email = null;
                            if (z) {
                                ExecutorService executor = EntitlementClient.executor;
                                // canUseDrive is asked again before the lookup. A stored email
                                // wins, and the account lookup runs only when the stored value is
                                // null or empty.
                                if (DriveAuth.canUseDrive(hostActivity)) {
                                    SharedPreferences storedPrefs = (SharedPreferences) AppState.getInstance().store;
                                    email = storedPrefs.getString("pref_entitle_email", null);
                                    if (email == null || email.isEmpty()) {
                                        email = EntitlementClient.getAccountEmail(hostActivity);
                                    }
                                }
                            }
                            // With an email, its masked form is formatted into a second paragraph
                            // after a blank line; without one, the message is the base text alone.
                            if (email != null) {
                                Object[] objArr = {SyncMeta.maskEmail(email)};
                                message = message + "\n\n" + hostActivity.getString(NPFog.d(2113510972), objArr);
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                            builder.setTitle(2131820723);
                            builder.setMessage(message);
                            // In the Drive-capable variant, BackgroundTask kind 3 starts on the
                            // entitlement executor and the dialog offers a single button. The
                            // other variant casts argument to DriveAuthManager for its sign-in
                            // button and adds a negative button.
                            if (z) {
                                ExecutorService executor = EntitlementClient.executor;
                                Context appContext = hostActivity.getApplicationContext();
                                if (DriveAuth.canUseDrive(appContext)) {
                                    EntitlementClient.executor.execute(new BackgroundTask(appContext, 3));
                                }
                                builder.setPositiveButton(2131820722, new EntitlePromptClickListener(0));
                                builder.setOnCancelListener(new EntitlePromptCancelListener(0));
                            } else {
                                builder.setPositiveButton(2131820724, new ActionClickListener2(hostActivity, 0, (DriveAuthManager) this.argument));
                                builder.setNegativeButton(2131820721, new EntitlePromptClickListener(1));
                                builder.setOnCancelListener(new EntitlePromptCancelListener(1));
                            }
                            builder.show();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 4:
                ((FontsContractCompat.FontRequestCallback) this.target).onTypefaceRetrieved((Typeface) this.argument);
                return;
            case 5:
                ((Consumer) this.target).accept(this.argument);
                return;
            case 6:
                ((WebViewCompat.WebViewStartUpCallback) this.target).onSuccess((WebViewStartUpResult) this.argument);
                return;
            case 7:
                ((JobInfoSchedulerService) this.target).jobFinished((JobParameters) this.argument, false);
                return;
            case 8:
                // WorkManager's TimeLimiter timeout (R8 merged its lambda here; the library runs
                // its own copy). TimeLimiter keeps its launcher private, so this kind takes the
                // launcher itself as target. 3 is StopReason TIMEOUT.
                WorkLauncher launcher = (WorkLauncher) this.target;
                // A null launcher or token throws here, before any stop is requested.
                Intrinsics.checkNotNullParameter(launcher, "launcher");
                StartStopToken token = (StartStopToken) this.argument;
                Intrinsics.checkNotNullParameter(token, "$token");
                launcher.stopWork(token, 3);
                return;
            case 9:
                // Every listener in the copied list gets tracker.state. The state is read again
                // for each listener, so a change during the loop reaches only the later ones.
                List copy = (List) this.target;
                Intrinsics.checkNotNullParameter(copy, "$listenersList");
                ConstraintTracker tracker = (ConstraintTracker) this.argument;
                Intrinsics.checkNotNullParameter(tracker, "this$0");
                Iterator it = copy.iterator();
                while (it.hasNext()) {
                    ((ConstraintListener) it.next()).onConstraintChanged(tracker.state);
                }
                return;
            case 10:
                // Room's TransactionExecutor task: the next queued task is scheduled even when
                // the runnable throws; the exception still propagates.
                Runnable runnable = (Runnable) this.target;
                TransactionExecutor transactionExecutor = (TransactionExecutor) this.argument;
                try {
                    runnable.run();
                    return;
                } finally {
                    transactionExecutor.scheduleNext();
                }
            case 11:
                // WorkManager's Processor.runOnExecuted (R8 merged its lambda here; the library
                // runs its own copy). Processor keeps its lock and listener list private, so this
                // kind takes the listener list as target and locks on it.
                List executionListeners = (List) this.target;
                WorkGenerationalId workSpec = (WorkGenerationalId) this.argument;
                // An exception from one listener ends the loop while the lock is released, so the
                // listeners after it are not told.
                synchronized (executionListeners) {
                    Iterator it2 = executionListeners.iterator();
                    while (it2.hasNext()) {
                        ((ExecutionListener) it2.next()).onExecuted(workSpec, false);
                    }
                }
                return;
            case 12:
                // A WorkerWrapper listener (R8 merged it here; the library runs its own copy).
                // The wrapper's result future is private, so this kind takes that future as
                // target.
                Future source = (Future) this.target;
                Future future = (Future) this.argument;
                // The argument future is cancelled, with interruption allowed, only when source is
                // already cancelled; otherwise nothing happens.
                if (source.isCancelled()) {
                    future.cancel(true);
                    return;
                }
                return;
            case 13:
                // Kinds 13, 14 and 16 were ads SDK internals (R8 merged its lambdas here): a
                // banner's watermark view, the signal loader's timed request and a queued
                // request retry. The SDK is not served and nothing in the app creates these
                // kinds; its stand-in (stubs/) never fills and offers none of this, so they do
                // nothing.
                return;
            case 14:
                return;
            case 15:
                Runnable runnable2 = (Runnable) this.argument;
                Integer num = (Integer) this.target;
                // (The ads SDK's trace call that came first is dropped with the unserved SDK.)
                // The new priority is not restored after runnable2 finishes, so it stays on this
                // thread for whatever runs on it next.
                android.os.Process.setThreadPriority(num.intValue());
                // runnable2 runs synchronously on the current thread after the change. An invalid
                // priority makes setThreadPriority throw before it runs.
                runnable2.run();
                return;
            case 16:
                return;
            case 17:
                // WorkManager 2.9's ConstraintTrackingWorker (R8 merged its lambda here; nothing
                // in the app creates this kind). The worker's lock, flag and result future were
                // private, and WorkManager 2.10.3, which this build uses, rewrote the worker as a
                // CoroutineWorker that runs its delegate itself, so there is nothing left here to
                // complete.
                throw new UnsupportedOperationException("ConstraintTrackingWorker runs its delegate itself in WorkManager 2.10");
            case 18:
                boolean running = AutoSaveService.isXiaomi;
                AutoSaveService service = (AutoSaveService) this.target;
                service.getClass();
                boolean[] handled = (boolean[]) this.argument;
                // The one-element array works as a shared once-flag: only the run that finds it
                // false checks the primary clip and removes the overlay.
                if (!handled[0]) {
                    handled[0] = true;
                    service.checkPrimaryClip();
                    service.removeOverlay();
                    return;
                }
                return;
            case 19:
                ProManager this$08 = (ProManager) this.target;
                this$08.getClass();
                BillingResult billingResult = (BillingResult) this.argument;
                // Formats the billing result's debug message into a short toast. It uses the
                // manager's application context, so no activity has to be alive.
                Object[] formatArgs = {billingResult.getDebugMessage()};
                Context context2 = this$08.appContext;
                Toast.makeText(context2, context2.getString(NPFog.d(2113510418), formatArgs), Toast.LENGTH_SHORT).show();
                return;
            case 20:
                ProManager this$09 = (ProManager) this.target;
                this$09.getClass();
                WeakReference weakActivity = (WeakReference) this.argument;
                // The retry posted by showInAppMessage while billing was not ready. The activity may
                // already have been collected; the message is then skipped without notice.
                Activity activity = (Activity) weakActivity.get();
                if (activity != null) {
                    this$09.showInAppMessage(activity, false);
                    return;
                }
                return;
            case 21:
                ClippingActivity activity2 = (ClippingActivity) this.target;
                // Copies only while the activity is alive. A null argument means the full content
                // of the activity's item is copied instead.
                if (!activity2.isFinishing() && !activity2.isDestroyed()) {
                    String str2 = (String) this.argument;
                    if (str2 == null) {
                        str2 = activity2.item.getContent();
                    }
                    StringUtils.copyText(activity2, str2);
                    return;
                }
                return;
            case 22:
                ClippingsFragment fragment = (ClippingsFragment) this.target;
                // The pending search is cleared before filtering, so the query is dropped even
                // when no session exists yet.
                fragment.pendingSearch = null;
                ClipboardSession clipboardSession = fragment.searchController;
                if (clipboardSession != null) {
                    clipboardSession.filter((String) this.argument);
                    return;
                }
                return;
            case 23:
                ClippingsFragment listFragment = (ClippingsFragment) this.target;
                // Nothing changes unless the fragment is added. An empty result list empties an
                // existing session and toggles visibility, but never creates a session.
                if (listFragment.isAdded()) {
                    List results = (List) this.argument;
                    if (results.isEmpty()) {
                        if (listFragment.searchController != null) listFragment.searchController.setItems(results);
                        listFragment.emptyStateLayout.setVisibility(android.view.View.VISIBLE);
                        listFragment.recyclerView.setVisibility(android.view.View.GONE);
                        return;
                    } else {
                        listFragment.emptyStateLayout.setVisibility(android.view.View.GONE);
                        listFragment.recyclerView.setVisibility(android.view.View.VISIBLE);
                        ClipboardSession clipboardSession2 = listFragment.searchController;
                        if (clipboardSession2 == null) {
                            // The first non-empty result creates the session and shows its items.
                            // Later results only call update.
                            listFragment.searchController = new ClipboardSession(results, new SearchItemListener(0, listFragment), new EdgeInsetsListener(23));
                            // The adapter shows the new session's items through applyFilters; the
                            // cast needs that field to hold an ArrayList.
                            listFragment.adapter.setItems(listFragment.applyFilters((ArrayList) listFragment.searchController.httpMethod));
                            return;
                        }
                        clipboardSession2.setItems(results);
                        return;
                    }
                }
                return;
            case 24:
                // Kind 24 delegates everything to initializeMobileAds.
                initializeMobileAds();
                return;
            case 25:
                // Picks a promo on whichever thread runs this, then posts kind 26 with the same
                // pending action to the main handler, where the views are touched. A null promo
                // tells kind 26 there is nothing to show.
                Context ph = (Context) this.target;
                Object promo = null;
                try {
                    promo = FamilyPromoCache.pickPromo(ph);
                } catch (Throwable th2) {
                    // A failed load leaves the promo empty.
                }
                FamilyPromoCache.mainHandler.post(new DispatchRunnable((PendingAction) this.argument, 26, promo));
                return;
            case 26:
                PendingAction pendingAction = (PendingAction) this.target;
                PromoInfo promoInfo = (PromoInfo) this.argument;
                // The host must be a SettingsActivity or this cast throws. Nothing is shown when
                // there is no promo, when the activity is closing or when the user already has
                // access.
                Activity activity3 = (SettingsActivity) pendingAction.host;
                if (promoInfo == null) {
                    activity3.getClass();
                    return;
                } else if (!activity3.isFinishing() && !activity3.isDestroyed() && !AppState.getInstance().hasAccess()) {
                    ViewGroup container = (ViewGroup) pendingAction.container;
                    // The row layout is inflated only into an empty container, so repeated runs
                    // reuse the first child instead of stacking rows.
                    if (container.getChildCount() == 0) {
                        activity3.getLayoutInflater().inflate(2131427401, container, true);
                    }
                    View row = container.getChildAt(0);
                    ((ImageView) row.findViewById(NPFog.d(2111872981))).setImageBitmap(promoInfo.icon);
                    String title = promoInfo.title;
                    ((TextView) row.findViewById(NPFog.d(2111872987))).setText(title);
                    ((TextView) row.findViewById(NPFog.d(2111872980))).setText(promoInfo.subtitle);
                    row.setContentDescription(title);
                    // One listener serves both the whole row and its inner view, and the title
                    // doubles as the row's content description.
                    ActionClickListener clickListener = new ActionClickListener(activity3, 6, promoInfo);
                    row.setOnClickListener(clickListener);
                    row.findViewById(NPFog.d(2111872982)).setOnClickListener(clickListener);
                    container.setVisibility(android.view.View.VISIBLE);
                    return;
                } else {
                    return;
                }
            case 27:
                ((MainActivity) this.target).updateBackCallbackEnabled((OnBackPressedCallback) this.argument);
                return;
            case 28:
                ((MainActivity) this.target).showSyncResultToast((SyncOptions) this.argument);
                return;
            default:
                // Every other kind, negative values included, passes the clip data on with -1 and
                // null as the remaining arguments.
                com.obdezo.clipboard.MainActivity.consumeClipData((Context) this.target, (ClipData) this.argument, -1, null);
                return;
        }
    }
}
