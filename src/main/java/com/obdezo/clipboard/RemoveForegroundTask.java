package com.obdezo.clipboard;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Mode 0 and 1 clear the view's foreground (1 ignores errors); any other mode shows the soft keyboard for the view. */
public final class RemoveForegroundTask implements Runnable {
    public final int mode;
    public final View view;

    public RemoveForegroundTask(View view, int mode) { this.mode = mode; this.view = view; }

    /**
     * Mode 0 lets any exception from setForeground propagate to the caller; mode 1 swallows it.
     */
    @Override public final void run() {
        switch (mode) {
            case 0: view.setForeground(null); break;
            case 1: try { view.setForeground(null); } catch (Throwable ignored) {} break;
            // Flag 1 is InputMethodManager.SHOW_IMPLICIT, so the keyboard is requested implicitly
            // rather than forced.
            default: view.getContext().getSystemService(InputMethodManager.class).showSoftInput(view, 1); break;
        }
    }
}
