/*
 * Watches other apps for copy or cut actions and, after a 300 ms debounce, reads the primary clip
 * and hands it to MainActivity.consumeClipDataAsync. A copy is detected from a click whose
 * description or first text matches the Copy or Cut label, or from a system UI toast notification.
 * When isXiaomi is true, window events from an app that recently showed a copy menu also count.
 * checkPrimaryClip skips clips marked sensitive or marked as coming from this app; on the
 * window-event path it also skips a clip whose timestamp matches the last one read. The static
 * instance follows the live connection.
 */
package com.obdezo.clipboard;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.util.List;

import app.settings.AppState;
import app.events.BackgroundTask;

public class AutoSaveService extends AccessibilityService {
    public static AutoSaveService instance;
    /**
     * Read and reset to 0 on each connect. A nonzero value within ten minutes of elapsedRealtime
     * posts an AutoSaveTask after 400 ms.
     */
    public static long lastUnbindTime = 0;
    /**
     * Description timestamp of the last clip read, compared on the window-event path to skip an
     * unchanged clipboard.
     */
    public long lastClipTimestamp = 0;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One shared task instance, so removeCallbacks can cancel a pending check before a new one is
     * posted.
     */
    public final AutoSaveTask clipCheckTask = new AutoSaveTask(this, 1);
    /**
     * Package and uptimeMillis time at which a copy or cut menu was last seen, used by
     * isCopyFromTrackedApp.
     */
    public String sourcePackage;
    public long sourceTimeMillis;
    public static final boolean isXiaomi = "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    /**
     * Set only when a window event queues a check with none pending; it makes checkPrimaryClip
     * compare timestamps first.
     */
    public boolean pendingCopyEvent;
    /**
     * These defaults are replaced by the system's localized strings in onServiceConnected.
     */
    public String copyLabel = "Copy", cutLabel = "Cut";
    public FocusTriggerView overlayView;
    /**
     * Splits the colon-separated list of enabled services and returns true if any entry unflattens
     * to this class's component.
     */
    public static boolean isServiceEnabled(Context context) {
        String flat = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(flat)) return false;
        ComponentName cn = new ComponentName(context, AutoSaveService.class);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(flat);
        for (String name : splitter) {
            if (cn.equals(ComponentName.unflattenFromString(name))) return true;
        }
        return false;
    }
    @Override
    public final void onServiceConnected() {
        instance = this;
        try {
            android.content.res.Resources sys = Resources.getSystem();
            copyLabel = sys.getString(android.R.string.copy);
            cutLabel = sys.getString(android.R.string.cut);
        } catch (Throwable ignored) {}
        // Xiaomi 기기에서는 창 상태/내용 변경 이벤트를 추가로 수신한다.
        if (isXiaomi) {
            try {
                android.accessibilityservice.AccessibilityServiceInfo info = getServiceInfo();
                if (info != null) {
                    // Adds window content and state change events to the service configuration so
                    // that isCopyFromTrackedApp receives them.
                    info.eventTypes |= android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED | android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
                    setServiceInfo(info);
                }
            } catch (Throwable ignored) {}
        }
        long prevUnbindTick = lastUnbindTime;
        lastUnbindTime = 0;
        // For example, an unbind three minutes earlier gives 180000 ms, which is within 600000, so
        // the delayed task is posted.
        if (prevUnbindTick != 0 && (SystemClock.elapsedRealtime() - prevUnbindTick) <= 10 * 60_000L && AppState.getInstance().isA11yAutoSave()) {
            mainHandler.postDelayed(new AutoSaveTask(this, 0), 400);
        }
        if (AppState.getInstance().isA11yAutoSave() && ClipboardUtils.markTelemetryOnce(this, "autosave_enabled", null)) {
            ClipboardUtils.trackAutoSave("enabled");
        }
        NotificationHelper.updateVisibility(this);
        try { OverlayService.updateOverlay(this); } catch (Throwable ignored) {}
        try { ClipboardWidgetProvider.updateWidget(this); } catch (Throwable ignored) {}
    }
    @Override
    public final boolean onUnbind(Intent intent) {
        if (instance == this) instance = null;
        // Clears pending clip checks so that none run after the service is unbound.
        mainHandler.removeCallbacksAndMessages(null);
        removeOverlay();
        Context app = getApplicationContext();
        // Posted on a new main-thread Handler because mainHandler was just cleared; it uses the
        // application context rather than the service.
        new Handler(Looper.getMainLooper()).postDelayed(new BackgroundTask(app, 5), 500);
        return super.onUnbind(intent);
    }
    @Override public final void onInterrupt() {}
    @Override
    public final void onDestroy() { if (instance == this) instance = null; mainHandler.removeCallbacksAndMessages(null); removeOverlay(); super.onDestroy(); }
    @Override
    public final void onAccessibilityEvent(AccessibilityEvent event) {
        try {
            if (event == null || !AppState.getInstance().isA11yAutoSave()) return;
            boolean clipEvent = isClipboardEvent(event);
            final AutoSaveTask check = clipCheckTask;
            final Handler handler = mainHandler;
            if (clipEvent) {
                // A direct copy signal clears the flag, so the check reads the clip without the
                // timestamp comparison.
                pendingCopyEvent = false;
                handler.removeCallbacks(check);      // 직전 pending 취소 — 빠른 연쇄 복사 디바운스
                handler.postDelayed(check, 300);
            } else if (isXiaomi && isCopyFromTrackedApp(event)) {
                // Xiaomi: 복사 메뉴가 보였던 앱의 후속 창 이벤트로 클립보드를 확인
                if (!handler.hasCallbacks(check)) pendingCopyEvent = true;
                handler.removeCallbacks(check);
                handler.postDelayed(check, 300);
            }
        } catch (Throwable th) {}
    }
    /**
     * Ignores events from this app. A click matches when its description, or else its first text,
     * is a copy or cut label. A notification change matches only from com.android.systemui with a
     * class name ending in "Toast". Every other event type returns false.
     */
    public final boolean isClipboardEvent(AccessibilityEvent event) {
        CharSequence pkg = event.getPackageName();
        if (pkg != null && TextUtils.equals(pkg, getPackageName())) return false;
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_VIEW_CLICKED:
                if (isCopyOrCutText(event.getContentDescription())) break;
                List<CharSequence> texts = event.getText();
                if (!isCopyOrCutText(texts == null || texts.isEmpty() ? null : texts.get(0))) return false;
                break;
            case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
                CharSequence cls = event.getClassName();
                if (pkg == null || !TextUtils.equals(pkg, "com.android.systemui") || cls == null || !cls.toString().endsWith("Toast"))
                    return false;
                break;
            default: return false;
        }
        return true;
    }
    public final boolean isCopyFromTrackedApp(AccessibilityEvent event) {
        CharSequence pkg = event.getPackageName();
        if (pkg == null || TextUtils.equals(pkg, getPackageName())) return false;
        final int type = event.getEventType();
        final long nowMs = android.os.SystemClock.uptimeMillis();
        // A window showing a copy or cut entry records the package and time but returns false, so
        // the menu appearing does not itself trigger a read.
        if (type == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            List<CharSequence> texts = event.getText();
            if (texts != null) {
                for (CharSequence line : texts) {
                    if (isCopyOrCutText(line)) {
                        sourcePackage = pkg.toString();
                        sourceTimeMillis = nowMs;
                        return false;
                    }
                }
            }
        }
        String tracked = sourcePackage;
        if (tracked == null) return false;
        // Tracking expires after 20 seconds. A match also needs the same package, a window event
        // type and at least 250 ms since the menu: a menu at 1000 and an event at 1100 gives 100,
        // which does not match.
        if (nowMs - sourceTimeMillis > 20_000) {
            sourcePackage = null;
            return false;
        }
        return TextUtils.equals(pkg, tracked)
                && (type == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
                        || type == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
                && (nowMs - sourceTimeMillis) >= 250;
    }
    public final boolean isCopyOrCutText(CharSequence text) {
        if (text == null) return false;
        // Trimmed and compared case-insensitively with both labels and the literal "Copy".
        String value = text.toString().trim();
        return value.equalsIgnoreCase(copyLabel)
            || value.equalsIgnoreCase(cutLabel)
            || value.equalsIgnoreCase("Copy");
    }
    public final void checkPrimaryClip() {
        try {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm == null) return;
            if (pendingCopyEvent) {
                ClipDescription meta = cm.getPrimaryClipDescription();
                if (meta == null) return;
                long timestamp = meta.getTimestamp();
                // A zero timestamp is never treated as a repeat.
                if (timestamp != 0 && timestamp == lastClipTimestamp) return;
                // Clears the tracked source, so one copy menu leads to at most one read that gets
                // this far.
                sourcePackage = null;
            }
            ClipData clip = cm.getPrimaryClip();
            if (clip == null || clip.getItemCount() == 0) return;
            ClipDescription description = clip.getDescription();
            // Recorded on every read, not only on the window-event path.
            if (description != null) lastClipTimestamp = description.getTimestamp();
            ClipDescription desc = clip.getDescription();
            if (desc != null) {
                BaseBundle extra = desc.getExtras();
                // Clips flagged with EXTRA_IS_SENSITIVE are never saved.
                if (extra != null && extra.getBoolean(ClipDescription.EXTRA_IS_SENSITIVE, false)) return;
            }
            // 이 앱이 직접 넣은 클립은 저장하지 않음
            boolean fromSelf = false;
            if (clip.getDescription() != null) {
                BaseBundle extra = clip.getDescription().getExtras();
                if (extra != null && extra.getBoolean("com.obdezo.clipboard.FROM_SELF", false)) fromSelf = true;
            }
            if (!fromSelf) MainActivity.consumeClipDataAsync(this, clip, -1, "auto");
        } catch (Throwable th) {}
    }
    /**
     * The field is cleared before removal, so calling it from both onUnbind and onDestroy removes
     * the view only once.
     */
    public final void removeOverlay() {
        FocusTriggerView view = overlayView;
        overlayView = null;
        if (view != null) {
            try {
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                if (wm != null) {
                    wm.removeView(view);
                }
            } catch (Throwable th) {
            }
        }
    }
}
