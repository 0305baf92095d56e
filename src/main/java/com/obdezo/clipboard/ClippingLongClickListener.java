/*
 * Handles a long press on a clip row by starting multi-select. It switches the adapter into
 * selection mode and toggles the pressed item. It tells the host to enter selection mode unless it
 * already has, then hands the row's view holder to the action listener.
 */
package com.obdezo.clipboard;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obdezo.clipboard.database.ClippingItem;

public final class ClippingLongClickListener implements View.OnLongClickListener {
    public final ClipListAdapter owner;
    public final ClippingItem item;
    public final RecyclerView.ViewHolder callback;

    public ClippingLongClickListener(ClipListAdapter owner, ClippingItem item, RecyclerView.ViewHolder callback) {
        this.owner = owner;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final boolean onLongClick(View view) {
        // In selection mode, further long presses are ignored and reported as unhandled
        // by returning false.
        if (owner.selectionMode) {
            return false;
        }
        owner.selectionMode = true;
        owner.toggleSelection(item);
        ActivityResultHandler cfg = owner.itemClickListener;
        // Checking the host's own flag keeps a host that is already selecting from being entered a
        // second time.
        if (cfg != null && !cfg.host.selectionMode) {
            cfg.host.enterSelectionMode();
        }
        ActivityResultHandler actionListener = owner.clipActionListener;
        if (actionListener != null) {
            actionListener.onItemTapped(callback);
        }
        return true;
    }
}
