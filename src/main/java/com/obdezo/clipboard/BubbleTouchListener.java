package com.obdezo.clipboard;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * Drags the minimized panel's bubble. A press that never moves past the touch slop is left to the
 * bubble's click listener, which expands the panel. A drag moves the window with the finger and,
 * on release, snaps the bubble to the nearest edge, which also saves its position.
 */
public final class BubbleTouchListener implements View.OnTouchListener {
    public final OverlayPanel panel;
    public final int touchSlop;

    public BubbleTouchListener(OverlayPanel panel) {
        this.panel = panel;
        this.touchSlop = ViewConfiguration.get(panel.appContext).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!panel.minimized) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                WindowManager.LayoutParams lp = panel.layoutParams();
                if (lp == null) return false;
                panel.dragOriginX = lp.x;
                panel.dragOriginY = lp.y;
                panel.touchDownRawX = event.getRawX();
                panel.touchDownRawY = event.getRawY();
                panel.dragging = false;
                // Not consumed, so the bubble still sees the press and can report a click.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - panel.touchDownRawX;
                float dy = event.getRawY() - panel.touchDownRawY;
                if (!panel.dragging) {
                    if (Math.hypot(dx, dy) <= touchSlop) return false;
                    panel.dragging = true;
                    // The press has become a drag: no click or long press follows it.
                    v.cancelLongPress();
                    v.setPressed(false);
                    panel.cancelPositionAnimation();
                    panel.dockSide = -1;
                    panel.resetBubbleTranslation(false);
                }
                WindowManager.LayoutParams lp = panel.layoutParams();
                lp.x = (int) (panel.dragOriginX + dx);
                lp.y = (int) (panel.dragOriginY + dy);
                panel.updateLayout(lp);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!panel.dragging) return false;
                panel.dragging = false;
                panel.snapBubbleToEdge(event.getActionMasked() == MotionEvent.ACTION_UP);
                return true;
            default:
                return false;
        }
    }
}
