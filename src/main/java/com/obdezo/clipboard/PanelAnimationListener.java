package com.obdezo.clipboard;

import android.animation.ValueAnimator;
import android.view.WindowManager;

/**
 * Moves the panel window from (startX, startY) to (endX, endY) as the
 * animation runs; cancels the animation once the panel is detached.
 */
public final class PanelAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final OverlayPanel panel;
    public final int startX, endX, startY, endY;
    public PanelAnimationListener(OverlayPanel panel, int startX, int endX,
                   int startY, int endY) {
        this.panel = panel;
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
    }

    @Override public final void onAnimationUpdate(ValueAnimator animation) {
        // Cancels instead of updating once the panel view is gone or detached, so no layout is
        // applied to a removed window.
        if (panel.panelView == null || panel.panelView.getWindowToken() == null) {
            animation.cancel(); return;
        }
        float t = (float) animation.getAnimatedValue();
        WindowManager.LayoutParams lp = panel.layoutParams();
        // Linear blend: start 100, end 300 and t 0.25 give 150.
        lp.x = Math.round(startX + (endX - startX) * t);
        lp.y = Math.round(startY + (endY - startY) * t);
        panel.updateLayout(lp);
    }
}
