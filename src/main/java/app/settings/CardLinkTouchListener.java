/*
 * Turns taps and long presses on clickable spans of a TextView into link clicks or a long click on
 * the card. A down over a span stores it in pressedSpan and posts longPressTask (ViewTaskRunnable
 * kind 0) on the main handler after the long-press timeout. If the task runs, it sets
 * longPressFired and long-clicks the card. On up, the task is removed and the span is clicked only
 * if no long press fired. pressedSpan carries state from down to up, move or cancel.
 */
package app.settings;

import app.events.TaskWrapper;

import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.obdezo.clipboard.ClipListAdapter;
import com.google.android.material.card.MaterialCardView;

public final class CardLinkTouchListener implements View.OnTouchListener {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final TaskWrapper owner;
    public final com.google.android.material.card.MaterialCardView card;
    /**
     * Kind 0 casts its target to this listener, so this must be passed.
     */
    public final ViewTaskRunnable longPressTask = new ViewTaskRunnable(0, this);
    public ClickableSpan pressedSpan;
    public boolean longPressFired;

    public CardLinkTouchListener(com.google.android.material.card.MaterialCardView card, TaskWrapper clipboardManager) {
        this.card = card;
        this.owner = clipboardManager;
    }

    public static ClickableSpan findClickableSpan(TextView textView, MotionEvent motionEvent) {
        if (!(textView.getText() instanceof Spanned)) {
            return null;
        }
        android.text.Layout layout = textView.getLayout();
        if (layout == null) {
            return null;
        }
        // Moves the touch point into layout coordinates by removing padding and adding scroll,
        // e.g. x 50, total left padding 16, scrollX 0 gives 34.
        int iX = (int) motionEvent.getX();
        int totalPaddingLeft = iX - textView.getTotalPaddingLeft();
        int scrollX = totalPaddingLeft + textView.getScrollX();
        int iY2 = ((int) motionEvent.getY()) - textView.getTotalPaddingTop();
        int scrollY = iY2 + textView.getScrollY();
        if (scrollY < 0 || scrollY > layout.getHeight()) {
            return null;
        }
        int lineForVertical = layout.getLineForVertical(scrollY);
        float f = scrollX;
        // Without this check, a touch past a line's text would map to the line's end offset and
        // could hit a span there.
        if (f < layout.getLineLeft(lineForVertical) || f > layout.getLineRight(lineForVertical)) {
            return null;
        }
        int offsetForHorizontal = layout.getOffsetForHorizontal(lineForVertical, f);
        ClickableSpan[] clickableSpanArr = ((Spanned) textView.getText()).getSpans(offsetForHorizontal, offsetForHorizontal, ClickableSpan.class);
        if (clickableSpanArr.length > 0) {
            return clickableSpanArr[0];
        }
        return null;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        TextView textView = (TextView) view;
        int actionMasked = motionEvent.getActionMasked();
        // Masked actions 0, 1 and 3 are down, up and cancel; others such as move are consumed only
        // while a span is pressed.
        if (actionMasked != 0) {
            if (actionMasked != 1) {
                if (actionMasked != 3) return this.pressedSpan != null;
                if (this.pressedSpan == null) return false;
                this.handler.removeCallbacks(this.longPressTask);
                this.pressedSpan = null;
                return true;
            }
            if (this.pressedSpan == null) return false;
            this.handler.removeCallbacks(this.longPressTask);
            if (!this.longPressFired) {
                ClickableSpan tmpPressedSpan = findClickableSpan(textView, motionEvent);
                // Compares by reference, so releasing over another span or none clicks nothing.
                if (tmpPressedSpan == this.pressedSpan) {
                    this.pressedSpan.onClick(textView);
                }
            }
            this.pressedSpan = null;
            return true;
        }
        // owner.target must be a ClipListAdapter; in its selection mode no span is taken and the
        // touch is left to the view.
        this.pressedSpan = ((ClipListAdapter) this.owner.target).selectionMode
                ? null
                : findClickableSpan(textView, motionEvent);
        if (this.pressedSpan != null) {
            // Clears the flag from a previous gesture so it cannot block this tap's click.
            this.longPressFired = false;
            this.handler.postDelayed(this.longPressTask, ViewConfiguration.getLongPressTimeout());
            return true;
        }
        return false;
    }
}
