/*
 * Runnable that ends selection mode in the clippings list and then shows a short toast on the main
 * activity, choosing one of two messages by mode: 0 or any other value.
 */
package com.obdezo.clipboard;

import android.widget.Toast;

public final class ToastRunnable implements Runnable {
    public final int mode;
    public final ClippingsFragment fragment;
    public final MainActivity activity;

    public ToastRunnable(ClippingsFragment fragment, MainActivity activity, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void run() {
        ClippingsFragment fragment = this.fragment;
        switch (this.mode) {
            case 0:
                // Selection mode ends before the toast in both branches, and the toast uses the
                // stored activity, not the fragment, as its context.
                fragment.exitSelectionMode(true);
                Toast.makeText(this.activity, 2131821172, Toast.LENGTH_SHORT).show();
                return;
            default:
                fragment.exitSelectionMode(true);
                Toast.makeText(this.activity, 2131821181, Toast.LENGTH_SHORT).show();
        }
    }
}
