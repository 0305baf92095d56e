/*
 * Works on the clippings selected in a ClippingsFragment, with mode choosing the job. Mode 0
 * builds the list of groups the items can be moved to and posts a DeleteRequest of kind 9 to the
 * UI thread. Any other mode deletes the items, first clearing the system clipboard when it holds
 * the text of one of them, then refreshes the notification, widget, overlay and list and posts a
 * toast. Database reads and deletes run inside run itself, while dialog and toast work goes
 * through runOnUiThread. Both paths stop at once if the host activity is not a live MainActivity.
 */
package com.obdezo.clipboard;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Pair;

import com.obdezo.clipboard.database.ClippingItem;
import com.obdezo.clipboard.database.GroupItem;

import app.sync.DeleteRequest;

import java.util.ArrayList;
import java.util.List;

public final class ClipboardTask implements Runnable {
    /**
     * Holds ClippingItem objects; the delete path casts each one and skips null entries.
     */
    public final ArrayList items;
    public final ClippingsFragment host;
    /**
     * 0 selects the move-target path; every other value selects the delete path.
     */
    public final int mode;

    public ClipboardTask(ClippingsFragment host, ArrayList items, int mode) {
        this.mode = mode;
        this.host = host;
        this.items = items;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0 -> {
                ClippingsFragment fragment = host;
                Activity hostAct = fragment.getActivity();
                // A detached fragment returns null from getActivity, which fails the instanceof
                // test, so nothing is posted to a missing or dying activity.
                if (!(hostAct instanceof MainActivity activity)
                        || activity.isFinishing() || activity.isDestroyed()) return;
                List<GroupItem> allGroups = App.getDatabaseManager().groupDao.getAll();
                long srcId = fragment.groupId;
                ArrayList targets = new ArrayList();
                // The source group is never offered as a target. For example, with srcId 5 the
                // list is (-1, clipboard_menu), (0, clipboard_all), then each group except id 5;
                // with srcId 0 the clipboard_all entry is left out.
                if (srcId != -1L) targets.add(new Pair(-1L, fragment.getString(R.string.clipboard_menu)));
                if (srcId != 0L) targets.add(new Pair(0L, fragment.getString(R.string.clipboard_all)));
                for (GroupItem allGroup : allGroups) {
                    if (allGroup.getId() != srcId) {
                        targets.add(new Pair(allGroup.getId(), allGroup.getName()));
                    }
                }
                // DeleteRequest kind 9 receives the fragment, the target pairs and the selected
                // items on the UI thread.
                activity.runOnUiThread(new DeleteRequest(fragment, targets, items, 9));
            }
            default -> {
                ArrayList items = this.items;
                ClippingsFragment fragment = host;
                Activity hostAct = fragment.getActivity();
                if (!(hostAct instanceof MainActivity activity)
                        || activity.isFinishing() || activity.isDestroyed()) return;
                // Any Throwable from clipboard access or text lookup is swallowed, so the deletion
                // below runs whether or not the clipboard check succeeds.
                try {
                    ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cm != null && cm.hasPrimaryClip()) {
                        ClipData clip = cm.getPrimaryClip();
                        if (clip != null && clip.getItemCount() > 0) {
                            // Only the first item of the primary clip is compared; coerceToText
                            // also gives text for items that are not plain text.
                            CharSequence sysVal = clip.getItemAt(0).coerceToText(activity);
                            String sysStr = sysVal != null ? sysVal.toString() : null;
                            if (sysStr != null) {
                                for (Object selObj : items) {
                                    ClippingItem item = (ClippingItem) selObj;
                                    if (item == null) continue;
                                    String dbValue = App.getDatabaseManager().getText(item);
                                    // The isEmpty check stops an empty stored text from matching
                                    // an empty clipboard string. At most one ClipboardClearer is
                                    // posted, because the loop breaks on the first match.
                                    if (!dbValue.isEmpty() && sysStr.equals(dbValue)) {
                                        activity.runOnUiThread(new ClipboardClearer(cm, 1));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable ignored) {
                }
                // Deletion happens whether or not a match was found, and it comes after the
                // clipboard check because that check needs each item's stored text.
                App.getDatabaseManager().delete(items);
                NotificationHelper.updateVisibility(activity);
                ClipboardWidgetProvider.updateWidget(activity);
                OverlayService.updateOverlay(activity);
                fragment.reloadClips();
                // ToastRunnable mode 0 is posted last, after the list has been reloaded.
                activity.runOnUiThread(new ToastRunnable(fragment, activity, 0));
            }
        }
    }
}
