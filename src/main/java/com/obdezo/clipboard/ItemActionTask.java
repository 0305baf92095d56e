/*
 * Background work for one clipping, chosen by mode. Mode 0 soft-deletes it, and mode 1 or any
 * other value builds the list of groups it can be moved to. Both paths do nothing unless the
 * fragment is attached to a MainActivity that is neither finishing nor destroyed. Deletion clears
 * the system clipboard if it holds the same text, marks the row deleted, removes image files,
 * refreshes the notification, widget and overlay, reloads the list, and posts a toast task to the
 * UI thread. The move path hands its choices to a DeleteRequest run on the UI thread.
 */
package com.obdezo.clipboard;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.res.Resources;
import android.util.Pair;

import com.obdezo.clipboard.database.ClippingItem;
import com.obdezo.clipboard.database.DatabaseManager;
import com.obdezo.clipboard.database.GroupItem;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import np.NPFog;
import app.sync.DeleteRequest;

public final class ItemActionTask implements Runnable {
    public final ClippingsFragment host;
    public final ClippingItem          item;
    public final int                   mode;
    public ItemActionTask(ClippingsFragment host, ClippingItem item, int i) {
        this.mode = i;
        this.host = host;
        this.item = item;
    }
    @Override
    public final void run() {
        ClippingItem clippingItem = item;
        ClippingsFragment clipboardListFragment = host;
        switch (mode) {
            case 0:
                Activity attachedActivity = clipboardListFragment.getActivity();
                if ((attachedActivity instanceof MainActivity) && !attachedActivity.isFinishing() && !attachedActivity.isDestroyed()) {
                    // Clear the system clipboard if it still holds the deleted item's text
                    try {
                        String storedString = clippingItem != null ? App.getDatabaseManager().getText(clippingItem) : null;
                        if (storedString != null && !storedString.isEmpty()) {
                            ClipboardManager clipboardManager = (ClipboardManager) attachedActivity.getSystemService("clipboard");
                            if (clipboardManager != null && clipboardManager.hasPrimaryClip()) {
                                ClipData clipData = clipboardManager.getPrimaryClip();
                                if (clipData != null && clipData.getItemCount() > 0) {
                                    // Only the first clip item is compared, and only by exact text
                                    // equality after coerceToText, so a clip holding different
                                    // text is left alone.
                                    CharSequence clipSequence = clipData.getItemAt(0).coerceToText(attachedActivity);
                                    String clipString = clipSequence != null ? clipSequence.toString() : null;
                                    if (clipString != null && clipString.equals(storedString)) {
                                        attachedActivity.runOnUiThread(new ClipboardClearer(clipboardManager, 0));
                                    }
                                }
                            }
                        }
                    } catch (Throwable th) {
                    }
                    // Reached even if the clipboard check threw, because its catch swallows every
                    // Throwable.
                    DatabaseManager databaseManager = App.getDatabaseManager();
                    databaseManager.getClass();
                    if (clippingItem != null) {
                        // Both paths are read before the soft delete. For a text clipping they are
                        // both null, and null is what deleteFile receives.
                        String filePath = clippingItem.isImage() ? clippingItem.getImagePath() : null;
                        String thumbPath = (clippingItem == null || !clippingItem.isImage()) ? null : clippingItem.getThumbPath();
                        try {
                            // The delete is stamped with the current time and this device's id. If
                            // it throws, the exception is dropped and the files are still removed.
                            databaseManager.clippingDao.softDeleteById(clippingItem.getId(), System.currentTimeMillis(), databaseManager.getDeviceId());
                        } catch (Exception e) {
                        }
                        databaseManager.deleteFile(filePath);
                        databaseManager.deleteFile(thumbPath);
                    }
                    // These refreshes and the reload run even when clippingItem is null.
                    NotificationHelper.updateVisibility(attachedActivity);
                    ClipboardWidgetProvider.updateWidget(attachedActivity);
                    OverlayService.updateOverlay(attachedActivity);
                    clipboardListFragment.reloadClips();
                    ((MainActivity) attachedActivity).runOnUiThread(new MainActivityToastTask((MainActivity) attachedActivity, 1));
                    return;
                }
                return;
            case 1:
            default:
                Activity activity = clipboardListFragment.getActivity();
                if ((activity instanceof MainActivity) && !activity.isFinishing() && !activity.isDestroyed()) {
                    // Offer every group except the item's current one
                    long groupId = clippingItem.getGroupid();
                    List<GroupItem> allGroups = App.getDatabaseManager().groupDao.getAll();
                    ArrayList items = new ArrayList();
                    // The ids -1 and 0 get their own entries with string labels, and each is left
                    // out when it is the item's current group. For example, groupId 0 yields the
                    // -1 entry followed by every stored group, with no 0 entry.
                    if (groupId != -1) {
                        Resources resources = clipboardListFragment.getResources();
                        items.add(new Pair(Long.valueOf(-1), resources.getString(NPFog.d(2113511356))));
                    }
                    if (groupId != 0) {
                        Resources resources = clipboardListFragment.getResources();
                        items.add(new Pair(0L, resources.getString(NPFog.d(2113511336))));
                    }
                    // Stored groups keep the order groupDao.getAll returns, and only the one
                    // matching the item's group id is skipped.
                    Iterator it = allGroups.iterator();
                    while (it.hasNext()) {
                        GroupItem group = (GroupItem) it.next();
                        if (groupId != group.getId()) {
                            items.add(new Pair(Long.valueOf(group.getId()), group.getName()));
                        }
                    }
                    activity.runOnUiThread(new DeleteRequest(clipboardListFragment, (ArrayList<Pair<Long, String>>) items, clippingItem, 12));
                    return;
                }
                return;
        }
    }
}
