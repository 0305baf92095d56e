package androidx.work.impl;

import android.content.SharedPreferences;

import com.obdezo.clipboard.BillingRunnable;
import com.obdezo.clipboard.ProManager;

import app.settings.AppState;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * App code that R8 placed under a library name: the onDone step of ProManager.queryPurchases
 * (kind 1). The subscription and in-app listeners each run it once; the second run, when both
 * queries have answered, decides pro access from their results.
 */
public final class q_2 implements Runnable {

    public final ProManager manager;
    /** Queries still to answer; starts at 2. */
    public final AtomicInteger pending;
    /** Set by the subscription listener for a purchased, verified pro_monthly or pro_yearly. */
    public final boolean[] hasSubscription;
    /** Set by the in-app listener for a purchased, verified pro_lifetime. */
    public final boolean[] hasLifetime;
    /** Set by either listener when its query did not answer OK. */
    public final boolean[] queryFailed;
    /** The auto-renew state of the counted subscription; nothing reads it yet. */
    public final boolean[] autoRenew;
    /** True when the user asked for the check (restore), so observers hear the outcome. */
    public final boolean userInitiated;
    public final int kind;

    public q_2(ProManager manager, AtomicInteger pending, boolean[] hasSubscription, boolean[] hasLifetime,
               boolean[] queryFailed, boolean[] autoRenew, boolean userInitiated, int kind) {
        this.manager = manager;
        this.pending = pending;
        this.hasSubscription = hasSubscription;
        this.hasLifetime = hasLifetime;
        this.queryFailed = queryFailed;
        this.autoRenew = autoRenew;
        this.userInitiated = userInitiated;
        this.kind = kind;
    }

    /**
     * An owned pro product grants access (the lifetime flag only for pro_lifetime). A failed query
     * proves nothing, so access is left as it is. When both queries answered OK with nothing
     * owned, a Play grant (pref_pro_active with no expiry) is taken back and the loss notice is
     * set; the lifetime flag is never cleared, and grants with an expiry come from elsewhere.
     */
    @Override
    public void run() {
        if (pending.decrementAndGet() != 0) return;
        if (hasSubscription[0] || hasLifetime[0]) {
            manager.grantProAccess(true, userInitiated, true, hasLifetime[0]);
            return;
        }
        if (!queryFailed[0]) {
            SharedPreferences prefs = (SharedPreferences) AppState.getInstance().store;
            if (prefs.getBoolean("pref_pro_active", false) && prefs.getLong("pref_pro_expiry", 0L) <= 0L) {
                AppState.getInstance().setEntitleLossNotice(true);
                manager.grantProAccess(false, false, false, false);
            }
        }
        // Nothing was found, or the store did not answer: observers are told once.
        if (userInitiated && !manager.listeners.isEmpty()) {
            manager.mainHandler.post(new BillingRunnable(manager, 1));
        }
    }
}
