/*
 * One Runnable type serves two steps of an ad flow, and the constructor used decides which: the
 * String constructor sets mode 0 and the H2.a_2 constructor sets mode 1, with payload holding the
 * matching object. Mode 0 builds a B2.h_2 request with empty collections and gives an
 * AdLoadListener the same handler, start time, activity, suppliers and preferences, so the later
 * step still measures from the original start time. Mode 1 clears
 * ClipboardUtils.interstitialPending and may post a SyncRunnable on the handler.
 */
package com.obdezo.clipboard;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import app.sync.SyncRunnable;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Objects;

/**
 * Mode 0 loads an interstitial ad for the given ad unit id; mode 1 schedules the
 * follow-up work for a loaded ad if it is still within 5 seconds of the start time.
 */
public final class AdLoadTask implements Runnable {

    public final int mode;
    public final long startTime;
    public final Handler handler;
    public final MainActivity activity;
    /**
     * Holds a String ad unit id in mode 0 and an H2.a_2 ad in mode 1; run casts it according to
     * mode.
     */
    public final Object payload;
    public final ActivityFlagSupplier flagSupplier;
    public final MainActivityBooleanSupplier adCallbackHelper;
    public final SharedPreferences prefs;

    public AdLoadTask(long startTime, Handler handler, MainActivity activity, H2.a_2 ad, ActivityFlagSupplier flagSupplier, MainActivityBooleanSupplier adCallbackHelper, SharedPreferences prefs) {
        this.mode = 1;
        this.startTime = startTime;
        this.handler = handler;
        this.activity = activity;
        this.payload = ad;
        this.flagSupplier = flagSupplier;
        this.adCallbackHelper = adCallbackHelper;
        this.prefs = prefs;
    }

    public AdLoadTask(String adUnitId, Handler handler, long startTime, MainActivity activity, ActivityFlagSupplier flagSupplier, MainActivityBooleanSupplier adCallbackHelper, SharedPreferences prefs) {
        this.mode = 0;
        this.payload = adUnitId;
        this.handler = handler;
        this.startTime = startTime;
        this.activity = activity;
        this.flagSupplier = flagSupplier;
        this.adCallbackHelper = adCallbackHelper;
        this.prefs = prefs;
    }

    @Override
    public final void run() {
        // There is no default branch, so a mode other than 0 or 1 does nothing; the constructors
        // only ever set 0 or 1.
        switch (this.mode) {
            case 0:
                String adUnitId = (String) this.payload;
                Objects.requireNonNull(adUnitId, "adUnitId");
                B2.h_2 request = new B2.h_2(adUnitId, new LinkedHashSet<>(), null, new LinkedHashMap<>(), new Bundle(),
                        new HashSet<>(), new HashSet<>(), new LinkedHashMap<>(), null);
                AdLoadListener listener = new AdLoadListener(this.handler, this.startTime, this.activity, this.flagSupplier, this.adCallbackHelper, this.prefs);
                H2.a_2.load(request, listener);
                break;
            case 1:
                // Cleared before the time check, so the pending flag drops even when the ad
                // arrives too late and is discarded.
                ClipboardUtils.interstitialPending = false;
                long now = SystemClock.uptimeMillis();
                long start = this.startTime;
                // Example with start 10000 ms: at 11200 ms elapsed is 1200, so the task is posted
                // with delay max(0, 12500 - 11200) = 1300 ms; at 13000 ms the due time has passed
                // and the delay clamps to 0; at 15500 ms nothing is posted.
                if (now - start <= 5000L) {
                    H2.a_2 ad = (H2.a_2) this.payload;
                    SyncRunnable task = new SyncRunnable(this.activity, ad, this.flagSupplier, this.adCallbackHelper, this.prefs);
                    long due = start + 2500L;
                    this.handler.postDelayed(task, Math.max(0L, due - now));
                }
        }

    }
}
