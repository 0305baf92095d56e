/*
 * Handles touches on the overlay panel according to an action code. Code 0 watches for touches
 * outside the panel window and collapses it, and any other code turns drags into resizing of the
 * panel width and list height. Resizing measures from the raw screen point and sizes stored in the
 * panel on ACTION_DOWN, so MOVE events rely on an earlier DOWN. On UP or CANCEL, the width and
 * list height are saved in dp together with the window position.
 */
package com.obdezo.clipboard;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;

import app.settings.AppState;

public final class PanelTouchListener implements View.OnTouchListener {

    /**
     * 0 selects outside-touch handling, and any other value selects the resize-drag behaviour.
     */
    public final int action;
    public final OverlayPanel panel;

    public PanelTouchListener(OverlayPanel panel, int action) {
        this.action = action;
        this.panel = panel;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (action) {
            case 0: {
                // Touch listener to intercept events outside the panel
                if (event.getActionMasked() == MotionEvent.ACTION_OUTSIDE) {
                    if (panel.minimized) return true;
                    // Dismiss button visible? Just dismiss it.
                    if (panel.dismissButton != null && panel.dismissButton.getVisibility() == View.VISIBLE) {
                        panel.hideDismissButton();
                        return true;
                    }
                    // Outside touches are ignored while focus is requested, while search is open,
                    // or when panel_auto_collapse is off.
                    if (panel.minimized || panel.focusRequested) return true;
                    if (panel.isSearchVisible()) return true;
                    // Don't collapse if setting disabled
                    if (!((SharedPreferences) AppState.getInstance().store).getBoolean("panel_auto_collapse", true)) return true;
                    // Collapse to minimized state
                    panel.hideDismissButton();
                    panel.minimize();
                    OverlayPanel.saveMinimized(true);
                    return true;
                }
                return false;
            }
            default: {
                // On a minimized panel this returns false, so the touch passes on to other
                // handlers.
                if (panel.minimized) return false;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        panel.hideDismissButton();
                        // Start point: touchDownX holds raw X and touchDownY holds raw Y.
                        // resizeStartWidth holds the starting width and resizeStartHeight the
                        // starting list height.
                        panel.touchDownX = (int) event.getRawX();
                        panel.touchDownY = (int) event.getRawY();
                        android.view.WindowManager.LayoutParams dp =
                                panel.layoutParams();
                        // Prefers the window's explicit width. A non-positive width, such as the
                        // negative MATCH_PARENT or WRAP_CONTENT values, falls back to the card's
                        // measured width.
                        panel.resizeStartWidth = (dp != null && dp.width > 0) ? dp.width
                                : (panel.panelCard != null ? panel.panelCard.getWidth() : 0);
                        panel.resizeStartHeight = panel.clipList != null
                                ? panel.clipList.getHeight() : 0;
                        return true;
                    case MotionEvent.ACTION_MOVE: {
                        // Size follows the drag offset from the down point. For example, a start
                        // width of 600 and a drag 80 px to the right give 680; dragging upward
                        // shrinks the list height, which passes through snapListHeight before it
                        // is applied.
                        int newWidth = panel.resizeStartWidth + (int) (event.getRawX() - panel.touchDownX);
                        int newHeight = panel.resizeStartHeight + (int) (event.getRawY() - panel.touchDownY);
                        panel.setPanelWidth(newWidth);
                        panel.setListHeight(panel.snapListHeight(newHeight));
                        return true;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        try {
                            android.view.WindowManager.LayoutParams lps = panel.layoutParams();
                            // Persist the resized dimensions (in dp) and the panel position
                            try {
                                android.content.Context ctx = panel.appContext;
                                if (lps != null && lps.width > 0) {
                                    // Pixels are divided by density to store dp: 840 px at density
                                    // 2.625 saves 320. A non-positive density counts as 1.
                                    float d = ctx.getResources().getDisplayMetrics().density;
                                    ((SharedPreferences) AppState.getInstance().store)
                                            .edit()
                                            .putInt("overlay_width", Math.round(lps.width / (d <= 0 ? 1f : d)))
                                            .apply();
                                }
                                // The list height is saved only after the list has been laid out
                                // with a non-zero height.
                                if (panel.clipList != null
                                        && panel.clipList.getHeight() > 0) {
                                    float d = ctx.getResources().getDisplayMetrics().density;
                                    ((SharedPreferences) AppState.getInstance().store)
                                            .edit()
                                            .putInt("overlay_list_height",
                                                    Math.round(panel.clipList.getHeight()
                                                            / (d <= 0 ? 1f : d)))
                                            .apply();
                                }
                                android.view.WindowManager.LayoutParams pp =
                                        panel.layoutParams();
                                // The position comes from the window params. Any exception while
                                // saving, including null params here, is swallowed, and the event
                                // is still consumed.
                                OverlayPanel.savePosition(pp.x, pp.y);
                            } catch (Throwable t) { }
                        } catch (Throwable lpErr) {
                        }
                        return true;
                }
                return false;
            }
        }
    }
}
