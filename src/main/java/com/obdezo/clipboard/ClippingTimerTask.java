package com.obdezo.clipboard;

import android.view.View;

import app.backup.DriveBackupHandler;

/**
 * Ad retry steps for {@link ClippingActivity}: reset the retry count, or
 * schedule another ad load up to twice before hiding the ad container.
 */
public final class ClippingTimerTask implements Runnable {
    public final DriveBackupHandler holder;
    public final int mode;

    public ClippingTimerTask(DriveBackupHandler holder, int mode) {
        this.holder = holder;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // Mode 0 resets the counter and cancels the refresh. Any other mode counts a failed load.
        if (mode == 0) {
            ClippingActivity activity = (ClippingActivity) holder.delegate;
            activity.adSizeMode = 0;
            activity.cancelAdRefresh();
        } else {
            ClippingActivity activity = (ClippingActivity) holder.delegate;
            activity.adSizeMode++;
            // From 0, the first and second failures schedule a retry. The third hides the
            // container.
            if (activity.adSizeMode <= 2) {
                // Try loading the ad again after a delay.
                if (activity.adRefresher != null) activity.mainHandler.removeCallbacks(activity.adRefresher);
                // After 30 s the task runs with mode 1, which calls loadAdView.
                activity.mainHandler.postDelayed(
                        activity.adRefresher = new ClippingActivityTask(activity, 1),
                        30000L);
            } else {
                if (activity.adContainer != null) activity.adContainer.setVisibility(View.GONE);
            }
        }
    }
}
