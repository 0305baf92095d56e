/*
 * Toggles the pin on one clipping. It writes the inverse of the old pin flag and the given order
 * timestamp through ClippingDao, and changes the in-memory item only when the database reports
 * updated rows. It then refreshes the notification, widget, overlay and list, and runs
 * DeferredAction on the UI thread. Nothing happens unless the fragment is attached to a
 * MainActivity that is neither finishing nor destroyed.
 */
package com.obdezo.clipboard;

import android.app.Activity;

import com.obdezo.clipboard.database.ClippingDao;
import com.obdezo.clipboard.database.ClippingItem;
import com.obdezo.clipboard.database.DatabaseManager;

public final class PinTask implements Runnable {
    public final ClippingItem item;
    public final ClippingsFragment fragment;
    public final long timestamp;
    public final boolean pinned;

    public PinTask(ClippingsFragment clipboardListFragment, ClippingItem current, boolean wasPinned, long orderTimestamp) {
        this.fragment = clipboardListFragment;
        this.item = current;
        this.pinned = wasPinned;
        this.timestamp = orderTimestamp;
    }

    @Override
    public final void run() {
        ClippingsFragment clipboardListFragment = this.fragment;
        Activity activity = clipboardListFragment.getActivity();
        // getActivity returns null once the fragment is detached, and null fails the instanceof
        // check.
        if (activity instanceof MainActivity && !activity.isFinishing() && !activity.isDestroyed()) {
            DatabaseManager databaseManager = App.getDatabaseManager();
            boolean pinnedNew = !this.pinned;
            ClippingItem item = this.item;
            long id = item.getId();
            String uid = item.getUid();
            long currentTimeMillis = System.currentTimeMillis();
            String stableDeviceUid = databaseManager.getDeviceId();
            ClippingDao clippingDao = databaseManager.clippingDao;
            long orderTime = this.timestamp;
            // A count of 0 leaves the item unchanged, but the refreshes below still run.
            if (clippingDao.updatePinned(id, uid, pinnedNew, orderTime, currentTimeMillis, stableDeviceUid) > 0) {
                item.setPinned(pinnedNew);
                item.setTimestamp_order(orderTime);
            }
            NotificationHelper.updateVisibility(activity);
            ClipboardWidgetProvider.updateWidget(activity);
            OverlayService.updateOverlay(activity);
            clipboardListFragment.reloadClips();
            MainActivity mainActivity = (MainActivity) activity;
            // DeferredAction receives the old pin state, not the new one.
            mainActivity.runOnUiThread(new DeferredAction(mainActivity, this.pinned, 0));
        }
    }
}
