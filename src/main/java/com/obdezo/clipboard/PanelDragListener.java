package com.obdezo.clipboard;

import android.view.View;

/**
 * Handles dragging the panel card while the panel is not minimized.
 * A tap hides the dismiss button when it is visible, otherwise minimizes the
 * panel unless the search field is visible. The position is saved when a
 * drag ends or is cancelled.
 */
public final class PanelDragListener implements View.OnTouchListener {
    public final OverlayPanel panel;
    public final int touchSlop;
    public PanelDragListener(OverlayPanel panel, int touchSlop) {
        this.panel = panel;
        this.touchSlop = touchSlop;
    }

    @Override public final boolean onTouch(View v, android.view.MotionEvent event) {
        // Returns false while minimized, so the touch is not consumed here.
        if (panel.minimized) return false;

        switch (event.getAction()) {
            case android.view.MotionEvent.ACTION_DOWN:
                // The window position at touch-down is the base; each move adds the offset to it.
                panel.dragOriginX = panel.layoutParams().x;
                panel.dragOriginY = panel.layoutParams().y;
                panel.touchDownRawX = event.getRawX();
                panel.touchDownRawY = event.getRawY();
                panel.dragging = false;
                return true;

            case android.view.MotionEvent.ACTION_MOVE: {
                // touchDownRaw is set only on ACTION_DOWN, so dx and dy are total offsets from the
                // press, not per-event deltas.
                float dx = event.getRawX() - panel.touchDownRawX;
                float dy = event.getRawY() - panel.touchDownRawY;
                // Ignore small movements until the drag has started.
                if (!panel.dragging && Math.hypot(dx, dy) <= touchSlop) {
                    return true;
                }
                panel.dragging = true;
                panel.hideDismissButton();
                android.view.WindowManager.LayoutParams lp = panel.layoutParams();
                lp.x = (int) (panel.dragOriginX + dx);
                lp.y = (int) (panel.dragOriginY + dy);
                // A missing card is clamped with a size of 0 by 0.
                int w = panel.panelCard != null ? panel.panelCard.getWidth() : 0;
                int h = panel.panelCard != null ? panel.panelCard.getHeight() : 0;
                panel.clampToScreen(lp, w, h);
                panel.updateLayout(lp);
                return true;
            }

            case android.view.MotionEvent.ACTION_UP:
                // Without a drag this is a tap: it either hides the dismiss button or minimizes
                // the panel, never both.
                if (!panel.dragging) {
                    // tap: hide close button if visible, otherwise minimize
                    if (panel.dismissButton != null
                            && panel.dismissButton.getVisibility() == View.VISIBLE) {
                        panel.hideDismissButton();
                    } else {
                        // Not while the search field is visible.
                        if (!panel.isSearchVisible()) {
                            panel.minimize();
                            // The minimized state is saved only on this tap path.
                            OverlayPanel.saveMinimized(true);
                        }
                    }
                } else {
                    // The position is saved only after a real drag, not after a tap.
                    android.view.WindowManager.LayoutParams lp = panel.layoutParams();
                    OverlayPanel.savePosition(lp.x, lp.y);
                }
                panel.dragging = false;
                return true;

            case android.view.MotionEvent.ACTION_CANCEL:
                if (panel.dragging) {
                    android.view.WindowManager.LayoutParams lpCancel = panel.layoutParams();
                    OverlayPanel.savePosition(lpCancel.x, lpCancel.y);
                }
                panel.dragging = false;
                return true;
        }
        // Other actions, such as extra pointers, are not consumed.
        return false;
    }

}
