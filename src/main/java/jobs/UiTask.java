package jobs;

import com.obdezo.clipboard.OverlayPanel;
import com.obdezo.clipboard.database.ClippingItem;

import java.util.List;

/**
 * Hands a page of clips loaded off the main thread to the overlay panel. hiddenCount is the number
 * of clips beyond the first two, which the upsell bar reports. Mode 2 is the only one in use.
 */
public final class UiTask implements Runnable {
    public final OverlayPanel panel;
    public final int hiddenCount;
    public final List<ClippingItem> clips;
    public final int mode;

    public UiTask(OverlayPanel panel, int hiddenCount, List<ClippingItem> clips, int mode) {
        this.panel = panel;
        this.hiddenCount = hiddenCount;
        this.clips = clips;
        this.mode = mode;
    }

    @Override
    public void run() {
        panel.selectionCount = hiddenCount;
        // A failed load (null) empties the list.
        panel.setClips(clips);
    }
}
