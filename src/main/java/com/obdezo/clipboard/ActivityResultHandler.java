/*
 * Serves the clippings fragment in three ways: as the activity-result callback, as the click
 * listener for the date chip's period menu, and as a helper for item taps and selection counts.
 * Each method works only through the fields of the host fragment. onActivityResult takes the
 * result that ClippingActivity left in a static field and saves it half a second later on the main
 * handler.
 */
package com.obdezo.clipboard;

import android.view.MenuItem;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.obdezo.clipboard.database.ClippingItem;

import model.pending.tasks.clipping.ClippingTask;

public final class ActivityResultHandler implements ActivityResultCallback<ActivityResult>,
        PopupMenu.OnMenuItemClickListener {
    public final ClippingsFragment host;

    public ActivityResultHandler(ClippingsFragment host) {
        this.host = host;
    }

    public void onItemTapped(RecyclerView.ViewHolder holder) {
        // Hands unpinned items to the touch helper while the default sort is active
        if (host.swipeTouchHelper == null || !host.isDefaultSort()) return;
        ClippingItem item = host.getItemAt(holder.getBindingAdapterPosition());
        if (item == null || item.isPinned()) return;
        // dirty is set and restoring cleared before the drag starts.
        host.dirty = true;
        host.restoring = false;
        host.swipeTouchHelper.startDrag(holder);
    }

    public void onCountChanged(int count) {
        // At zero or below, selection mode ends only when the adapter's list is also empty. For
        // example, count 0 with five items still listed keeps selection mode on.
        if (count <= 0) {
            if (host.adapter.items.size() <= 0 && host.selectionMode)
                host.exitSelectionMode(false);
            return;
        }
        if (!host.selectionMode) host.enterSelectionMode();
        host.updateSelectionBar();
    }

    @Override
    public void onActivityResult(ActivityResult r) {
        if (r.getResultCode() != android.app.Activity.RESULT_OK) return;
        // The pending result is read and cleared under the ClippingActivity class lock, so it is
        // consumed only once. Results other than RESULT_OK return before this point and leave it
        // in place.
        ClippingTask pt; synchronized(ClippingActivity.class) { pt = ClippingActivity.pendingResult; ClippingActivity.pendingResult = null; }
        if (pt == null) return;
        SaveItemTask pR = new SaveItemTask(host, (ClipMode)pt.mode, (String)pt.title, (String)pt.content, (ClippingItem)pt.item, 0);
        // The item is saved in mode 0, 500 ms later on the main handler.
        host.mainHandler.postDelayed(pR, 500);
    }

    /**
     * The period menu of the date chip (MainClickListener): the item id is the slot in
     * FILTER_INDEXES. The list is filtered again with the new period and shown from the top.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int slot = menuItem.getItemId();
        // Ids outside FILTER_INDEXES return false and leave the filter unchanged; with four
        // entries, id 4 is rejected.
        if (slot < 0 || slot >= ClippingsFragment.FILTER_INDEXES.length) return false;
        host.periodFilter = ClippingsFragment.FILTER_INDEXES[slot];
        host.updateDateChip();
        // Re-applying the current flags makes the list filter again under the new period.
        host.setFilterFlags(host.filterFlags);
        return true;
    }
}
