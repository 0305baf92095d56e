/*
 * Runnable that holds a target and one boolean and finishes an action on a screen when run. Mode 0
 * shows one of two short toasts on the main activity, chosen by the flag. Mode 1 leaves selection
 * mode in the clippings list and gives a snapshot of the adapter's items, the sort direction and
 * the flag to a database task. Other modes act on the overlay panel. When the flag is set, the
 * panel saves its displayed order. Held-back clips are applied only when the flag is clear.
 */
package com.obdezo.clipboard;

import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * The type of target depends on mode. Mode 0 needs a MainActivity. Every other mode needs a
 * TouchCallback whose owner is a ClippingsFragment (mode 1) or an OverlayPanel (the rest). Any
 * other type throws ClassCastException.
 */
public final class DeferredAction implements Runnable {
    public final int mode;
    public final Object target;
    public final boolean flag;

    public DeferredAction(Object target, boolean flag, int mode) {
        this.mode = mode;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity activity = (MainActivity) this.target;
                int resId = this.flag ? 2131821192 : 2131821188;
                Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
                return;
            case 1:
                ClippingsFragment fragment = (ClippingsFragment) ((TouchCallback) this.target).owner;
                fragment.exitSelectionMode(true);
                ClipListAdapter adapter = fragment.adapter;
                adapter.getClass();
                // Copying gives the background task a list that later adapter changes do not
                // alter.
                ArrayList items = new ArrayList<>(adapter.items);
                // Only DATE_ASC counts as ascending; every other sort order passes false.
                boolean ascending = fragment.sortOrder == SortOrder.DATE_ASC;
                App.getDatabaseManager().execute(new SortAndRefreshTask(fragment, items, ascending, this.flag));
                return;
            default:
                OverlayPanel overlayPanel = (OverlayPanel) ((TouchCallback) this.target).owner;
                boolean cancelled = this.flag;
                if (cancelled) {
                    overlayPanel.getClass();
                    // result goes to the database task and allClips gets its own copy, so changes
                    // to one list do not reach the other.
                    ArrayList result = new ArrayList<>(overlayPanel.clipAdapter.items);
                    overlayPanel.allClips = new ArrayList<>(result);
                    Analytics.logUse("panel_reorder");
                    App.getDatabaseManager().execute(new ActionRunnable(overlayPanel, 5, result));
                }
                // pendingClips is read and cleared on every run: held-back clips are discarded
                // when the flag is true and applied once when it is false.
                List pending = overlayPanel.pendingClips;
                overlayPanel.pendingClips = null;
                if (pending != null && !cancelled) {
                    overlayPanel.setClips(pending);
                    return;
                }
        }
    }
}
