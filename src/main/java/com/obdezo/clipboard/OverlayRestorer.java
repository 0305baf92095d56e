package com.obdezo.clipboard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;

import androidx.work.WorkManager;

import app.settings.AppState;
import app.clipboard.TaskRunnable;

/**
 * Brings the overlay service back up.
 *
 * {@link #restoreOverlay} binds via {@link OverlayService#bindForRestore}
 * and then retries the start after the delays in {@link #retryDelays}.
 * Queued callbacks run through {@link #runPendingCallbacks} once the
 * restore ends.
 */
public abstract class OverlayRestorer {

  /**
   * Delays before attempts 0, 1 and 2. The length must cover the 3-attempt limit in
   * RestoreOverlayTask.
   */
  public static final long[] retryDelays = { 300, 1000, 3000 };
  public static final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Set while a restore runs. Overlapping restoreOverlay calls only queue their callback.
   */
  public static boolean restorePending = false;
  public static final ArrayList<Runnable> pendingCallbacks = new ArrayList<>();

  public static void runPendingCallbacks() {
    // Cleared first so a callback may start a new restore.
    restorePending = false;

    // Copied and cleared before running, so callbacks that queue new ones add to a fresh list
    // instead of the one being iterated.
    ArrayList<Runnable> callbacks = new ArrayList<>(pendingCallbacks);

    pendingCallbacks.clear();

    Runnable temp;

    for (Object callback : callbacks) {
      temp = (Runnable) callback;
      temp.run();
    }
  }

  /**
   * Restores the overlay if it is enabled, allowed and not yet in the
   * foreground.
   *
   * @param context  used to reach the service and permission checks
   * @param callback runs once the restore ends, or right away when no
   *   restore is needed; may be null
   */
  public static void restoreOverlay(Context context, TaskRunnable callback) {
    Context ctx = context.getApplicationContext();

    if (callback != null) {
      // Queued even while a restore runs. It runs when that restore ends.
      pendingCallbacks.add(callback);
    }

    if (restorePending) {
      return;
    }

    if (!OverlayService.isForeground() && canRestoreOverlay(ctx)) {
      restorePending = true;

      OverlayService.bindForRestore(ctx);

      // Retry the start after each delay until it succeeds or attempts run out.
      handler.postDelayed(
          new RestoreOverlayTask(ctx, 0, 0),
          retryDelays[0]);
    } else {
      // Nothing to restore: queued callbacks, this one included, run right away.
      runPendingCallbacks();
    }
  }

  /**
   * Returns true if the overlay is enabled and may be drawn. An enabled
   * overlay without the permission is disabled and its watchdog work
   * cancelled.
   */
  public static boolean canRestoreOverlay(Context ctx) {
    if (AppState.getInstance().isOverlayEnabled()) {
      if (Settings.canDrawOverlays(ctx)) {
        return true;
      }

      // Failures here are swallowed, and false is returned either way.
      try {
        AppState.getInstance().setOverlayEnabled(false);
      } catch (Throwable throwable) {
      }

      try {
        WorkManager.getInstance(ctx.getApplicationContext())
            .cancelUniqueWork("clipboard_plus_overlay_watchdog");
      } catch (Throwable throwable2) {
      }
    }

    return false;
  }
}
