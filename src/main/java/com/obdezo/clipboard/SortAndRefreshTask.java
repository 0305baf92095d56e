/*
 * Adjusts the timestamp_order values of a list of clippings and writes back only the ones that
 * changed, in a single transaction. It runs only while the fragment's activity is a MainActivity
 * that is neither finishing nor destroyed. Two applyIsotonicFit passes, the first with true and
 * the second with false, rework a copy of the orders using the pinned flags and the reverse flag.
 * Changed items are updated in memory and persisted through DeleteOrUpdateOrderTask. If any row
 * changed, the notification, widget and overlay are refreshed; the drawer's group list is then
 * refreshed, and the list reloads when refreshList is set.
 */
package com.obdezo.clipboard;

import android.app.Activity;

import com.obdezo.clipboard.database.ClippingItem;
import com.obdezo.clipboard.database.DatabaseManager;
import com.obdezo.clipboard.database.DeleteOrUpdateOrderTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public final class SortAndRefreshTask implements Runnable {
    public final ClippingsFragment   host;
    public final ArrayList               items;
    public final boolean                 reverse;
    public final boolean                 refreshList;
    public SortAndRefreshTask(ClippingsFragment host, ArrayList newItems, boolean reverse, boolean refreshList) {
        this.host = host;
        this.items = newItems;
        this.reverse = reverse;
        this.refreshList = refreshList;
    }
    @Override
    public final void run() {
        ClippingsFragment clipboardListFragment = host;
        Activity attachedActivity = clipboardListFragment.getActivity();
        if ((attachedActivity instanceof MainActivity) && !attachedActivity.isFinishing() && !attachedActivity.isDestroyed()) {
            ArrayList items = this.items;
            int size = items.size();
            long[] originalOrder = new long[size];
            boolean[] isPinned = new boolean[size];
            int updatedCount = 0;
            for (int i = 0; i < size; i++) {
                originalOrder[i] = ((ClippingItem) items.get(i)).getTimestamp_order();
                isPinned[i] = ((ClippingItem) items.get(i)).isPinned();
            }
            // The fit works on a copy so each entry can be compared with its original afterwards;
            // unchanged entries cause no write.
            long[] resultOrder = Arrays.copyOf(originalOrder, size);
            ClipboardUtils.applyIsotonicFit(resultOrder, isPinned, true, reverse);
            ClipboardUtils.applyIsotonicFit(resultOrder, isPinned, false, reverse);
            // LinkedHashMap keeps the changed items in list order for the transaction.
            LinkedHashMap resultMap = new LinkedHashMap();
            for (int i = 0; i < size; i++) {
                if (resultOrder[i] != originalOrder[i]) {
                    ClippingItem item = (ClippingItem) items.get(i);
                    long nextOrder = resultOrder[i];
                    // The in-memory item takes its new order before the database write, so it
                    // holds that value whatever the write later reports.
                    item.setTimestamp_order(nextOrder);
                    resultMap.put(item, nextOrder);
                }
            }
            DatabaseManager databaseManager = App.getDatabaseManager();
            databaseManager.getClass();
            if (!resultMap.isEmpty()) {
                long currentTimeMillis = System.currentTimeMillis();
                String deviceId = databaseManager.getDeviceId();
                // The task reports the number of changed rows through this counter
                int[] counter = {0};
                databaseManager.runInTransaction(new DeleteOrUpdateOrderTask(databaseManager, resultMap, counter, currentTimeMillis, deviceId));
                updatedCount = counter[0];
            }
            // If no order changed, or the task reported zero rows, the notification, widget and
            // overlay are not refreshed.
            if (updatedCount > 0) {
                NotificationHelper.updateVisibility(attachedActivity);
                ClipboardWidgetProvider.updateWidget(attachedActivity);
                OverlayService.updateOverlay(attachedActivity);
            }
            ((MainActivity) attachedActivity).refreshGroupListInDrawer();
            if (refreshList) {
                // Reloading is optional; the drawer refresh above happens regardless.
                clipboardListFragment.reloadClips();
            }
        }
    }
}
