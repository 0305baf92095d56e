/*
 * A layout-change listener whose behaviour depends on kind, and target must have the type that
 * kind expects. For kind 1 it recomputes the horizontal offset and width of a SearchView's
 * drop-down from the width of the x view and the drop-down background's padding. Kinds other than
 * 0 and 1 store the changed view's on-screen x position and visible display frame in an
 * AnchorTracker.
 */
package app.search;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import popup.AnchorTracker;

import widget.LayoutDirections;

public final class DropDownWidthListener implements View.OnLayoutChangeListener {
    public final int kind;

    public final Object target;

    public DropDownWidthListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.kind) {
            case 0:
                throw null;
            case 1:
                SearchView searchView = (SearchView) this.target;
                View anchor = searchView.x;
                // A width of 0 or 1 means the view has not been laid out yet, so nothing is
                // changed until it has a real width.
                if (anchor.getWidth() > 1) {
                    Resources resources = searchView.getContext().getResources();
                    int paddingLeft = searchView.r.getPaddingLeft();
                    Rect rect = new Rect();
                    boolean isRtl = LayoutDirections.isRtl(searchView);
                    int dimensionPixelSize = 0;
                    // When O is set, the sum of two dimension resources widens the drop-down and
                    // moves it left; otherwise this extra is 0.
                    if (searchView.O) {
                        int dimensionPixelSize2 = resources.getDimensionPixelSize(2131099689);
                        dimensionPixelSize = resources.getDimensionPixelSize(2131099690) + dimensionPixelSize2;
                    }
                    searchView.p.getDropDownBackground().getPadding(rect);
                    // Example: left-to-right, paddingLeft 16, background padding 8 on each side,
                    // no extra: offset is 16 - 8 = 8, and width is 300 + 8 + 8 - 16 = 300 for a
                    // 300 px view. Right-to-left, the offset is -8.
                    searchView.p.setDropDownHorizontalOffset(isRtl ? -rect.left : paddingLeft - (rect.left + dimensionPixelSize));
                    searchView.p.setDropDownWidth((anchor.getWidth() + rect.left + rect.right + dimensionPixelSize) - paddingLeft);
                    break;
                }
                break;
            default:
                AnchorTracker tracker = (AnchorTracker) this.target;
                // getClass() throws NullPointerException at once when target is null.
                tracker.getClass();
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // Only the x coordinate is kept; the y value is dropped.
                tracker.anchorX = location[0];
                // The tracker's existing Rect is filled in place, so other code that holds this
                // Rect sees the new frame.
                view.getWindowVisibleDisplayFrame(tracker.visibleFrame);
                break;
        }
    }
}
