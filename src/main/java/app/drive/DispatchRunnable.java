package app.drive;

import adrequest.ContentRating;
import adrequest.RequestSettings;
import adrequest.TagSetting;

import adinit.InitConfig;

import arrays.ArrayCollection;

import app.events.ActionClickListener;
import app.events.ActionClickListener2;
import app.events.BackgroundTask;
import app.events.EntitlePromptCancelListener;
import app.events.EntitlePromptClickListener;
import app.events.EntitlementClient;
import app.events.IntCallback;
import app.events.TaskWrapper;

import app.clipboard2.ClipboardSession;

import app.common.AdUtils;
import app.common.Defaults;
import app.common.RetryTask;

import app.settings.StringUtils;
import app.settings.AppState;

import app.sync.SyncOptions;

import callbacks.ComponentFactory;
import callbacks.StateListener;

import concurrency.ExecutorWrapper;
import concurrency.PendingResult;
import concurrency.QueuedRequest;
import concurrency.ResultSink;

import coroutines.CoroutineFailure;
import coroutines.CoroutineHelpers;
import coroutines.ExecutorDispatcher;

import dialogs.AlertDialogBuilder;

import execution.TaskLock;

import fonts.FontRequestCallback;

import futures.CancelledState;
import futures.ResultFuture;
import futures.SettableResult;

import handlers.SwitchCallback;

import logging.LogTags;

import monitors.InitLock;

import navigation.ActivityCompanion;

import pending.PendingAction;

import properties.PropertyRef;

import constraints.ConstraintTracker;

import drivetoken.AuthRevoker;

import results.ResultEvent;

import scheduling.TokenScheduler;

import support.PriorityAction;

import tasks.PendingTaskImpl;

import timespan.TimeSpan;
import timespan.TimeSpanUnit;

import ui.DialogParams;
import androidx.appcompat.app.AppCompatActivity;

import v4.Preconditions;

import workresults.RetryResult;

import ads_mobile_sdk.cf1;
import ads_mobile_sdk.cu2;
import ads_mobile_sdk.e7;
import ads_mobile_sdk.ew1;
import ads_mobile_sdk.g43;
import ads_mobile_sdk.i41;
import ads_mobile_sdk.nz;
import ads_mobile_sdk.qm1;
import ads_mobile_sdk.qw;
import ads_mobile_sdk.rf1;
import ads_mobile_sdk.ru0;
import ads_mobile_sdk.sb0;
import ads_mobile_sdk.tf3;
import ads_mobile_sdk.tn3;
import ads_mobile_sdk.vn3;
import ads_mobile_sdk.wt0;
import ads_mobile_sdk.xk2;
import ads_mobile_sdk.xu0;
import ads_mobile_sdk.z6;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobParameters;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.J_2;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewStartUpResult;
import androidx.work.impl.s_2;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.android.billingclient.api.BillingResult;
import com.obdezo.clipboard.AutoSaveService;
import com.obdezo.clipboard.ClippingsFragment;
import com.obdezo.clipboard.ClippingActivity;
import com.obdezo.clipboard.ConsentFormHolder;
import com.obdezo.clipboard.ConsentManager;
import com.obdezo.clipboard.FamilyPromoCache;
import com.obdezo.clipboard.MainActivity;
import com.obdezo.clipboard.MainBackPressCallback;
import com.obdezo.clipboard.ProManager;
import com.obdezo.clipboard.SearchItemListener;
import com.obdezo.clipboard.SettingsActivity;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import np.NPFog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Dispatches on action. target and argument are cast per case, so each constructor call must pair
 * the action number with the types that case casts to, or run throws ClassCastException.
 */
public final class DispatchRunnable implements Runnable {
    public final int action;
    public final Object target;
    public final Object argument;

