package app.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.drive.DriveAuth;
import app.settings.AppState;

import com.obdezo.clipboard.sync.SyncScheduler;

import java.util.concurrent.TimeUnit;

/** scheduling of the background sync work. */
public abstract class SyncScheduling {

    private static final String UNIQUE_PERIODIC = "clipboard_plus_sync";
    private static final String UNIQUE_DEFERRED = "clipboard_plus_sync_deferred";
    private static final String UNIQUE_ON_OPEN = "clipboard_plus_sync_open";

    private static final long OPEN_DEBOUNCE_MS = 30_000L;

    public static final Handler mainHandler =
            new Handler(Looper.getMainLooper());

    public static volatile long lastTriggerAt = 0L;
    /** elapsed time of the latest open-trigger sync request */
    public static volatile long lastOpenRequestAt = 0L;

    public static volatile boolean scheduled = false;

    /** success records the sync time; a requested delay schedules a deferred run. */
    public static void classifyResult(Context context, SyncOptions r) {
        // This stores wall-clock time, while the open debounce uses elapsedRealtime.
        if (r.enabled) {
            ((SharedPreferences) AppState.getInstance().store)
                    .edit()
                    .putLong("pref_sync_last_at", System.currentTimeMillis())
                    .apply();
        }
        // The delay is rounded up to whole seconds, so any positive request waits at least one
        // second: 1 ms gives 1 s, 1500 ms gives 2 s. REPLACE means a newer request supersedes a
        // deferred run that is still pending.
        if (r.delayMillis > 0L) {
            enqueueTimedWork(context, UNIQUE_DEFERRED,
                    ExistingWorkPolicy.REPLACE, (r.delayMillis + 999L) / 1000L);
        }
    }

    /**
     * enqueues a one-time sync that needs a network connection, starts after
     * the given delay and retries with a linear 10-second backoff.
     */
    public static void enqueueTimedWork(Context context, String uniqueName,
            ExistingWorkPolicy policy, long delaySec) {
        // Failures are swallowed, so callers get no sign that nothing was enqueued.
        try {
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            // With a linear backoff, retries wait 10 s, then 20 s, then 30 s, growing by 10 s per
            // attempt.
            OneTimeWorkRequest sync = new OneTimeWorkRequest.Builder(SyncScheduler.SyncWorker.class)
                    .setConstraints(constraints)
                    .setInitialDelay(delaySec, TimeUnit.SECONDS)
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 10L, TimeUnit.SECONDS)
                    .build();
            WorkManager wm = WorkManager.getInstance(context.getApplicationContext());
            wm.enqueueUniqueWork(uniqueName, policy, sync);
        } catch (Throwable t) { /* best effort */ }
    }

    /**
     * cancels the periodic and the deferred sync work.
     */
    public static void cancelSync(Context context) {
        // Work enqueued under UNIQUE_ON_OPEN is not cancelled here.
        WorkManager wm = WorkManager.getInstance(context.getApplicationContext());
        wm.cancelUniqueWork(UNIQUE_PERIODIC);
        wm.cancelUniqueWork(UNIQUE_DEFERRED);
    }

    /**
     * sync on open when sync is enabled, allowed and consented; repeated
     * requests within 30 seconds are ignored.
     */
    public static void syncOnOpen(Context context) {
        try {
            AppState s = AppState.getInstance();
            if (s.getSyncIntervalMin() <= 0 || !s.hasAccess()
                    || !DriveAuth.isConsented(context)) return;
            // elapsedRealtime is monotonic, so a wall-clock change cannot reopen or extend the
            // 30-second window. The field is static, so the window resets when the process
            // restarts.
            long now = SystemClock.elapsedRealtime();
            // Zero marks that no request has been made yet, so the first call always passes.
            if (lastOpenRequestAt != 0L && now - lastOpenRequestAt < OPEN_DEBOUNCE_MS) return;
            // The timestamp is set before enqueuing. A failed enqueue still blocks further
            // attempts for 30 seconds.
            lastOpenRequestAt = now;
            // KEEP leaves an already pending open-sync in place instead of restarting its delay.
            enqueueTimedWork(context, UNIQUE_ON_OPEN, ExistingWorkPolicy.KEEP, 0L);
        } catch (Throwable t) { /* best effort */ }
    }

    /**
     * schedules the periodic sync at the configured interval, requiring a network
     * connection. A non-positive interval cancels the scheduled sync work.
     */
    public static void schedulePeriodic(Context context, ExistingPeriodicWorkPolicy policy) {
        long minutos = AppState.getInstance().getSyncIntervalMin();
        if (minutos <= 0) {
            cancelSync(context);
            return;
        }
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // WorkManager enforces its own minimum period, so very small intervals may not run as
        // often as configured.
        PeriodicWorkRequest req = new PeriodicWorkRequest.Builder(
                SyncScheduler.SyncWorker.class, minutos, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .build();
        WorkManager wm = WorkManager.getInstance(context.getApplicationContext());
        wm.enqueueUniquePeriodicWork(UNIQUE_PERIODIC, policy, req);
    }

}
