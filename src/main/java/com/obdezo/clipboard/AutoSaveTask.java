package com.obdezo.clipboard;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import app.drive.DispatchRunnable;
import app.settings.AppState;

/**
 * Clipboard check of AutoSaveService, chosen by mode. Mode 0 runs after a reconnect (posted from
 * onServiceConnected) and checks the clip at once if auto-save is still on. Mode 1 is the debounced
 * check after a copy event.
 */
public final class AutoSaveTask implements Runnable {
    public final AutoSaveService service;
    public final int mode;

    public AutoSaveTask(AutoSaveService service, int mode) {
        this.service = service;
        this.mode = mode;
    }

    @Override
    public final void run() {
        AutoSaveService service = this.service;
        if (mode == 0) {
            if (!AppState.getInstance().isA11yAutoSave()) return;
            // A pending debounced check would read the same clip again.
            service.mainHandler.removeCallbacks(service.clipCheckTask);
            service.pendingCopyEvent = false;
        }
        // Before Android 10 a background service may read the clipboard directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            service.checkPrimaryClip();
            return;
        }
        // Any overlay of an earlier check is taken down first.
        service.removeOverlay();
        // Shared by the focus callback and the fallback below, so the clip is read once.
        boolean[] handled = new boolean[1];
        DispatchRunnable readOnce = new DispatchRunnable(service, 18, handled);
        FocusTriggerView view = new FocusTriggerView(service, readOnce);
        // A 1x1 px focusable overlay window; touches outside it go on to the windows below and
        // it never takes the keyboard.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(1, 1,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.START;
        try {
            WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
            wm.addView(view, lp);
            service.overlayView = view;
        } catch (Throwable th) {
            // Without the overlay the clip is read directly, which works while this app has focus.
            readOnce.run();
            return;
        }
        // If focus never arrives, the check still runs once after 1 s and removes the overlay.
        service.mainHandler.postDelayed(readOnce, 1000);
    }
}
