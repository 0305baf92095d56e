/*
 * Foreground service that keeps a floating OverlayPanel window on screen and listens for clipboard
 * changes so text can be auto-saved. A normal start promotes to foreground first and then attaches
 * the panel. A restart by the system attaches first and then promotes, retrying after 300, 1000
 * and 3000 ms before giving up. State is shared through static fields: the foreground and attached
 * flags, the clipboard listener, the restore binding, and sLeftover, a panel that a destroyed
 * instance left visible for the next instance to adopt. The static API sends package-limited
 * broadcasts to a running instance and acts directly on a leftover panel, which has no owner.
 */
package com.obdezo.clipboard;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import receivers.ReceiverRegistry;
import constraints.ConstraintBroadcastReceiver;
import app.settings.AppState;

import java.util.concurrent.TimeUnit;

public class OverlayService extends Service {

    /**
     * settingsReceiver is registered for the update and collapse actions in onCreate; the static
     * senders limit each broadcast to this package.
     */
    public static final String ACTION_OVERLAY_CLOSED = "com.obdezo.clipboard.OVERLAY_CLOSED";
    public static final String ACTION_UPDATE_OPACITY = "com.obdezo.clipboard.UPDATE_OPACITY";
    public static final String ACTION_UPDATE_SCALE = "com.obdezo.clipboard.UPDATE_SCALE";
    public static final String ACTION_UPDATE_OVERLAY = "com.obdezo.clipboard.UPDATE_OVERLAY";
    public static final String ACTION_UPDATE_BUBBLE_SIZE = "com.obdezo.clipboard.UPDATE_BUBBLE_SIZE";
    public static final String ACTION_UPDATE_WIDTH = "com.obdezo.clipboard.UPDATE_WIDTH";
    public static final String ACTION_COLLAPSE_PANEL = "com.obdezo.clipboard.COLLAPSE_PANEL";

    private static final String CHANNEL_ID = "ClipboardPlusChannel";
    private static final int NOTIFICATION_ID = 1001;
    /**
     * onBind returns a binder only for this action, which bindForRestore sets.
     */
    private static final String ACTION_RESTORE = "com.obdezo.clipboard.RESTORE_OVERLAY";
    private static final String TAG = "OverlayService";

    public static float DEFAULT_SCALE = 1.0f;
    public static float DEFAULT_OPACITY = 1.0f;
    public static int DEFAULT_WIDTH = 240;
    public static int DEFAULT_BUBBLE_SIZE = 48;

    // Opóźnienia kolejnych prób przejścia na pierwszy plan.
    private static final long[] PROMOTE_RETRY_DELAYS_MS = {300, 1000, 3000};

    /**
     * Night-mode changes and promotion retries are posted here; onDestroy clears every pending
     * callback so none runs on a dead instance.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Static, so startIfEnabled and the other instances can see it; it is set when startForeground
     * succeeds and cleared in onDestroy.
     */
    private static volatile boolean sForeground = false;

    /** Czy nakładka jest podpięta do okna. */
    private static volatile boolean sAttached = false;
    /**
     * Once onDestroy sets this, attachOverlay and recreateForNightMode refuse to create panels.
     */
    private volatile boolean destroyed = false;

    // Nightmode
    private int panelNightMode = Configuration.UI_MODE_NIGHT_UNDEFINED;

    private OverlayPanel overlayView;
    /**
     * Set only by onDestroy when it keeps a panel; attachOverlay takes it over, and stop or
     * removeLeftover removes it.
     */
    private static OverlayPanel sLeftover;
    /**
     * Non-null while a restore binding is held; its service field lets stop and
     * releaseRestoreBinding reach the bound instance.
     */
    private static OverlayServiceConnection sRestoreConn;
    private static ClipboardManager sClipboardManager;
    private static ClipboardManager.OnPrimaryClipChangedListener sClipChangedListener;
    /**
     * Time of the last clipboard change that passed the 150 ms throttle in handleClipChanged.
     */
    private static long sLastHandledClipChangeMs;
    // Gdy false, nakładka zostaje widoczna po onDestroy.
    private boolean removeOverlayOnDestroy = true;

