package com.obdezo.clipboard;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.common.N5;

import app.events.TaskWrapper;

import com.google.android.gms.internal.consent_sdk.F0_2;
import com.google.android.gms.internal.consent_sdk.G_2;
import com.google.android.gms.internal.consent_sdk.H_2;
import com.google.android.gms.internal.consent_sdk.b_2;
import com.google.android.gms.internal.consent_sdk.c1_2;
import com.google.android.gms.internal.consent_sdk.i;
import com.google.android.gms.internal.consent_sdk.l_2;
import com.google.android.gms.internal.consent_sdk.m3_2;
import com.google.android.gms.internal.consent_sdk.n_2;
import com.google.android.gms.internal.consent_sdk.p3_2;
import com.google.android.gms.internal.consent_sdk.p_2;

import app.drive.DispatchRunnable;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import np.NPFog;

/**
 * Manages the UMP consent flow and starts the ads SDK initialization once
 * consent is obtained.
 *
 * <p>Singleton — use {@link #getInstance(Context)}.
 */
public final class ConsentManager {

  public final Context context;
  public final c1_2 consentInfo;

  /** Ensures the ads initialization thread is started only once. */
  public final AtomicBoolean initStarted = new AtomicBoolean(false);

  /**
   * Whether ads can be requested. While false, {@link #runWhenReady} queues
   * its tasks in {@link #pendingTasks}.
   */
  public volatile boolean canRequestAds = false;

  /** Tasks queued until ads can be requested. */
  public final ArrayList<Runnable> pendingTasks = new ArrayList<>();

  /** Main-thread Handler for running tasks once ads can be requested. */
  public final Handler mainHandler = new Handler(Looper.getMainLooper());

  // ── Singleton ────────────────────────────────────────────────────────

  public static ConsentManager instance;

  /**
   * Called only through getInstance, which passes the application context.
   */
  public ConsentManager(Context context) {
    this.context = context;
    b_2 sdk = b_2.a(context);
    m3_2 hub = sdk.h;
    this.consentInfo = (c1_2) hub.e();
  }

  public static synchronized ConsentManager getInstance(Context context) {
    if (instance == null) {
      // The application context keeps the static instance from holding an activity beyond its
      // lifetime.
      instance = new ConsentManager(context.getApplicationContext());
    }
    return instance;
  }

  // ── Public API ───────────────────────────────────────────────────────

  /** Returns true if the UMP consent status is 1 or 3. */
  public boolean isConsentObtained() {
    int status;

    // While consentInfo.b() is false, the stored status is not read and counts as 0.
    if (!consentInfo.b()) {
      status = 0;
    } else {
      status = consentInfo.a.b.getInt("consent_status", 0);
    }

    // Only statuses 1 and 3 count as obtained. 0, 2 and any other value do not.
    return (status == 3 || status == 1);
  }

  /**
   * Starts the ads initialization on a background thread once consent is
   * obtained (only the first time), then reports the consent state to
   * {@link MainActivity} when a router is given.
   */
  public void initializeAds(MainActivityResultRouter router) {
    boolean obtained = isConsentObtained();

    // compareAndSet lets only the first caller that has consent start the thread, even when calls
    // overlap. Later calls still report to the router.
    if (obtained && initStarted.compareAndSet(false, true)) {
      // String resource handed to the init thread.
      String adMobAppId = context.getString(
          NPFog.d(2113511103));

      Thread adInitThread = new Thread(
          new DispatchRunnable(this, 24, adMobAppId), "gma-init");
      adInitThread.start();
    }

    // The router is reported to even without consent, with obtained false.
    if (router != null) {
      MainActivity.onConsentFlowDone(router.activity, obtained);
    }
  }

  /**
   * Runs the task on the main thread if ads can already be requested;
   * otherwise queues it.
   */
  public void runWhenReady(Runnable task) {
    // A task is posted directly only when both conditions hold. Otherwise it waits in
    // pendingTasks.
    if (canRequestAds && isConsentObtained()) {
      mainHandler.post(task);
    } else {
      // pendingTasks is guarded by its own monitor. Any code that drains it must lock the same
      // object.
      synchronized (pendingTasks) {
        pendingTasks.add(task);
      }

      // Start the initialization if consent is already obtained.
      if (isConsentObtained()) {
        // With a null router nothing is reported to MainActivity. initStarted keeps repeated calls
        // from starting more threads.
        initializeAds(null);
      }
    }
  }

  /**
   * Shows the consent form if one is loaded, or retries the consent info
   * request. Finishing or destroyed activities get the current consent
   * state through the callback instead.
   */
  public void requestConsent(Activity activity, TaskWrapper resultCallback) {
    // A finishing or destroyed activity cannot host the form, so the caller gets the current state
    // instead.
    if (activity.isFinishing() || activity.isDestroyed()) {
      if (resultCallback != null) {
        resultCallback.onUnlockResult(isConsentObtained());
      }

      return;
    }

    ConsentFormCallback cb = new ConsentFormCallback(this, resultCallback, 0);
    b_2 mainSdk = b_2.a(activity);
    m3_2 hub = mainSdk.e;
    p_2 consentForm = (p_2) hub.e();

    H_2.a();
    b_2 sdk = b_2.a(activity);
    m3_2 cHub = sdk.h;
    c1_2 consentManager = (c1_2) cHub.e();

    // Each branch either posts cb with a different n_2 mode or, when a form is loaded, hands cb to
    // that form.
    if (consentManager == null) {
      H_2.a.post(new n_2(cb, 0));
    } else if (consentManager.c.c.get() == null &&
        consentManager.a() != 2) {
      boolean sent = false;

      H_2.a.post(new n_2(cb, 1));

      if (consentManager.b()) {
        boolean retryInProgress;

        // h is read and written under consentManager.e. Setting it before queuing makes later
        // calls log instead of queuing again.
        synchronized (consentManager.e) {
          retryInProgress = consentManager.h;
        }

        if (!retryInProgress) {
          synchronized (consentManager.e) {
            consentManager.h = true;
          }

          N5 requestTask = consentManager.i;
          F0_2 cbSuccess = new F0_2(consentManager);
          F0_2 cbFailure = new F0_2(consentManager);

          b_2 b2Sdk = consentManager.b;

          p3_2 runnable = new p3_2(b2Sdk, activity, requestTask, cbSuccess, cbFailure, 0);
          G_2 executor = (G_2) b2Sdk.c;
          executor.execute(runnable);

          sent = true;
        }
      }

      // Reached when b() was false or a retry was already in progress.
      if (!sent) {
        boolean infoReady = consentManager.b();
        boolean retryInProgress;

        synchronized (consentManager.e) {
          retryInProgress = consentManager.h;
        }

        Log.w(
            "UserMessagingPlatform",
            "Retry request is not executed. consentInfoUpdateHasBeenCalled="
                + infoReady
                + ", retryRequestIsInProgress="
                + retryInProgress);
      }
    } else if (consentManager.a() == 2) {
      H_2.a.post(new n_2(cb, 2));
    } else {
      l_2 loadedForm = (l_2) consentForm.d.get();
      if (loadedForm == null) {
        H_2.a.post(new n_2(cb, 3));
      } else {
        loadedForm.a(activity, cb);
        // Runs after the form has been given the activity and cb.
        i step = new i(1, consentForm);
        consentForm.b.execute(step);
      }
    }
  }
}
