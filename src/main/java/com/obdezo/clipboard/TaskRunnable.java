/*
 * Runs one of several jobs chosen by action, with target and payload as untyped slots whose real
 * types depend on the constructor used. Action 0 passes a clip id, context and broadcast
 * PendingResult to ClipboardActionReceiver.copyClipToClipboard. Action 1 reads a clip's text from
 * the database on the running thread, then posts ContentUpdateTask to the activity's UI thread.
 * Action 2 and any other value move clips into the group whose id is id, refresh the notification,
 * widget, overlay and list, and post a toast.
 */
package com.obdezo.clipboard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.obdezo.clipboard.database.ClippingItem;
import com.obdezo.clipboard.database.DatabaseManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class TaskRunnable implements Runnable {
    public final int action;
    public final long id;
    public final Object target;
    public final Object payload;

    public TaskRunnable(long id, Context context, BroadcastReceiver.PendingResult pendingResult) {
        this.action = 0;
        this.id = id;
        this.target = context;
        this.payload = pendingResult;
    }

    public TaskRunnable(ClippingActivity clippingActivity, long id, String str) {
        this.action = 1;
        this.target = clippingActivity;
        this.id = id;
        this.payload = str;
    }

    /**
     * The caller chooses action. A value of 2 needs an ArrayList of ClippingItem as payload, and a
     * value other than 0, 1 or 2 needs one ClippingItem. Passing 0 or 1 here would make run cast
     * the fragment to the wrong type and throw ClassCastException.
     */
    public TaskRunnable(ClippingsFragment clipboardListFragment, Serializable serializable, long id, int action) {
        this.action = action;
        this.target = clipboardListFragment;
        this.payload = serializable;
        this.id = id;
    }

    @Override
    public final void run() {
        long itemId = this.id;
        Object data = this.payload;
        Object owner = this.target;
        switch (action) {
            case 0:
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) data;
                ClipboardActionReceiver.copyClipToClipboard(itemId, (Context) owner, pendingResult);
                return;
            case 1:
                ClippingActivity clippingActivity = (ClippingActivity) owner;
                String content = App.getDatabaseManager().getText(itemId);
                clippingActivity.runOnUiThread(new ContentUpdateTask(clippingActivity, itemId, content, (String) data));
                return;
            case 2:
                ClippingsFragment clipboardListFragment = (ClippingsFragment) owner;
                Activity activity = clipboardListFragment.getActivity();
                // Skipped when the fragment has no activity (instanceof is false for null), when
                // the activity isn't a MainActivity, or when it is finishing or destroyed. The
                // database move comes first, the in-memory items then get the same group id, and
                // only after that are the notification, widget, overlay and list refreshed.
                if ((activity instanceof MainActivity) && !activity.isFinishing() && !activity.isDestroyed()) {
                    DatabaseManager databaseManager = App.getDatabaseManager();
                    ArrayList arrayList = (ArrayList) data;
                    databaseManager.moveToGroup(arrayList, itemId);
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        ((ClippingItem) it.next()).setGroupid(itemId);
                    }
                    NotificationHelper.updateVisibility(activity);
                    ClipboardWidgetProvider.updateWidget(activity);
                    OverlayService.updateOverlay(activity);
                    clipboardListFragment.reloadClips();
                    activity.runOnUiThread(new ToastRunnable(clipboardListFragment, (MainActivity) activity, 1));
                    return;
                }
                return;
            default:
                ClippingsFragment clipboardListFragment2 = (ClippingsFragment) owner;
                Activity activity2 = clipboardListFragment2.getActivity();
                // Uses the same guard and order as action 2, but for a single item; the toast
                // comes from MainActivityToastTask mode 2 instead.
                if ((activity2 instanceof MainActivity) && !activity2.isFinishing() && !activity2.isDestroyed()) {
                    DatabaseManager databaseManager2 = App.getDatabaseManager();
                    ClippingItem clippingItem = (ClippingItem) data;
                    databaseManager2.moveToGroup(Collections.singletonList(clippingItem), itemId);
                    clippingItem.setGroupid(itemId);
                    NotificationHelper.updateVisibility(activity2);
                    ClipboardWidgetProvider.updateWidget(activity2);
                    OverlayService.updateOverlay(activity2);
                    clipboardListFragment2.reloadClips();
                    activity2.runOnUiThread(new MainActivityToastTask((MainActivity) activity2, 2));
                    return;
                }
                return;
        }
    }
}
