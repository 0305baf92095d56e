package com.obdezo.clipboard;

import android.content.Context;
import android.widget.Toast;

import app.settings.AppState;

/**
 * Mode 0: one overlay restore attempt scheduled by {@link OverlayRestorer};
 * other modes: shows the string resource {@code attempt} as a toast.
 */
public final class RestoreOverlayTask implements Runnable {

  public final int mode;
  public final Context context;
  public final int attempt;

  public RestoreOverlayTask(Context context, int attempt, int mode) {
    this.mode = mode;
    this.context = context;
    this.attempt = attempt;
  }

  @Override
  public void run() {
    // The meaning of attempt depends on mode: a retry count for 0, a string resource id otherwise.
    switch (mode) {
      case 0:
        // The overlay was turned off meanwhile. The binding is released with false and waiting
        // callbacks run without a start.
        if (!AppState.getInstance().isOverlayEnabled()) {
          OverlayService.releaseRestoreBinding(context, false);
          OverlayRestorer.runPendingCallbacks();
        } else if (OverlayService.isForeground() || OverlayService.requestStart(context)) {
          // The service is already in the foreground or was started now.
          OverlayService.releaseRestoreBinding(context, false);
          OverlayRestorer.runPendingCallbacks();
        } else {
          int next = attempt + 1;

          // At most 3 attempts, at about 300, 1300 and 4300 ms after the restore begins. next
          // stays below retryDelays.length when indexing.
          if (next >= 3) {
            OverlayService.releaseRestoreBinding(context, true);
            OverlayRestorer.runPendingCallbacks();
          } else {
            OverlayRestorer.handler.postDelayed(
                new RestoreOverlayTask(context, next, 0),
                OverlayRestorer.retryDelays[next]);
          }
        }

        break;

      default:
        // attempt is passed as a string resource id here, not as text.
        Toast.makeText(context, attempt, Toast.LENGTH_SHORT).show();

        break;
    }
  }
}
