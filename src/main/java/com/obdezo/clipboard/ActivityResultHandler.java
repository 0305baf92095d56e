package com.obdezo.clipboard;

import com.obdezo.clipboard.database.ClippingItem;

import pending.ClippingTask;

public final class ActivityResultHandler implements e.b_2 {
    public final ClippingsFragment host;

    public ActivityResultHandler(ClippingsFragment host) {
        this.host = host;
    }

    public void onItemTapped(u0.b0_2 holder) {
        // Hands unpinned items to the touch helper while the default sort is active
        if (host.swipeTouchHelper == null || !host.isDefaultSort()) return;
        ClippingItem item = host.getClippingAt(holder.c());
        if (item == null || item.isPinned()) return;
        host.dirty = true;
        host.restoring = false;
        host.swipeTouchHelper.t(holder);
    }

    public void onCountChanged(int count) {
        // Zero or less leaves selection mode only if the adapter is also empty.
        if (count <= 0) {
            if (host.adapter.items.size() <= 0 && host.selectionMode)
                host.exitSelectionMode(false);
            return;
        }
        if (!host.selectionMode) host.enterSelectionMode();
        host.updateSelectionBar();
    }

    @Override
    public void onActivityResult(Object r_raw) {
        e.a_2 r = (e.a_2) r_raw;
        if (r.a != android.app.Activity.RESULT_OK) return;
        // Read and clear under the class lock, so each pending result is consumed at most once.
        ClippingTask pt; synchronized(ClippingActivity.class) { pt = ClippingActivity.pendingResult; ClippingActivity.pendingResult = null; }
        if (pt == null) return;
        SaveItemTask pR = new SaveItemTask(host, (ClipMode)pt.mode, (String)pt.title, (String)pt.content, (ClippingItem)pt.item, 0);
        // The result is applied 500 ms later on mainHandler.
        host.mainHandler.postDelayed(pR, 500);
    }
}
