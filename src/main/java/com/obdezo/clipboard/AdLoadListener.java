/*
 * Forwards ad load outcomes to a Handler so that they are handled on that handler's thread. A
 * failure posts TaskRunnable 5, and a loaded ad is cast and wrapped, together with every stored
 * field, into an AdLoadTask. The fields are only carried through to that task.
 */
package com.obdezo.clipboard;

import android.content.SharedPreferences;
import android.os.Handler;

import tasks.TaskRunnable;

/**
 * Posts the outcome of an ad load to the handler.
 */
public final class AdLoadListener implements B2.f_2 {
    public final Handler handler;
    /**
     * Passed to AdLoadTask unchanged.
     */
    public final long startTime;
    public final MainActivity activity;
    public final ActivityFlagSupplier controller;
    public final MainActivityBooleanSupplier settingsHolder;
    public final SharedPreferences prefs;

    public AdLoadListener(Handler handler, long startTime,
                          MainActivity activity,
                          ActivityFlagSupplier controller,
                          MainActivityBooleanSupplier settingsHolder,
                          SharedPreferences prefs) {
        this.handler = handler;
        this.startTime = startTime;
        this.activity = activity;
        this.controller = controller;
        this.settingsHolder = settingsHolder;
        this.prefs = prefs;
    }

    @Override
    public void onAdFailedToLoad(B2.s_2 error) {
        handler.post(new TaskRunnable(5));
    }

    @Override
    public void onAdLoaded(Object ad_raw) {
        H2.a_2 ad = (H2.a_2) ad_raw;
        handler.post(new AdLoadTask(startTime, handler, activity, ad, controller, settingsHolder, prefs));
    }
}
