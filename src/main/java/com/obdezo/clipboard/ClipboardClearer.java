/*
 * Runnable that empties the system clipboard. Every mode does the same: it tries clearPrimaryClip,
 * and if that throws, it replaces the primary clip with an empty plain-text clip.
 */
package com.obdezo.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;

public final class ClipboardClearer implements Runnable {
    public final int mode;
    public final ClipboardManager clipboardManager;

    public ClipboardClearer(ClipboardManager mgr, int mode) {
        this.mode = mode;
        this.clipboardManager = mgr;
    }

    @Override
    public final void run() {
        ClipboardManager mgr = this.clipboardManager;
        switch (this.mode) {
            case 0:
                try {
                    // clearPrimaryClip exists only from API 28, so older devices throw here (a
                    // NoSuchMethodError, which Throwable catches) and take the fallback.
                    mgr.clearPrimaryClip();
                } catch (Throwable t) {
                    // Fall back to overwriting with an empty clip if clearing fails.
                    mgr.setPrimaryClip(ClipData.newPlainText("", ""));
                }
                return;
            default:
                try {
                    mgr.clearPrimaryClip();
                } catch (Throwable t) {
                    mgr.setPrimaryClip(ClipData.newPlainText("", ""));
                }
        }
    }
}
