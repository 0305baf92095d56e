package com.obdezo.clipboard;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.obdezo.clipboard.database.ClippingItem;

/** Per-row click listener for the clip list: options sheet, open clip,
 or pin action, depending on the mode. In selection mode taps toggle the
 selection instead. */
public final class ClipItemClickListener implements View.OnClickListener {
    public final ClipListAdapter host;
    public final ClippingItem item;
    public final int mode;
    public ClipItemClickListener(ClipListAdapter host, ClippingItem item, int mode) {
        this.mode = mode;
        this.host = host;
        this.item = item;
    }
    @Override public final void onClick(View v) {
        // Mode 0 shows the options sheet, mode 1 opens the clip, and any other mode handles
        // pinning. In selection mode taps toggle the selection.
        if (mode == 0) {
            if (host.selectionMode) {
                host.toggleSelection(item);
            } else {
                ClipOptionsSheet sheet = ClipOptionsSheet.newInstance(
                        item.isImage(),
                        item.isPinned(),
                        -1,
                        new SheetCallback(host, 8, item));
                // The row's context must be an AppCompatActivity, or the cast throws.
                sheet.show(((AppCompatActivity) v.getContext()).getSupportFragmentManager(),
                        "bottom_menu");
            }
        } else if (mode == 1) {
            // Mode 1 opens the clip unless in selection mode.
            if (host.selectionMode) {
                host.toggleSelection(item);
            } else {
                host.clipHost.openClipping(item);
            }
        } else {
            if (host.selectionMode) {
                host.toggleSelection(item);
            } else {
                // Only pinned items submit a PinTask, so pinned is always true there. Taps on
                // unpinned items do nothing.
                if (item.isPinned()) {
                    ClippingsFragment fragment = host.clipHost;
                    boolean pinned = item.isPinned();
                    // The timestamp is taken at click time, before the write is queued.
                    long now = System.currentTimeMillis();
                    App.getDatabaseManager().execute(new PinTask(
                            fragment, item, pinned, now));
                }
            }
        }
    }
}
