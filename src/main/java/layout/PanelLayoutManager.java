package layout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.obdezo.clipboard.OverlayPanel;

/**
 * Layout manager of the overlay panel's clip list. While the panel has limited access
 * (OverlayPanel.fullAccess is false) the list does not scroll, so the rows under the upsell bar
 * stay under it.
 */
public final class PanelLayoutManager extends LinearLayoutManager {
    public final OverlayPanel panel;

    public PanelLayoutManager(int orientation, OverlayPanel panel) {
        super(panel.appContext, orientation, false);
        this.panel = panel;
    }

    @Override
    public boolean canScrollVertically() {
        return panel.fullAccess && super.canScrollVertically();
    }
}
