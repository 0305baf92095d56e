package com.obdezo.clipboard;

import android.view.View;

import com.obdezo.clipboard.database.ClippingItem;

public final class ClippingLongClickListener implements View.OnLongClickListener {
    public final ClipListAdapter owner;
    public final ClippingItem item;
    public final u0.b0_2 callback;

    public ClippingLongClickListener(ClipListAdapter owner, ClippingItem item, u0.b0_2 callback) {
        this.owner = owner;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final boolean onLongClick(View view) {
        // While pendingRefresh is set, further long presses are ignored and reported as unhandled
        // by returning false.
        if (owner.pendingRefresh) {
            return false;
        }
        owner.pendingRefresh = true;
        owner.toggleSelection(item);
        ActivityResultHandler cfg = owner.itemClickListener;
        // Selection mode is entered only once. If it is already active, the toggle above is the
        // whole change.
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
