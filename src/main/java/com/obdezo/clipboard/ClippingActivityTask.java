package com.obdezo.clipboard;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Deferred UI task for {@link ClippingActivity}: show the soft keyboard for
 * the editor, or load the ad banner.
 */
public final class ClippingActivityTask implements Runnable {
    public final ClippingActivity activity;
    public final int mode;

    public ClippingActivityTask(ClippingActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // Mode 0 shows the keyboard. Every other mode loads the ad banner.
        switch (mode) {
        case 0:
            break;
        default:
            activity.loadAdView();
            return;
        }
        // Mode 0: show the keyboard once the editor is attached and the window has focus.
        if (activity.mode != ClipMode.EDIT && activity.mode != ClipMode.ADD) return;
        View ce = activity.contentEdit;
        if (ce == null) return;
        if (!ce.isAttachedToWindow()) return;
        if (!activity.hasWindowFocus()) return;
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is requested before the scroll checks, so it still shows when pendingTask
        // is not posted.
        if (imm != null) imm.showSoftInput(activity.contentEdit, InputMethodManager.SHOW_IMPLICIT);
        View sv = activity.scrollView;
        if (sv == null || !sv.isAttachedToWindow()) return;
        if (!ClippingActivity.isDescendantOf(activity.scrollView, activity.contentEdit)) return;
        // pendingTask is posted only when isDescendantOf(scrollView, contentEdit) holds and the
        // scroll view is attached.
        activity.contentEdit.post(activity.pendingTask);
    }
}
