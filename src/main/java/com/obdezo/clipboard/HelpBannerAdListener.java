package com.obdezo.clipboard;

import android.util.Log;
import android.widget.FrameLayout;

import app.clipboard.TaskRunnable;

/**
 * Banner ad listener for {@link HelpActivity}: on failure, logs the error
 * and posts an update of the ad container to the UI thread.
 */
public final class HelpBannerAdListener implements B2.f_2 {
    public final HelpActivity activity;
    public final FrameLayout adContainer;
    public HelpBannerAdListener(HelpActivity activity, FrameLayout adContainer) {
        this.activity = activity;
        this.adContainer = adContainer;
    }

    @Override
    public final void onAdFailedToLoad(B2.s_2 err) {
        Log.w("AdLoad", "Help banner failed to load: " + err.H());
        // runOnUiThread runs the update at once when the callback is already on the UI thread.
        activity.runOnUiThread(new TaskRunnable(20, adContainer));
    }
}
