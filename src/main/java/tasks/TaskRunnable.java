package tasks;

import com.obdezo.clipboard.Analytics;
import com.obdezo.clipboard.App;
import com.obdezo.clipboard.ClipboardUtils;

/**
 * Small jobs that App and the panel-return interstitial post, picked by mode: 1 runs the start-up
 * maintenance (on the database executor), 5 clears the pending flag of the panel-return
 * interstitial after its load failed, 6 sends the telemetry left queued by the last session (on
 * the telemetry executor).
 */
public final class TaskRunnable implements Runnable {
    public final int mode;

    public TaskRunnable(int mode) {
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 1:
                App.runStartupMaintenance();
                break;
            case 5:
                // A failed load ends the attempt, so a later panel return may try again.
                ClipboardUtils.interstitialPending = false;
                break;
            case 6:
                // The automatic flush: the 30-minute interval and the failure cooldown still
                // apply.
                Analytics.flush(false);
                break;
            default:
                throw new IllegalArgumentException("Unknown mode " + mode);
        }
    }
}
