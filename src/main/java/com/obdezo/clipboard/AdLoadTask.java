package com.obdezo.clipboard;

import ads_mobile_sdk.a3_2;
import ads_mobile_sdk.av2;
import ads_mobile_sdk.dw;
import ads_mobile_sdk.gq2;
import ads_mobile_sdk.gw2;
import ads_mobile_sdk.jp2;
import ads_mobile_sdk.n90;
import ads_mobile_sdk.nj0;
import ads_mobile_sdk.np_2;
import ads_mobile_sdk.ob1;
import ads_mobile_sdk.rf1;
import ads_mobile_sdk.ru0;
import ads_mobile_sdk.sb0;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import app.common.W_2;
import app.common.Z2_2;

import app.sync.SyncRunnable;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * Mode 0 loads an interstitial ad for the given ad unit id; mode 1 schedules the
 * follow-up work for a loaded ad if it is still within 5 seconds of the start time.
 */
public final class AdLoadTask implements Runnable {

    public final int mode;
    public final long startTime;
    public final Handler handler;
    public final MainActivity activity;
    public final Object payload;
    public final ActivityFlagSupplier flagSupplier;
    public final MainActivityBooleanSupplier adCallbackHelper;
    public final SharedPreferences prefs;

    /**
     * Mode 1. The payload is the loaded ad. startTime must be on the SystemClock.uptimeMillis
     * clock, because run() measures the 5 s window against it.
     */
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

    /**
     * Mode 0. The payload is the ad unit id String that run() casts back.
     */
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
        switch (this.mode) {
            case 0:
                String adUnitId = (String) this.payload;
                v4.h_2.e(adUnitId, "adUnitId");
                B2.h_2 request = new B2.h_2(adUnitId, new LinkedHashSet<>(), null, new LinkedHashMap<>(), new Bundle(),
                        new HashSet<>(), new HashSet<>(), new LinkedHashMap<>(), null);
                // The listener receives the original startTime and handler, not a fresh timestamp.
                AdLoadListener listener = new AdLoadListener(this.handler, this.startTime, this.activity, this.flagSupplier, this.adCallbackHelper, this.prefs);
                // Build the interstitial loader from the ads SDK component graph
                rf1 loader = (rf1) ((sb0) ru0.a()).T2.get();
                sb0 component = (sb0) ru0.a();
                av2 format = av2.INTERSTITIAL;
                Boolean disabled = Boolean.FALSE;
                ob1 requestFactory = ob1.a(request);
                ob1 emptyFactory = W_2.a;
                nj0 tripleProvider = new nj0(new a3_2(emptyFactory, emptyFactory, emptyFactory));
                sb0 graph = component.c;
                nj0 sdkProvider = new nj0(new ads_mobile_sdk.b_2(graph.v0, 28));
                ob1 formatFactory = ob1.a(format);
                ob1 flagFactory = ob1.a(disabled);
                n90 requestWrapper = new n90(ob1.a(request));
                nj0 optionsProvider = new nj0(new np_2(graph.g1, formatFactory, requestWrapper, sdkProvider, ob1.a(disabled), graph.h));
                nj0 scopeProvider = new nj0(new dw(graph.u, new nj0(Z2_2.t), 1));
                jp2 adLoader = (jp2) new nj0(new gq2(graph.a3, graph.u, requestFactory, tripleProvider, graph.t, graph.G,
                        sdkProvider, formatFactory, graph.d, flagFactory, optionsProvider, graph.d3, scopeProvider)).get();
                loader.a((u4.l_2) new gw2(adLoader, listener, null, 2));
                break;
            case 1:
                // This is reset before the time check, so it is cleared whether or not the
                // follow-up gets scheduled.
                ClipboardUtils.interstitialPending = false;
                long now = SystemClock.uptimeMillis();
                long start = this.startTime;
                // If more than 5000 ms have passed since start, nothing is posted and the ad is
                // dropped.
                if (now - start <= 5000L) {
                    H2.a_2 ad = (H2.a_2) this.payload;
                    SyncRunnable task = new SyncRunnable(this.activity, ad, this.flagSupplier, this.adCallbackHelper, this.prefs);
                    // The follow-up is due 2500 ms after start, or immediately if that moment has
                    // passed. For example, with start 1000 and now 2000 the delay is 1500. With
                    // now 4000 the due time is 3500 and the delay is 0.
                    long due = start + 2500L;
                    this.handler.postDelayed(task, Math.max(0L, due - now));
                }
        }

    }
}
