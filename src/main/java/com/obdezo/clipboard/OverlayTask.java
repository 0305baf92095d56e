/*
 * Performs one deferred action on an OverlayPanel, chosen by the integer mode fixed at
 * construction. The modes cover collapsing or refreshing through OverlayService, snapping the
 * bubble to an edge, sizing the clip list, clamping and saving the panel position, refreshing the
 * adapter, focusing the search box with the keyboard, restoring a saved list height, and briefly
 * highlighting the first row. Each run reads the panel's fields as they are when it executes, not
 * when the task was created.
 */
package com.obdezo.clipboard;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

public final class OverlayTask implements Runnable
{
    public final int mode;
    public final OverlayPanel overlay;
    
    public OverlayTask(final OverlayPanel overlay, final int mode) {
        this.mode    = mode;
        this.overlay = overlay;
    }

    @Override
    public final void run() {

        switch(this.mode) {
            case 0:
                // Modes 0 and 1 pass this panel to OverlayService.
                OverlayService.collapsePanelIfCurrent(this.overlay);
                break;
            case 1:
                OverlayService.updateIfCurrent(this.overlay);
                break;
            case 2:

                // Mode 2 passes true; modes 3 and 7 both pass false and behave identically.
                this.overlay.snapBubbleToEdge(true);
                break;
            case 3:

                this.overlay.snapBubbleToEdge(false);
                break;
            case 4: {

                OverlayPanel panel = this.overlay;
                if(panel.clipList == null) {
                    return;
                }

                // height of the first five rows, falling back to 310dp
                int totalHeight = 0;
                int count = Math.min(5, panel.clipList.getChildCount());

                for(int i = 0; i < count; ++i) {
                    View child = panel.clipList.getChildAt(i);
                    if(child != null) {
                        totalHeight += child.getHeight();
                    }
                }

                // Children that are not measured yet report zero height, so if every counted row
                // is zero the 310dp fallback is used.
                if(totalHeight <= 0) {
                    totalHeight = panel.dp(310);
                }

                // Padding is added to the row sum; for example, five 60px rows with 8px top and
                // bottom padding give 316px.
                panel.setListHeight((panel.clipList.getPaddingTop() + totalHeight) + panel.clipList.getPaddingBottom());
                break;
            }
            case 5:

                this.overlay.updateUpsellBar();
                break;
            case 6: {

                OverlayPanel panel = this.overlay;
                // Mode 6 re-applies the layout only while minimized, and only if layout params
                // exist.
                if(panel.minimized) {
                    WindowManager.LayoutParams params = panel.layoutParams();
                    if(params != null) {
                        panel.updateLayout(params);
                    }
                }
                break;
            }
            case 7:

                this.overlay.snapBubbleToEdge(false);
                break;
            case 8: {

                OverlayPanel panel = this.overlay;
                WindowManager.LayoutParams params = panel.layoutParams();
                // Clamps the panel to the screen using the card's current size, applies the
                // result, then passes the clamped x and y to OverlayPanel.savePosition.
                panel.clampToScreen(params, panel.panelCard.getWidth(), panel.panelCard.getHeight());

                panel.updateLayout(params);
                OverlayPanel.savePosition(params.x, params.y);

                break;
            }
            case 9: {

                OverlayPanel panel = this.overlay;
                WindowManager.LayoutParams params = panel.layoutParams();
                // Mode 9 is mode 8 without saving, and it skips entirely when params are missing
                // or the panel is minimized.
                if(params == null
                        || panel.minimized
                ) {
                    return;
                }
                panel.clampToScreen(params, panel.panelCard.getWidth(), panel.panelCard.getHeight());

                panel.updateLayout(params);
                break;
            }
            case 10: {

                OverlayPanel panel = this.overlay;
                if(panel.clipAdapter == null
                        || panel.clipList == null
                ) {
                    return;
                }

                panel.clipAdapter.notifyDataSetChanged();
                // Requesting layout after the adapter refresh makes the list measure its rows
                // again.
                panel.clipList.requestLayout();
                break;
            }
            case 11: {

                OverlayPanel panel = this.overlay;
                try {
                    if(panel.searchBox == null) {
                        return;
                    }

                    // Focus and the keyboard request are skipped unless the search box is attached
                    // to a window.
                    if(!panel.searchBox.isAttachedToWindow()) {
                        return;
                    }

                    panel.searchBox.requestFocus();
                    InputMethodManager imm = (InputMethodManager)panel.appContext.getSystemService("input_method");
                    if(imm == null) {
                        return;
                    }

                    // Flag 1 is InputMethodManager.SHOW_IMPLICIT; any error in this block is
                    // ignored.
                    imm.showSoftInput(panel.searchBox, 1);
                }
                catch(Throwable ignored) {}
                break;
            }
            case 12: {

                OverlayPanel panel = this.overlay;
                if(!panel.minimized) {
                    WindowManager.LayoutParams params = panel.layoutParams();
                    panel.clampToScreen(params, panel.panelCard.getWidth(), panel.panelCard.getHeight());
                    panel.updateLayout(params);
                }
                break;
            }
            case 13: {

                OverlayPanel panel = this.overlay;
                // The saved height is in dp and is snapped before use; zero or missing falls back
                // to sizing by the adapter's item count.
                int savedHeight = ((SharedPreferences) app.settings.AppState.getInstance().store).getInt("overlay_list_height", 0);
                if(savedHeight > 0) {
                    panel.setListHeight(panel.snapListHeight(panel.dp(savedHeight)));
                }
                else {
                    panel.updateListHeight(panel.clipAdapter.getItemCount());
                }
                break;
            }
            default:

                // Any mode not listed above, such as 14, runs the first-row highlight, which needs
                // an attached, non-minimized list with a holder at position 0.
                OverlayPanel o = this.overlay;
                if(o.clipList == null
                        || !o.clipList.isAttachedToWindow()
                        || o.minimized
                ) {
                    return;
                }

                RecyclerView.ViewHolder h = o.clipList.findViewHolderForAdapterPosition(0);
                if(h == null) {
                    return;
                }

                // briefly highlight the first row
                View itemView = h.itemView;
                try {
                    int colorPrimary = o.panelView.getContext().getColor(np.NPFog.d(2112724618));
                    // The tint is the resolved color at alpha 64 of 255, about 25%; a failure here
                    // returns before any removal is scheduled.
                    itemView.setForeground(new ColorDrawable(ColorUtils.setAlphaComponent(colorPrimary, 64)));
                } catch (Throwable ignored) {
                    return;
                }

                // RemoveForegroundTask runs on the main handler 1.5 seconds later to clear the
                // highlight.
                OverlayPanel.MAIN_HANDLER.postDelayed(new RemoveForegroundTask(itemView, 1), 1500L);
        }
    }
}
