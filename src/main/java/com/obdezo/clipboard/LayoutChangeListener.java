/*
 * Handles layout changes by mode. Modes 0 to 2 cast the target to OverlayPanel, and any other mode
 * casts it to CarouselLayoutManager. Each branch acts only when the dimension it watches has
 * changed, so a re-layout at the same size does nothing.
 */
package com.obdezo.clipboard;

import android.view.View;

import com.google.android.material.carousel.CarouselLayoutManager;

import app.clipboard.TaskRunnable;

/**
 * Reacts to layout size changes of panel views, or re-posts a carousel
 * update when its bounds change.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int mode;
    public final Object target;

    public LayoutChangeListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }
    @Override public final void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int mode = this.mode;
        if (mode == 0) {
            OverlayPanel panel = (OverlayPanel) this.target;
            // Only a width change matters here. For example, a width going from 300 to 320 calls
            // updateHintVisibility, while a change in height alone does not.
            if (right - left != oldRight - oldLeft) panel.updateHintVisibility();
        } else if (mode == 1) {
            OverlayPanel panel = (OverlayPanel) this.target;
            if (bottom - top != oldBottom - oldTop) panel.updateUpsellBar();
        } else if (mode == 2) {
            OverlayPanel panel = (OverlayPanel) this.target;
            int newH = bottom - top;
            int oldH = oldBottom - oldTop;
            // Only touch the adapter when the list slot actually resized.
            if (newH != oldH && oldH != 0 && panel.clipAdapter != null && !panel.deferUpdates) {
                panel.clipList.post(new OverlayTask(panel, 13));
            }
        } else {
            // Any edge moving counts, so a view shifted without being resized still re-posts the
            // carousel task.
            if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                v.post(new TaskRunnable(4, ((CarouselLayoutManager) target)));
            }
        }
    }
}
