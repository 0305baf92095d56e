package com.obdezo.clipboard;

import android.content.ClipboardManager;
import android.content.Context;

/** Forwards primary-clip changes to OverlayService. */
public final class ClipboardChangeListener implements ClipboardManager.OnPrimaryClipChangedListener {

    public final Context context;

    public ClipboardChangeListener(Context context) {
        this.context = context;
    }

    /**
     * Runs on every primary clip change and passes the stored context to OverlayService.
     */
    @Override public final void onPrimaryClipChanged() {
        OverlayService.handleClipChanged(context);
    }
}
