package com.obdezo.clipboard;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.obdezo.clipboard.database.ClippingItem;

import java.util.Collections;
import java.util.List;

/**
 * Drag and swipe rules of the three reorderable lists; kind picks the owner. Kind 0: the clip list
 * (a ClippingsFragment); kind 1: the group list (a GroupListFragment); kind 2: the overlay panel's
 * list (an OverlayPanel). Pinned clips never move and nothing is dropped above them. Kinds 0 and 1
 * also delete a row swiped sideways, after a confirmation; cancelling it puts the row back.
 */
public final class TouchCallback extends ItemTouchHelper.Callback implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;
    // Kind 1 only: the group order changed during the current drag.
    public boolean moved;

    public TouchCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getBindingAdapterPosition();
        int vertical = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int sideways = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        switch (kind) {
            case 0: {
                ClippingsFragment fragment = (ClippingsFragment) owner;
                List<ClippingItem> items = fragment.adapter.items;
                ClippingItem item = position >= 0 && position < items.size() ? items.get(position) : null;
                // Order is only editable in the default date sort with no filter or search.
                int drag = item != null && !item.isPinned() && fragment.isDefaultSort() ? vertical : 0;
                int swipe = item != null && !fragment.selectionMode ? sideways : 0;
                return makeMovementFlags(drag, swipe);
            }
            case 1: {
                GroupListFragment fragment = (GroupListFragment) owner;
                return makeMovementFlags(vertical, fragment.isSelectionVisible() ? 0 : sideways);
            }
            default: {
                OverlayPanel panel = (OverlayPanel) owner;
                ClippingAdapter2 adapter = panel.clipAdapter;
                boolean draggable = adapter.isValidPosition(position) && !adapter.isPinnedAt(position)
                        && !panel.isSearchVisible();
                return makeMovementFlags(draggable ? vertical : 0, 0);
            }
        }
    }

    /** Group rows start a drag on a long press; clip rows only from their drag handle. */
    @Override
    public final boolean isLongPressDragEnabled() {
        return kind == 1;
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                RecyclerView.ViewHolder target) {
        int from = viewHolder.getBindingAdapterPosition();
        int to = target.getBindingAdapterPosition();
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
            return false;
        }
        switch (kind) {
            case 0: {
                ClippingsFragment fragment = (ClippingsFragment) owner;
                ClipListAdapter adapter = fragment.adapter;
                List<ClippingItem> items = adapter.items;
                if (to >= items.size() || items.get(to).isPinned()) {
                    return false;
                }
                Collections.swap(items, from, to);
                adapter.notifyItemMoved(from, to);
                // Read in clearView: the new order has to be saved.
                fragment.restoring = true;
                return true;
            }
            case 1: {
                GroupListFragment fragment = (GroupListFragment) owner;
                List items = fragment.adapter.items;
                if (items == null || to >= items.size()) {
                    return false;
                }
                Collections.swap(items, from, to);
                fragment.adapter.notifyItemMoved(from, to);
                moved = true;
                return true;
            }
            default: {
                OverlayPanel panel = (OverlayPanel) owner;
                ClippingAdapter2 adapter = panel.clipAdapter;
                if (!adapter.isValidPosition(to) || adapter.isPinnedAt(to)) {
                    return false;
                }
                Collections.swap(adapter.items, from, to);
                adapter.notifyItemMoved(from, to);
                panel.hasPendingUpdate = true;
                return true;
            }
        }
    }

    /**
     * The swiped row stays out of sight while the dialog is up: confirming removes it through
     * IndexedDeleteClickListener, cancelling puts it back through DialogCancelListener.
     */
    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION || kind == 2) {
            return;
        }
        Fragment fragment = (Fragment) owner;
        new MaterialAlertDialogBuilder(fragment.requireContext())
                .setTitle(kind == 0 ? R.string.clip_delete_title : R.string.group_delete_title)
                .setPositiveButton(R.string.delete, new IndexedDeleteClickListener(position, kind, fragment))
                .setNegativeButton(R.string.cancel, this)
                .setOnCancelListener(new DialogCancelListener(position, kind, fragment))
                .show();
    }

    /** The dialog's cancel button cancels it, so the cancel listener restores the row. */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /** Runs when a drag or swipe ends. A drag that moved rows has its new order saved. */
    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        switch (kind) {
            case 0: {
                ClippingsFragment fragment = (ClippingsFragment) owner;
                // dirty is set when the fragment starts a drag. A long press that never moved the
                // row keeps the selection mode it just entered.
                boolean changed = fragment.dirty && fragment.restoring;
                fragment.dirty = false;
                fragment.restoring = false;
                if (changed) {
                    fragment.mainHandler.post(new DeferredAction(this, true, 1));
                }
                return;
            }
            case 1: {
                if (moved) {
                    moved = false;
                    GroupListFragment.loadGroups((GroupListFragment) owner);
                }
                return;
            }
            default: {
                // Updates held back during the drag are applied by DeferredAction mode 2 unless the
                // order changed, in which case the new order is saved instead.
                OverlayPanel panel = (OverlayPanel) owner;
                boolean changed = panel.hasPendingUpdate;
                panel.hasPendingUpdate = false;
                panel.deferUpdates = false;
                recyclerView.post(new DeferredAction(this, changed, 2));
            }
        }
    }
}
