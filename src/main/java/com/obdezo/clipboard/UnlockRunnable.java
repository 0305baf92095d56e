/*
 * Mode 0 loads an ad unless the activity is finishing. Mode 2 also requires that no ad has been
 * shown yet. Mode 1 shows the video-unavailable toast. Any other mode drops the activity's
 * interstitial reference.
 */
package com.obdezo.clipboard;

import android.widget.Toast;

/**
 * Runs a step of the {@link UnlockActivity} ad flow, selected by mode.
 */
public final class UnlockRunnable implements Runnable {
    public final UnlockAdCallback host;
    public final int mode;
    public UnlockRunnable(UnlockAdCallback host, int mode) { this.host = host; this.mode = mode; }
    @Override public final void run() {
        UnlockAdCallback host0 = host;
        switch (mode) {
            case 0: if (!host0.activity.isFinishing()) { int defaultFlags = UnlockActivity.defaultFlags; host0.activity.loadAd(); } break;
            case 1: Toast.makeText(host0.activity, R.string.unlock_video_unavailable, Toast.LENGTH_SHORT).show(); break;
            case 2: if (!host0.activity.isFinishing() && !host0.activity.adShown) host0.activity.loadAd(); break;
            default: host0.activity.interstitialAd = null; break;
        }
    }
}
