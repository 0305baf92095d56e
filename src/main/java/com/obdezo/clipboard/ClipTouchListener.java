package com.obdezo.clipboard;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Touch listener of a row's drag handle: a finger going down starts dragging that row. Kind 0
 * belongs to the clip list (adapter is a ClipListAdapter), any other kind to the overlay panel's
 * list (adapter is a ClippingAdapter2). The event is never consumed.
 */
public final class ClipTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object adapter;
    public final RecyclerView.ViewHolder holder;

    public ClipTouchListener(Object adapter, RecyclerView.ViewHolder holder, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        switch (kind) {
            case 0: {
                // The fragment decides: only unpinned rows in the default sort start a drag.
                ActivityResultHandler listener = ((ClipListAdapter) adapter).clipActionListener;
                if (listener != null) {
                    listener.onItemTapped(holder);
                }
                return false;
            }
            default: {
                // List updates are held back until TouchCallback kind 2 ends the drag.
                OverlayPanel panel = (OverlayPanel) ((ClippingAdapter2) adapter).callbacks.target;
                panel.deferUpdates = true;
                panel.hasPendingUpdate = false;
                panel.touchHelper.startDrag(holder);
                return false;
            }
        }
    }
}