    private final BroadcastReceiver settingsReceiver =
            new ConstraintBroadcastReceiver(4, this);

    @Override
    public IBinder onBind(Intent intent) {
        // Binds without the restore action get null, so they cannot reach this instance.
        if (intent != null && ACTION_RESTORE.equals(intent.getAction()))
            return new OverlayBinder(this);
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // System restarting after the service was killed
        if (intent == null) return onRestartedBySystem();

        // Promuj, dopiero potem dodaj okno.
        if (!promoteToForeground()) {
            // Normally there is no panel yet; if this instance already shows one, onDestroy keeps
            // it as the leftover instead of removing it.
            removeOverlayOnDestroy = false;
            stopSelf();
            return START_NOT_STICKY;
        }
        // Promotion succeeded, so removeOverlayOnDestroy is true and onDestroy will drop the
        // foreground state.
        if (!attachOverlay()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Sticky, so the system may recreate the service later with a null intent, which
        // onRestartedBySystem handles.
        return START_STICKY;
    }

    /**
     * Restart of the service by the system after killing
     */
    private int onRestartedBySystem() {
        if (!OverlayRestorer.canRestoreOverlay(this)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (!attachOverlay()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Unlike a normal start, a failed promotion does not stop the service; retries begin at
        // attempt 0, which waits 300 ms.
        if (!promoteToForeground()) {
            // keep running without notification, retry later.
            schedulePromotion(0);
        }
        return START_STICKY;
    }

    // -----------------------------------------------------------------
    // Zmiany konfiguracji (rotacja, tryb nocny)
    // -----------------------------------------------------------------
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Keeps only the night bits, so changes to other uiMode fields do not look like a
        // night-mode switch.
        final int newNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        mainHandler.post(() -> applyConfigChange(newNightMode));
    }

    void applyConfigChange(int newNightMode) {
        if (overlayView == null) return;

        // Rebuilds only when the panel's recorded mode is known and differs: recorded YES and new
        // NO recreates it, while YES and YES (for example a rotation) only resizes.
        if (panelNightMode != Configuration.UI_MODE_NIGHT_UNDEFINED
                && newNightMode != panelNightMode) {
            recreateForNightMode(newNightMode);
            return;
        }
        try {
            // Errors while resizing are swallowed so a configuration change cannot crash the
            // service.
            overlayView.onScreenSizeChanged();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Re-theme after a night-mode change: build and show a new panel, then tear down
     * the old one.
     */
    private void recreateForNightMode(int newNightMode) {
        OverlayPanel old = overlayView;
        // Skipped when there is no panel, the service is destroyed, or the overlay permission has
        // been revoked.
        if (old == null || destroyed || !Settings.canDrawOverlays(this)) return;

        // Read before the swap so the new panel can be put back into the same minimized state.
        boolean wasMinimized = old.minimized;
        OverlayPanel fresh = null;
        try {
            // The new panel is shown before the old one is removed, so a panel stays visible
            // throughout.
            fresh = new OverlayPanel(this);
            fresh.show();
        } catch (Throwable t) {
            Log.w(TAG, "overlay re-theme failed: " + t.getMessage());
            try {
                // fresh is null if the constructor threw; otherwise the half-built window is
                // removed.
                if (fresh != null) fresh.remove();
            } catch (Throwable ignored) {
            }
            return;
        }
        // panelNightMode stays at the old value, so the next change to the same mode still differs
        // from it and triggers the rebuild again.
        if (!fresh.isAttached()) return; // keep the working old panel

        // fresh is in place: retire the old one.
        try {
            old.remove();
        } catch (Throwable ignored) {
        }
        overlayView = fresh;
        // The mode is recorded only after the swap succeeds.
        panelNightMode = newNightMode;

        if (wasMinimized) {
            try {
                fresh.minimizeIfExpanded();
            } catch (Throwable ignored) {
            }
        }
    }

    // -----------------------------------------------------------------
    //  Overlay lifecycle
    // -----------------------------------------------------------------

    private boolean attachOverlay() {
        // Safe to call again: a panel this instance already owns counts as success.
        if (overlayView != null) return true;
        if (destroyed) return false;
        if (!Settings.canDrawOverlays(this)) return false;

        // Przejmij ewentualny pozostawiony panel zamiast tworzyć drugi.
        OverlayPanel candidate = sLeftover;
        // The static field is cleared before use, so updateOverlay, collapsePanel and
        // removeLeftover stop touching a panel once it is taken over.
        sLeftover = null;

        OverlayPanel show = null;
        // Only a leftover that is still attached is adopted; its size and clips are refreshed, and
        // an error there does not stop the takeover.
        if (candidate != null && candidate.isAttached()) {
            show = candidate;
            overlayView = show;
            try {
                show.onScreenSizeChanged();
                show.loadClips();
            } catch (Throwable ignored) {
            }
        } else {
            // A detached leftover is removed, best effort, before a new panel is built.
            if (candidate != null) {
                try {
                    candidate.remove();
                } catch (Throwable ignored) {
                }
            }
            try {
                show = new OverlayPanel(this);
                show.show();
            } catch (Throwable t) {
                Log.w(TAG, "overlay show failed: " + t.getMessage());
                try {
                    if (show != null) show.remove();
                } catch (Throwable ignored) {
                }
                return false;
            }
            // show returned but no window is attached, so overlayView stays null and the caller
            // stops the service.
            if (!show.isAttached()) {
                return false;
            }
            overlayView = show;
        }

        // Reached only on the two success paths.
        sAttached = true;
        // Records the panel's night mode as the baseline that applyConfigChange compares against.
        panelNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        // Does nothing if a listener is already registered.
        startCapture(this);
        // Okresowy watchdog (co 15 min).
        try {
            // KEEP leaves an existing schedule in place, so repeated attaches neither duplicate
            // nor restart it; stop cancels it by the same name.
            PeriodicWorkRequest watchdogRequest = new PeriodicWorkRequest.Builder(OverlayRecovery.Watchdog.class, 15L, TimeUnit.MINUTES).build();
            WorkManager.getInstance(getApplicationContext())
                    .enqueueUniquePeriodicWork("clipboard_plus_overlay_watchdog", ExistingPeriodicWorkPolicy.KEEP, watchdogRequest);
        } catch (Throwable ignored) {
        }
        return true;
    }

    private void showForRestore() {
        // Attaches only when neither this instance nor a leftover shows a panel and the overlay
        // setting is on.
        if (overlayView == null && !isOverlayShown() && AppState.getInstance().isOverlayEnabled()) {
            attachOverlay();
        }
    }

    /**
     * Removes only this instance's panel; the foreground state, the capture and sLeftover stay as
     * they are.
     */
    private void removeOverlayNow() {
        if (overlayView == null) return;
        try {
            overlayView.remove();
        } catch (Throwable ignored) {
        }
        overlayView = null;
        sAttached = false;
    }

    private static void removeLeftover(Context ctx) {
        OverlayPanel leftover = sLeftover;
        // Cleared before removal so the leftover is removed and reported closed only once.
        sLeftover = null;
        if (leftover == null) return;
        try {
            leftover.remove();
        } catch (Throwable ignored) {
        }
        sendOverlayClosed(ctx);
    }

    private static void sendOverlayClosed(Context ctx) {
        try {
            Intent ci = new Intent(ACTION_OVERLAY_CLOSED);
            // setPackage restricts delivery to this app's receivers.
            ci.setPackage(ctx.getPackageName());
            ctx.sendBroadcast(ci);
        } catch (Throwable ignored) {
        }
    }

    // -----------------------------------------------------------------
    // public API
    // -----------------------------------------------------------------

    public static void updateOverlay(Context ctx) {
        Intent i = new Intent(ACTION_UPDATE_OVERLAY);
        i.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(i);
        // A leftover has no service to receive the broadcast, so it is refreshed directly on the
        // main thread.
        OverlayPanel v = sLeftover;
        if (v != null) {
            // updateIfCurrent checks again when the task runs, because the leftover may have been
            // adopted or removed by then.
            new Handler(Looper.getMainLooper()).post(() -> updateIfCurrent(v));
        }
    }

    public static void startIfEnabled(Context ctx) {
        if (ctx == null) return;
        Context app = ctx.getApplicationContext();
        try {
            // Starts only when OverlayRestorer allows it and no instance is in the foreground; any
            // exception is swallowed.
            if (OverlayRestorer.canRestoreOverlay(app) && !sForeground) {
                requestStart(app);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns false rather than throwing when startForegroundService throws, with the reason
     * logged.
     */
    public static boolean requestStart(Context ctx) {
        try {
            ctx.startForegroundService(new Intent(ctx, OverlayService.class));
            return true;
        } catch (Throwable t) {
            Log.w(TAG, "startForegroundService refused: " + t.getMessage());
            return false;
        }
    }

    /**
     * {@code true} gdy usługa działa na pierwszym planie.
     */
    public static boolean isForeground() {
        return sForeground;
    }

    /** True while an overlay panel is attached. */
    public static boolean isOverlayShown() {
        OverlayPanel leftover = sLeftover;
        // Counts both a panel owned by a live instance and a leftover that is still attached.
        return sAttached || (leftover != null && leftover.isAttached());
    }

    public static void stop(Context ctx) {
        Context app = ctx.getApplicationContext();
        try {
            // Turned off first, so the onDestroy triggered by stopService sees the overlay
            // disabled, removes the panel and does not keep it as a leftover.
            AppState.getInstance().setOverlayEnabled(false);
        } catch (Throwable ignored) {
        }
        try {
            WorkManager.getInstance(app.getApplicationContext()).cancelUniqueWork("clipboard_plus_overlay_watchdog");
        } catch (Throwable ignored) {
        }
        OverlayServiceConnection conn = sRestoreConn;
        // A bound instance may stay alive after stopService, so its panel is removed right away.
        if (conn != null && conn.service != null) conn.service.removeOverlayNow();
        try {
            app.stopService(new Intent(app, OverlayService.class));
        } catch (Throwable ignored) {
        }
        removeLeftover(app);
        stopCapture();
    }

    /**
     * Obsłuż zmianę schowka (z ograniczeniem częstotliwości do jednej na 150 ms).
     */
    static void handleClipChanged(Context ctx) {
        try {
            if (!AppState.getInstance().isTextAutoSave()) return;
            long now = System.currentTimeMillis();
            // Throttle example: changes at 1000 and 1100 ms keep only the first, and one at 1200
            // ms is handled; the timestamp is set before the clip is checked, so a change with no
            // usable clip still starts the window.
            if (now - sLastHandledClipChangeMs < 150) return;
            sLastHandledClipChangeMs = now;
            ClipboardManager clipboard = sClipboardManager;
            if (clipboard == null || !clipboard.hasPrimaryClip()) return;
            ClipData clip = clipboard.getPrimaryClip();
            if (clip == null || clip.getItemCount() == 0) return;
            // Any exception from reading or handing off the clip is swallowed.
            MainActivity.consumeClipDataAsync(ctx, clip, -1, "listen");
        } catch (Throwable ignored) {
        }
    }

    private static void startCapture(Context ctx) {
        // A single static listener serves all instances; it is removed only by stopCapture.
        if (sClipChangedListener != null) return;
        Context app = ctx.getApplicationContext();
        try {
            ClipboardManager clipboard =
                    (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null) return;
            ClipboardManager.OnPrimaryClipChangedListener listener =
                    () -> handleClipChanged(app);
            clipboard.addPrimaryClipChangedListener(listener);
            sClipboardManager = clipboard;
            sClipChangedListener = listener;
        } catch (Throwable ignored) {
        }
    }

    private static void stopCapture() {
        try {
            if (sClipboardManager != null && sClipChangedListener != null) {
                sClipboardManager.removePrimaryClipChangedListener(sClipChangedListener);
            }
        } catch (Throwable ignored) {
        }
        // Fields are cleared even if removal threw, so a later startCapture registers afresh.
        sClipChangedListener = null;
        sClipboardManager = null;
    }

    /**
     * Zwiń panel nakładki.
     */
    public static void collapsePanel(Context ctx) {
        Intent i = new Intent(ACTION_COLLAPSE_PANEL);
        i.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(i);
        // Same pattern as updateOverlay: a leftover panel is minimized directly.
        OverlayPanel v = sLeftover;
        if (v != null) {
            new Handler(Looper.getMainLooper()).post(() -> collapsePanelIfCurrent(v));
        }
    }

    static void updateIfCurrent(OverlayPanel view) {
        // Skipped when the leftover has since been replaced or taken over, or when it is no longer
        // attached.
        if (sLeftover == view && view.isAttached()) {
            view.loadClips();
        }
    }

    static void collapsePanelIfCurrent(OverlayPanel view) {
        if (sLeftover == view && view.isAttached()) {
            view.minimizeIfExpanded();
        }
    }

    public static OverlayPanel getOverlayView(OverlayService service) {
        return service.overlayView;
    }

    public static void restoreOverlay(OverlayService service) {
        // Runs on the given instance; nothing is attached if a panel is already shown anywhere or
        // the overlay is disabled.
        service.showForRestore();
    }

    public static boolean bindForRestore(Context ctx) {
        // An existing binding is reused, so there is never more than one restore connection.
        if (sRestoreConn != null) return true;
        OverlayServiceConnection conn = new OverlayServiceConnection();
        boolean ok = false;
        try {
            Intent bindIntent = new Intent(ctx, OverlayService.class).setAction(ACTION_RESTORE);
            // BIND_AUTO_CREATE creates the service if it is not running; the restore action makes
            // onBind return a binder.
            ok = ctx.bindService(bindIntent, conn, Context.BIND_AUTO_CREATE);
        } catch (Throwable t) {
            Log.w(TAG, "bindForRestore failed: " + t.getMessage());
        }
        // Android can keep the connection registered even when bindService returns false, so it is
        // unbound here.
        if (!ok) {
            try {
                ctx.unbindService(conn);
            } catch (Throwable ignored) {
            }
            return false;
        }
        sRestoreConn = conn;
        return true;
    }

    public static void releaseRestoreBinding(Context ctx, boolean serviceStealingUi) {
        OverlayServiceConnection conn = sRestoreConn;
        if (conn == null) return;
        // Cleared before unbinding, so a second call returns at once.
        sRestoreConn = null;
        // When the service never reached the foreground, the flag makes an onDestroy caused by
        // this unbind keep the panel as the leftover.
        if (serviceStealingUi && conn.service != null && !sForeground) {
            conn.service.removeOverlayOnDestroy = false;
        }
        try {
            ctx.unbindService(conn);
        } catch (Throwable t) {
            Log.w(TAG, "releaseRestoreBinding failed: " + t.getMessage());
        }
    }

    // -----------------------------------------------------------------
    // Pierwszy plan
    // -----------------------------------------------------------------
    private void recordForegroundSuccess() {
        sForeground = true;
        // Restores removal on destroy, undoing any earlier false from a failed start or from
        // releaseRestoreBinding.
        removeOverlayOnDestroy = true;
    }

    private void schedulePromotion(int attempt) {
        // Attempts 0, 1 and 2 wait 300, 1000 and 3000 ms; attempt 3 stops the service, about 4.3 s
        // of waiting after the first failure.
        if (attempt >= PROMOTE_RETRY_DELAYS_MS.length) {
            // Wyczerpano próby: zatrzymaj usługę, ale zostaw nakładkę.
            removeOverlayOnDestroy = false;
            stopSelf();
            return;
        }
        mainHandler.postDelayed(() -> retryPromotion(attempt), PROMOTE_RETRY_DELAYS_MS[attempt]);
    }

    void retryPromotion(int attempt) {
        // Abandoned if promotion already succeeded or the panel is gone.
        if (sForeground || overlayView == null) return;
        if (!promoteToForeground()) schedulePromotion(attempt + 1);
    }

    private boolean promoteToForeground() {
        // An instance already in the foreground skips building a new notification.
        if (sForeground) return true;
        Notification notification;
        try {
            notification = createNotificationSafe();
        } catch (Throwable t) {
            // The fallback has no tap action and fewer things that can fail while being built.
            notification = createMinimalFallbackNotification();
        }
        try {
            startForeground(NOTIFICATION_ID, notification);
        } catch (Throwable t) {
            Log.w(TAG, "startForeground blocked: " + t.getMessage());
            // Callers choose between stopping and retrying.
            return false;
        }
        recordForegroundSuccess();
        return true;
    }

    // -----------------------------------------------------------------
    // Declarative
    // -----------------------------------------------------------------
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // The channel must exist before startForeground posts a notification on it.
            createNotificationChannel();
        } catch (Throwable ignored) {
        }

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_UPDATE_OPACITY);
            filter.addAction(ACTION_UPDATE_SCALE);
            filter.addAction(ACTION_UPDATE_WIDTH);
            filter.addAction(ACTION_UPDATE_BUBBLE_SIZE);
            filter.addAction(ACTION_UPDATE_OVERLAY);
            // These two actions are listed only as literal strings and also reach
            // settingsReceiver.
            filter.addAction("com.obdezo.clipboard.SYNC_APPLIED");
            filter.addAction("com.obdezo.clipboard.ACTION_PRO_UPGRADED");
            filter.addAction(ACTION_COLLAPSE_PANEL);
            ReceiverRegistry.register(this, settingsReceiver, filter);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Blocks any later attachOverlay or recreateForNightMode on this instance.
        destroyed = true;
        sForeground = false;

        try {
            mainHandler.removeCallbacksAndMessages(null); // anuluj zaplanowane ponowienia
        } catch (Throwable ignored) {
        }
        try {
            unregisterReceiver(settingsReceiver);
        } catch (Throwable ignored) {
        }

        // The panel is kept only when removal on destroy is off, the panel exists and is attached,
        // and the overlay is enabled; for example, after all promotion retries fail with the
        // overlay on.
        final boolean removeNow = removeOverlayOnDestroy
                || overlayView == null
                || !overlayView.isAttached()
                || !AppState.getInstance().isOverlayEnabled();
        OverlayPanel view = overlayView;
        overlayView = null;
        // Cleared even when the panel is kept; isOverlayShown still reports it through sLeftover.
        sAttached = false;

        if (!removeNow) {
            // Zostaw panel widoczny; przejmie go następna instancja usługi.
            sLeftover = view;
            // The clipboard capture stays registered, so auto-save goes on while the leftover is
            // shown.
            return;
        }

        if (view != null) {
            try {
                view.remove();
            } catch (Throwable ignored) {
            }
        }
        try {
            // Usuń powiadomienie i zejdź z pierwszego planu.
            stopForeground(true);
        } catch (Throwable ignored) {
        }
        // If another panel is still shown, the capture is kept and no closed broadcast is sent.
        if (isOverlayShown()) return;
        stopCapture();
        sendOverlayClosed(this);
    }

    // -----------------------------------------------------------------
    // Notification
    // -----------------------------------------------------------------
    private void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "Clipboard+ Service",
                NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("Keeps Clipboard+ overlay running");
        channel.setShowBadge(false);

        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) manager.createNotificationChannel(channel);
    }

    private Notification createNotificationSafe() {
        Intent openIntent = new Intent(this, MainActivity.class);
        openIntent.setAction("OPEN_MAIN_FROM_NOTIF");
        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity instead of stacking a new
        // one.
        openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi = PendingIntent.getActivity(this, 0, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Clipboard+")
                .setContentText("Clipboard+ overlay is running")
                .setSmallIcon(R.drawable.ic_clipping)
                .setContentIntent(pi)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }

    private Notification createMinimalFallbackNotification() {
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Clipboard+")
                .setContentText("Service running")
                .setSmallIcon(R.drawable.ic_clipping)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }
}