    public DispatchRunnable(Object target, int action, Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    /**
     * target must be a ConsentManager and argument a non-null String app id. A context whose
     * application context is not an Application is rejected with IllegalArgumentException before
     * any ads state is touched.
     */
    private final void initializeMobileAds() {
        ConsentManager consentManager = (ConsentManager) this.target;
        Context context = consentManager.context;
        String appId = (String) this.argument;
        Preconditions.checkParameterNotNull(appId, "applicationId");
        Bundle extras = new Bundle();
        String[] testDeviceIds = {"YOUR_TEST_DEVICE_ID"};
        RequestSettings adRequestConfiguration = new RequestSettings(ContentRating.MAX_AD_CONTENT_RATING_UNSPECIFIED, new ArrayList(new ArrayCollection(testDeviceIds, true)), TagSetting.DEFAULT);
        InitConfig googleMobileAdsConfiguration = new InitConfig(appId, adRequestConfiguration, extras);
        ConsentFormHolder consentProvider = new ConsentFormHolder(consentManager);
        Preconditions.checkParameterNotNull(context, "context");
        Defaults.DEFAULT.getClass();
        Context applicationContext = context.getApplicationContext();
        if (applicationContext instanceof Application) {
            // compareAndSet lets only the first caller in the process build the "WebView" executor
            // and launch its coroutine, even when several dispatches race.
            if (ru0.d.compareAndSet(false, true)) {
                int adsFlag = qw.k;
                int baseValue = TimeSpan.baseValue;
                tf3 threadFactory = new tf3("WebView");
                // One core thread, one max thread and an unbounded queue, so work given to this
                // executor runs one task at a time in submission order.
                ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, TimeSpan.toLong(0L, TimeSpanUnit.SECONDS), TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
                CoroutineHelpers.launch(CoroutineHelpers.scopeOf(new ExecutorDispatcher(new ExecutorWrapper(executor))), null, null, new nz((Application) applicationContext, null, 13), 3);
            }
            // Lazily creates the SDK component once and reuses it afterwards.
            e7 componentHolder = ru0.b;
            ComponentFactory componentFactory = new ComponentFactory(context, 4, (Application) applicationContext);
            Object componentValue;
            // If the factory returns null, the field stays null and the call ends in an exception,
            // so a later call invokes the factory again.
            synchronized (componentHolder) {
                if (componentHolder.a == null) {
                    componentHolder.a = componentFactory.invoke();
                }
                componentValue = componentHolder.a;
                if (componentValue == null) {
                    Preconditions.throwUninitialized("backingField");
                    throw null;
                }
            }
            sb0 component = (sb0) (Defaults) componentValue;
            ((i41) component.d.get()).a_3 = googleMobileAdsConfiguration;
            cu2 requestConfigurationHolder = (cu2) component.a1.get();
            requestConfigurationHolder.getClass();
            PropertyRef configurationProperty = cu2.b_3[0];
            requestConfigurationHolder.a.setValue(requestConfigurationHolder, configurationProperty, adRequestConfiguration);
            rf1 userMessagingPlatform = (rf1) component.T2.get();
            userMessagingPlatform.getClass();
            // Runs the consent step through runBlocking on the calling thread rather than
            // launching it.
            CoroutineHelpers.runBlocking(new cf1(userMessagingPlatform, consentProvider, null, 1));
            // Waits until any initialization holding the lock has finished.
            synchronized (InitLock.LOCK) {
            }
        } else {
            throw new IllegalArgumentException("The provided application context is not an instance of Application. The Google Mobile Ads SDK should not be used from contexts like BroadcastReceivers, only Services and Activities.");
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Exceptions from a case reach whatever executor or handler runs this. Only cases 0 and 25
        // catch them.
        switch (this.action) {
            case 0:
                // A failed revocation is only logged, so clearToken never learns of it.
                try {
                    AuthRevoker.revoke((Context) this.target, (String) this.argument);
                    return;
                } catch (Throwable th) {
                    Log.w("DriveAuthManager", "clearToken failed", th);
                    return;
                }
            case 1:
                EntitlementClient.checkAndNotify((Context) this.target, false, (IntCallback) this.argument);
                return;
            case 2:
                EntitlementClient.reportPlayPurchases((Context) this.target);
                EntitlementClient.checkAndNotify((Context) this.target, false, (TaskWrapper) this.argument);
                return;
            case 3:
                AppCompatActivity hostActivity = (AppCompatActivity) this.target;
                // The activity may have closed between posting and running; no prompt is shown
                // then.
                if (!hostActivity.isFinishing() && !hostActivity.isDestroyed()) {
                    SharedPreferences prefs = hostActivity.getApplicationContext().getSharedPreferences("entitle_prompt", 0);
                    // The pending flag is cleared before anything else. The prompt therefore shows
                    // at most once per flag, and the flag is consumed even when free access is off
                    // and no dialog appears.
                    if (prefs.getBoolean("pending", false)) {
                        prefs.edit().putBoolean("pending", false).apply();
                        if (AppState.getInstance().isFreeAccess()) {
                            boolean z = DriveAuth.canUseDrive(hostActivity);
                            String message = hostActivity.getString(NPFog.d(2113510947));
                            String email = null;
                            if (z) {
                                ExecutorService executor = EntitlementClient.executor;
                                // The stored email is preferred. An account lookup is used when it
                                // is absent or empty.
                                if (DriveAuth.canUseDrive(hostActivity)) {
                                    SharedPreferences storedPrefs = (SharedPreferences) AppState.getInstance().store;
                                    email = storedPrefs.getString("pref_entitle_email", null);
                                    if (email == null || email.isEmpty()) {
                                        email = EntitlementClient.getAccountEmail(hostActivity);
                                    }
                                }
                            }
                            // The account line is appended only when an email was found. Without
                            // Drive the email stays null.
                            if (email != null) {
                                Object[] objArr = {com.bumptech.glide.d_2.K(email)};
                                message = message + "\n\n" + hostActivity.getString(NPFog.d(2113510972), objArr);
                            }
                            AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 0);
                            builder.title(2131820723);
                            DialogParams dialog = (DialogParams) builder.params;
                            dialog.message = message;
                            // With Drive, a background task starts and the dialog has one button.
                            // Otherwise argument is cast to DriveAuthManager for a sign-in button,
                            // so argument only has to be one in that branch.
                            if (z) {
                                ExecutorService executor = EntitlementClient.executor;
                                Context appContext = hostActivity.getApplicationContext();
                                if (DriveAuth.canUseDrive(appContext)) {
                                    EntitlementClient.executor.execute(new BackgroundTask(appContext, 3));
                                }
                                builder.positiveButton(2131820722, new EntitlePromptClickListener(0));
                                dialog.cancelListener = new EntitlePromptCancelListener(0);
                            } else {
                                builder.positiveButton(2131820724, new ActionClickListener2(hostActivity, 0, (DriveAuthManager) this.argument));
                                builder.negativeButton(2131820721, new EntitlePromptClickListener(1));
                                dialog.cancelListener = new EntitlePromptCancelListener(1);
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
                ((FontRequestCallback) this.target).onFontLoaded((Typeface) this.argument);
                return;
            case 5:
                ((ResultSink) this.target).accept((ResultEvent) this.argument);
                return;
            case 6:
                Uri uri = WebViewCompat.a;
                ((WebViewCompat.WebViewStartUpCallback) this.target).onSuccess((WebViewStartUpResult) this.argument);
                return;
            case 7:
                // The false passed to jobFinished tells the job scheduler that no reschedule is
                // needed.
                int jobId = JobInfoSchedulerService.a;
                ((JobInfoSchedulerService) this.target).jobFinished((JobParameters) this.argument, false);
                return;
            case 8:
                TokenScheduler this$0 = (TokenScheduler) this.target;
                Preconditions.checkParameterNotNull(this$0, "this$0");
                androidx.work.impl.i token = (androidx.work.impl.i) this.argument;
                Preconditions.checkParameterNotNull(token, "$token");
                ((J_2) this$0.launcher).b0(token, 3);
                return;
            case 9:
                List copy = (List) this.target;
                Preconditions.checkParameterNotNull(copy, "$listenersList");
                ConstraintTracker this$02 = (ConstraintTracker) this.argument;
                Preconditions.checkParameterNotNull(this$02, "this$0");
                // Iterates the list passed in, not the tracker's own, and reads state afresh for
                // each listener.
                Iterator it = copy.iterator();
                while (it.hasNext()) {
                    ((StateListener) it.next()).onStateChanged(this$02.state);
                }
                return;
            case 10:
                Runnable runnable = (Runnable) this.target;
                TaskLock taskLock = (TaskLock) this.argument;
                // The lock is released even when the runnable throws; the exception still
                // propagates.
                try {
                    runnable.run();
                    return;
                } finally {
                    taskLock.release();
                }
            case 11:
                androidx.work.impl.d_2 scheduler = (androidx.work.impl.d_2) this.target;
                androidx.work.impl.model.a_2 workSpec = (androidx.work.impl.model.a_2) this.argument;
                // The listener list is walked while holding scheduler.k.
                synchronized (scheduler.k) {
                    Iterator it2 = ((ArrayList) scheduler.j).iterator();
                    while (it2.hasNext()) {
                        ((androidx.work.impl.b_2) it2.next()).d(workSpec, false);
                    }
                }
                return;
            case 12:
                s_2 this$03 = (s_2) this.target;
                ResultFuture future = (SettableResult) this.argument;
                // Only cancellation is forwarded. A future whose source is not cancelled is left
                // untouched.
                if (this$03.p.a instanceof CancelledState) {
                    future.cancel(true);
                    return;
                }
                return;
            case 13:
                ew1 this$04 = (ew1) this.target;
                String content = (String) this.argument;
                Preconditions.checkParameterNotNull(this$04, "this$0");
                Preconditions.checkParameterNotNull(content, "$watermark");
                // Nothing is added once d is set, or when the container or its context is null.
                // The -1, -1 layout params mean MATCH_PARENT in both directions.
                synchronized (this$04) {
                    if (!this$04.d.get()) {
                        FrameLayout frameLayout = this$04.c;
                        if (frameLayout != null) {
                            Context context = frameLayout.getContext();
                            if (context != null) {
                                View contentView = new FrameLayout(context);
                                contentView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                                AdUtils.setBase64Background(context, contentView, content);
                                frameLayout.addView(contentView);
                            }
                        }
                    }
                }
                return;
            case 14:
                xk2 convertedRequest = (xk2) this.argument;
                g43 loader = (g43) this.target;
                vn3 client = loader.a;
                client.getClass();
                z6 reporter = client.c;
                long currentTimeMillis = System.currentTimeMillis();
                // Elapsed wall-clock time is reported with code 3000 on success, with e.a for tn3,
                // and with 4010 for any other Exception. Both failure paths throw
                // CoroutineFailure(2), so the value at 386 is set only after success.
                try {
                    client.a(client.a(convertedRequest));
                    long currentTimeMillis2 = System.currentTimeMillis() - currentTimeMillis;
                    ((qm1) reporter.a).a(3000, currentTimeMillis2, null, null);
                    new PendingTaskImpl().setResult(Boolean.TRUE);
                } catch (tn3 e) {
                    long currentTimeMillis3 = System.currentTimeMillis() - currentTimeMillis;
                    reporter.a(e.a, currentTimeMillis3, e);
                    throw new CoroutineFailure(2);
                } catch (Exception e2) {
                    long currentTimeMillis4 = System.currentTimeMillis() - currentTimeMillis;
                    reporter.a(4010, currentTimeMillis4, e2);
                    throw new CoroutineFailure(2);
                }
                // Stored value is the fixed prefix followed by r() of the request's a.
                loader.f.set("2.945319811." + convertedRequest.a.r());
                return;
            case 15:
                Runnable runnable2 = (Runnable) this.argument;
                Integer num = (Integer) this.target;
                xu0.a(new PriorityAction(16, num));
                // The new priority is not restored after runnable2 finishes, so it stays on this
                // thread for whatever runs on it next.
                android.os.Process.setThreadPriority(num.intValue());
                runnable2.run();
                return;
            case 16:
                QueuedRequest newRequest = (QueuedRequest) this.argument;
                wt0 this$05 = (wt0) this.target;
                this$05.getClass();
                this$05.c.execute(new RetryTask(this$05, newRequest, 1, 0L, 1));
                return;
            case 17:
                ConstraintTrackingWorker this$06 = (ConstraintTrackingWorker) this.target;
                PendingResult r = (PendingResult) this.argument;
                Preconditions.checkParameterNotNull(this$06, "this$0");
                // Under f: when g is set the future gets a retry result and r is ignored;
                // otherwise the future follows r.
                synchronized (this$06.f) {
                    if (this$06.g) {
                        SettableResult future2 = this$06.h;
                        Preconditions.checkValueNotNull(future2, "future");
                        String str = LogTags.TAG;
                        future2.complete(new RetryResult());
                    } else {
                        this$06.h.completeFrom(r);
                    }
                }
                return;
            case 18:
                boolean running = AutoSaveService.running;
                AutoSaveService this$07 = (AutoSaveService) this.target;
                this$07.getClass();
                // A one-element array lets the flag be shared and set here. Once it is true, later
                // runs with the same array do nothing.
                boolean[] handled = (boolean[]) this.argument;
                if (!handled[0]) {
                    handled[0] = true;
                    this$07.checkPrimaryClip();
                    this$07.removeOverlay();
                    return;
                }
                return;
            case 19:
                ProManager this$08 = (ProManager) this.target;
                this$08.getClass();
                BillingResult billingResult = (BillingResult) this.argument;
                Object[] formatArgs = {billingResult.getDebugMessage()};
                Context context2 = this$08.context;
                Toast.makeText(context2, context2.getString(NPFog.d(2113510418), formatArgs), 0).show();
                return;
            case 20:
                ProManager this$09 = (ProManager) this.target;
                this$09.getClass();
                WeakReference weakActivity = (WeakReference) this.argument;
                // The activity may already have been collected; the purchase flow is then skipped
                // without notice.
                Activity activity = (Activity) weakActivity.get();
                if (activity != null) {
                    this$09.startPurchaseFlow(activity, false);
                    return;
                }
                return;
            case 21:
                ActivityCompanion companion = ClippingActivity.companion;
                ClippingActivity activity2 = (ClippingActivity) this.target;
                if (!activity2.isFinishing() && !activity2.isDestroyed()) {
                    String str2 = (String) this.argument;
                    // A null argument means the item's own content is copied.
                    if (str2 == null) {
                        str2 = activity2.item.getContent();
                    }
                    StringUtils.copyText(activity2, str2);
                    return;
                }
                return;
            case 22:
                ClippingsFragment this$010 = (ClippingsFragment) this.target;
                // Cleared first, so the fragment no longer holds this runnable as pending. Without
                // a session the query is dropped.
                this$010.pendingSearch = null;
                ClipboardSession clipboardSession = this$010.searchController;
                if (clipboardSession != null) {
                    clipboardSession.filter((String) this.argument);
                    return;
                }
                return;
            case 23:
                ClippingsFragment this$011 = (ClippingsFragment) this.target;
                // Nothing changes unless p() holds. An empty result list only toggles visibility
                // and never creates or updates the session.
                if (this$011.p()) {
                    List results = (List) this.argument;
                    if (results.isEmpty()) {
                        this$011.updateLoadingState(false, true);
                        this$011.emptyStateLayout.setVisibility(android.view.View.VISIBLE);
                        this$011.setResultsVisible(false);
                        this$011.recyclerView.setVisibility(android.view.View.GONE);
                        return;
                    } else {
                        this$011.emptyStateLayout.setVisibility(android.view.View.GONE);
                        this$011.setResultsVisible(true);
                        this$011.recyclerView.setVisibility(android.view.View.VISIBLE);
                        ClipboardSession clipboardSession2 = this$011.searchController;
                        if (clipboardSession2 == null) {
                            // The first non-empty result creates the session and builds header and
                            // items. Later results only call update.
                            this$011.searchController = new ClipboardSession(results, new SearchItemListener(0, this$011), new SwitchCallback(23));
                            this$011.adapter.setHeader(this$011.buildHeader());
                            this$011.adapter.submitItems(this$011.buildItems((ArrayList) this$011.searchController.method));
                            return;
                        }
                        clipboardSession2.update(results);
                        return;
                    }
                }
                return;
            case 24:
                initializeMobileAds();
                return;
            case 25:
                Context ph = (Context) this.target;
                Object promo = null;
                // Any Throwable from load, including Errors, leaves promo null. The result is
                // still posted, so case 26 always runs on the main handler.
                try {
                    promo = FamilyPromoCache.load(ph);
                } catch (Throwable th2) {
                    // A failed load leaves the promo empty.
                }
                FamilyPromoCache.mainHandler.post(new DispatchRunnable((PendingAction) this.argument, 26, promo));
                return;
            case 26:
                PendingAction this$012 = (PendingAction) this.target;
                int i3 = SettingsActivity.DEFAULT_FLAG_NONE;
                ClipboardSession clipboardSession3 = (ClipboardSession) this.argument;
                Activity activity3 = (SettingsActivity) this$012.host;
                // A null promo shows nothing and leaves the container as it was.
                if (clipboardSession3 == null) {
                    activity3.getClass();
                    return;
                } else if (!activity3.isFinishing() && !activity3.isDestroyed() && !AppState.getInstance().hasAccess()) {
                    ViewGroup container = (ViewGroup) this$012.container;
                    // The row is inflated only once. Later calls reuse the first child and
                    // overwrite its content.
                    if (container.getChildCount() == 0) {
                        activity3.getLayoutInflater().inflate(2131427401, container, true);
                    }
                    View row = container.getChildAt(0);
                    ((ImageView) row.findViewById(NPFog.d(2111872981))).setImageBitmap((Bitmap) clipboardSession3.queue);
                    String title = (String) clipboardSession3.method;
                    ((TextView) row.findViewById(NPFog.d(2111872987))).setText(title);
                    ((TextView) row.findViewById(NPFog.d(2111872980))).setText((String) clipboardSession3.headers);
                    row.setContentDescription(title);
                    // The row and its inner view share one listener, so both clicks do the same
                    // thing.
                    ActionClickListener clickListener = new ActionClickListener(activity3, 6, clipboardSession3);
                    row.setOnClickListener(clickListener);
                    row.findViewById(NPFog.d(2111872982)).setOnClickListener(clickListener);
                    container.setVisibility(android.view.View.VISIBLE);
                    return;
                } else {
                    return;
                }
            case 27:
                MainActivity.updateBackPressState((MainActivity) this.target, (MainBackPressCallback) this.argument);
                return;
            case 28:
                MainActivity.onSyncOptionsChanged((MainActivity) this.target, (SyncOptions) this.argument);
                return;
            default:
                // Catches every unlisted action value, including negatives, and treats target and
                // argument as Context and ClipData.
                com.obdezo.clipboard.MainActivity.consumeAppActivatedClip((Context) this.target, (ClipData) this.argument);
                return;
        }
    }
}
