/*
 * Runs one of many small actions from a single Runnable, choosing the branch by kind and casting
 * target and payload to the types that branch expects. Several kinds do database or file work on
 * the calling thread and then hand the UI part to the main thread. For that hand-off, kind 1 posts
 * a kind 2 instance through runOnUiThread, and kind 17 posts a kind 18 instance on failure. Other
 * kinds report sync, drive or import results on the settings screen, or manage the rewarded ad on
 * the unlock screen. A kind paired with a target or payload of the wrong type throws
 * ClassCastException when run.
 */
package com.obdezo.clipboard;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Trace;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import app.backup.DriveBackupHandler;
import app.drive.TaskDispatcher;
import model.pending.tasks.clipping.ClippingTask;
import app.clipboard.TaskRunnable;
import app.settings.AppState;
import app.sync.SyncOptions;

import com.obdezo.clipboard.database.AppDatabase;
import com.obdezo.clipboard.database.ClippingItem;
import com.obdezo.clipboard.database.DatabaseManager;
import com.obdezo.clipboard.database.DeleteOrUpdateOrderTask;
import com.obdezo.clipboard.database.GroupItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.chromium.net.RequestFinishedInfo;

/**
 * Runnable that performs one of several actions, chosen by {@code kind},
 * on a target and a payload.
 */
public final class ActionRunnable implements Runnable {
    /**
     * Kinds 0 to 26 each have their own branch; 27 and every value not listed, negative ones
     * included, reach the last branch.
     */
    public final int kind;
    public final Object payload;
    public final Object target;

    /**
     * Shorthand for kind 2, which case 1 posts after a successful delete. The fragment becomes the
     * payload and the activity the target, the reverse of the argument order.
     */
    public ActionRunnable(GroupListFragment fragment, MainActivity activity) {
        this.kind = 2;
        this.payload = fragment;
        this.target = activity;
    }

    /**
     * The target and payload must match the types that the chosen kind casts them to in run().
     */
    public ActionRunnable(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: // fill the group menu
                ((MainActivity) target).populateGroupMenu((java.util.List<GroupItem>) payload);
                return;
            case 1: { // delete groups, then refresh on the UI thread
                GroupListFragment surrounding = (GroupListFragment) target;
                Activity hostActivity = surrounding.getHostActivity();
                // instanceof is false for null, so a fragment without a host activity also returns
                // here, as does one whose activity is finishing or destroyed; nothing is deleted
                // in those cases.
                if (!(hostActivity instanceof MainActivity) || hostActivity.isFinishing() || hostActivity.isDestroyed()) return;
                MainActivity act = (MainActivity) hostActivity;
                DatabaseManager db = App.getDatabaseManager();
                // Groups are deleted one at a time in list order.
                ArrayList<GroupItem> copy = (ArrayList<GroupItem>) payload;
                // A failure ends the loop but keeps the earlier deletions; the reload and UI
                // refresh still run, without the success toast.
                try {
                    for (int j = 0; j < copy.size(); j++) {
                        db.deleteGroup(copy.get(j));
                    }
                } catch (Exception e) {
                    // stop at the first failure
                    Log.e("ActionRunnable", "Deleting groups failed", e);
                    surrounding.reloadGroups();
                    // On failure the drawer refresh and selection clear are done inline instead of
                    // through kind 2, so no "deleted" toast appears.
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            act.refreshGroupListInDrawer();
                            surrounding.clearSelection();
                        }
                    });
                    return;
                }
                // Reloading runs on this thread before any UI work is posted.
                surrounding.reloadGroups();
                act.runOnUiThread(new ActionRunnable(surrounding, act));
                return;
            }
            case 2: { // groups deleted: notify and refresh
                GroupListFragment gl = (GroupListFragment) payload;
                MainActivity act = (MainActivity) target;
                Toast.makeText(act, R.string.toast_groups_deleted, Toast.LENGTH_SHORT).show();
                act.refreshGroupListInDrawer();
                gl.clearSelection();
                return;
            }
            case 3: { // add a group unless one with that name exists
                // Here the target is an AppState whose store field holds the fragment.
                GroupListFragment surrounding = (GroupListFragment) ((AppState) target).store;
                Activity hostActivity = surrounding.getHostActivity();
                if (!(hostActivity instanceof MainActivity) || hostActivity.isFinishing() || hostActivity.isDestroyed()) return;
                MainActivity act = (MainActivity) hostActivity;
                String name = (String) payload;
                GroupItem group = new GroupItem(name);
                // When a group with this name already exists, only toast task 10 is posted and
                // nothing is inserted.
                if (App.getDatabaseManager().groupDao.existsByName(name)) {
                    act.runOnUiThread(new MainActivityToastTask(act, 10));
                    return;
                }
                // The sort order comes from the adapter's nextSortOrder, and the group is stamped
                // with the current time and this device's id as last editor.
                group.setSortOrder(surrounding.adapter.nextSortOrder());
                DatabaseManager db = App.getDatabaseManager();
                String lastEditor = db.getDeviceId();
                long ts = System.currentTimeMillis();
                group.setUpdatedAt(ts);
                group.setLastEditor(lastEditor);
                db.groupDao.insert(group);
                surrounding.reloadGroups();
                act.runOnUiThread(new MainActivityToastTask(act, 11));
                // loadGroups runs after the success toast has been posted.
                GroupListFragment.loadGroups(surrounding);
                return;
            }
            case 4: { // restore the overlay, counting down the latch when done
                CountDownLatch latch = (CountDownLatch) payload;
                // The latch is wrapped in a TaskRunnable of kind 22, which is the callback handed
                // to restoreOverlay.
                TaskRunnable simple = new TaskRunnable(22, latch);
                OverlayRestorer.restoreOverlay((Context) target, simple);
                return;
            }
            case 5: { // recompute item order and store the changed values
                OverlayPanel h = (OverlayPanel) target;
                ArrayList<ClippingItem> items = (ArrayList<ClippingItem>) payload;
                int n = items.size();
                // Snapshots each item's order value and pinned flag by list position, so the
                // fitted result can be compared with the original afterwards.
                long[] orig = new long[n]; boolean[] pinned = new boolean[n];
                for (int i = 0; i < n; i++) { orig[i] = items.get(i).getTimestamp_order(); pinned[i] = items.get(i).isPinned(); }
                long[] result = Arrays.copyOf(orig, n);
                // Both fitting passes work on the copy and differ only in the third argument; orig
                // stays unchanged for the comparison below.
                ClipboardUtils.applyIsotonicFit(result, pinned, true, false);
                ClipboardUtils.applyIsotonicFit(result, pinned, false, false);
                LinkedHashMap<ClippingItem,Long> changed = new LinkedHashMap<>();
                // Only positions whose value changed are written back and collected, and the
                // LinkedHashMap keeps them in list order. Example: orig [5, 3, 9] fitted to [5, 5,
                // 9] gives a map with just the second item mapped to 5.
                for (int i = 0; i < n; i++) if (result[i] != orig[i]) { items.get(i).setTimestamp_order(result[i]); changed.put(items.get(i), result[i]); }
                DatabaseManager db = App.getDatabaseManager();
                // A one-element array lets DeleteOrUpdateOrderTask report its update count back.
                // It stays 0 when nothing changed, because no transaction is run.
                int[] updates = new int[]{0};
                if (!changed.isEmpty()) {
                    long ts = System.currentTimeMillis(); String ed = db.getDeviceId();
                    db.runInTransaction(new DeleteOrUpdateOrderTask(db, changed, updates, ts, ed));
                }
                // The notification, widget and overlay are refreshed only when at least one row
                // was actually updated.
                if (updates[0] > 0) {
                    Context appCtx = h.appContext;
                    NotificationHelper.updateVisibility(appCtx);
                    ClipboardWidgetProvider.updateWidget(appCtx);
                    OverlayService.updateOverlay(appCtx);
                }
                return;
            }
            case 6: { // load the clip text and hand it to the main thread
                OverlayPanel h = (OverlayPanel) target;
                ClippingItem clipRef = (ClippingItem) payload;
                // The text is read on this thread and then posted to the main handler as a
                // ClipSaveTask in mode 2.
                String text = App.getDatabaseManager().getText(clipRef);
                OverlayPanel.MAIN_HANDLER.post(new ClipSaveTask(h, text, 2));
                return;
            }
            case 7: { // report an I/O error
                SettingsActivity act = (SettingsActivity) target;
                act.dismissProgressDialog();
                act.showError((IOException) payload);
                return;
            }
            case 8: { // report an error
                SettingsActivity act = (SettingsActivity) target;
                act.dismissProgressDialog();
                act.showError((Throwable) payload);
                return;
            }
            case 9: { // show the sync result
                SettingsActivity act = (SettingsActivity) target;
                SyncOptions result = (SyncOptions) payload;
                // Returns before touching the dialog when the activity is finishing or destroyed.
                if (act.isFinishing() || act.isDestroyed()) return;
                act.dismissProgressDialog();
                // A disabled result after the user asked to stop only resets the UI, with no
                // toast.
                if (!result.enabled && act.stopRequested) { act.resetUi(); return; }
                // Enabled gives the "sync on" message; disabled with retry set gives "retry";
                // otherwise "sync off".
                int msgClick = result.enabled ? R.string.v3_toast_sync_on : (result.retry ? R.string.v3_toast_sync_retry : R.string.v3_toast_sync_off);
                act.showToast(act.getString(msgClick));
                act.resetUi();
                return;
            }
            case 10: { // show the sync result as a toast
                BackupProgressListener listener = (BackupProgressListener) target;
                SyncOptions result = (SyncOptions) payload;
                // Same decision as kind 9, reached through the listener's settings activity, but
                // it leaves the progress dialog alone and shows a plain Toast.
                if (listener.settings.isFinishing() || listener.settings.isDestroyed()) return;
                if (!result.enabled && listener.settings.stopRequested) { listener.settings.resetUi(); return; }
                int txt = result.enabled ? R.string.v3_toast_sync_on : (result.retry ? R.string.v3_toast_sync_retry : R.string.v3_toast_sync_off);
                Toast.makeText(listener.settings, txt, Toast.LENGTH_SHORT).show();
                listener.settings.resetUi();
                return;
            }
            case 11: { // report a drive error
                SettingsCallback convMap = (SettingsCallback) target;
                Throwable ex = (Throwable) payload;
                SettingsActivity a = convMap.activity;
                a.dismissProgressDialog();
                // The message is the drive-error string, a space, then the text that
                // DriveBackupHandler derives from the throwable; kinds 14 and 19 build it the same
                // way.
                a.showToast(a.getString(R.string.v3_toast_drive_error) + " " + DriveBackupHandler.getErrorMessage(ex));
                return;
            }
            case 12: { // pass a message to the settings screen
                // Kind 12 reaches the activity through the ClippingTask directly, and kind 13
                // through the DriveBackupHandler's delegate.
                SettingsActivity a = (SettingsActivity) ((ClippingTask) target).activity;
                String msgc = (String) payload;
                SettingsActivity.runAsyncWithMessage(a, msgc);
                return;
            }
            case 13: { // pass a message to the settings screen
                SettingsActivity a = (SettingsActivity) ((ClippingTask) ((DriveBackupHandler) target).delegate).activity;
                String msgc = (String) payload;
                SettingsActivity.runAsyncWithMessage(a, msgc);
                return;
            }
            case 14: { // report a drive error
                SettingsCallback convMap = (SettingsCallback) target;
                Throwable ex = (Throwable) payload;
                SettingsActivity a = convMap.activity;
                a.dismissProgressDialog();
                a.showToast(a.getString(R.string.v3_toast_drive_error) + " " + DriveBackupHandler.getErrorMessage(ex));
                return;
            }
            case 15: { // queue a message on the settings screen
                SheetCallback conv = (SheetCallback) target;
                String msg = (String) payload;
                // Kinds 15 and 16 queue the message rather than running it through
                // runAsyncWithMessage as kinds 12 and 13 do.
                SettingsActivity.queueMessage((SettingsActivity) conv.owner, msg);
                return;
            }
            case 16: { // queue a message on the settings screen
                AppState store = (AppState) target;
                String msg = (String) payload;
                SettingsActivity.queueMessage((SettingsActivity) ((SheetCallback) store.store).owner, msg);
                return;
            }
            case 17: { // import a backup file, then delete it
                File f = (File) payload;
                ClippingTask task = (ClippingTask) target;
                SettingsActivity act = (SettingsActivity) task.activity;
                // The restore runs synchronously on this thread. On success SettingsImportTask
                // mode 1 is posted; on any Throwable a kind 18 instance carrying the error is
                // posted instead.
                try {
                    Uri u = Uri.fromFile(f);
                    App.getBackupManager().restoreFromUri(act, u, new BackupProgressListener(act));
                    act.mainHandler.post(new SettingsImportTask(task, 1));
                } catch (Throwable ex) {
                    act.mainHandler.post(new ActionRunnable(task, 18, ex));
                } finally {
                    // The temporary file is deleted whatever the outcome. SettingsActionTask 11 is
                    // posted last, so the main handler runs it after the success or error post
                    // queued above.
                    f.delete();
                    act.mainHandler.post(new SettingsActionTask(act, 11));
                }
                return;
            }
            case 18: { // report an import error
                ClippingTask task = (ClippingTask) target;
                SettingsActivity act = (SettingsActivity) task.activity;
                act.showError((Throwable) payload);
                return;
            }
            case 19: { // report a drive error
                SheetCallback conv = (SheetCallback) target;
                SettingsActivity a = (SettingsActivity) conv.owner;
                Throwable ex = (Throwable) payload;
                a.dismissProgressDialog();
                a.showToast(a.getString(R.string.v3_toast_drive_error) + " " + DriveBackupHandler.getErrorMessage(ex));
                return;
            }
            case 20: { // show progress text
                BackupProgressListener listener = (BackupProgressListener) target;
                String msg = (String) payload;
                listener.settings.showProgress(msg);
                return;
            }
            case 21: { // start loading a rewarded ad for the unlock screen
                UnlockActivity act = (UnlockActivity) target;
                // Skips the ad load when the activity is finishing or destroyed.
                if (act.isFinishing() || act.isDestroyed()) return;
                // Case 22 expects its target to be a TaskDispatcher whose target field is this
                // UnlockActivity.
                TaskDispatcher cb = new TaskDispatcher(21, act);
                B2.h_2 adRequest = (B2.h_2) payload;
                J2.b_2.load(adRequest, cb);
                return;
            }
            case 22: { // rewarded ad loaded
                UnlockActivity act = (UnlockActivity) ((TaskDispatcher) target).target;
                // The payload is stored even when null, but the event callback is attached only to
                // a non-null ad.
                act.interstitialAd = (J2.b_2) payload;
                act.adRequested = false;
                act.setLoading(false);
                J2.b_2 loadedAd = act.interstitialAd;
                if (loadedAd != null) {
                    UnlockAdCallback fsc = new UnlockAdCallback(act);
                    loadedAd.setAdEventCallback(fsc);
                }
                if (act.primaryButton != null) act.primaryButton.setText(R.string.button_reward_again);
                // The primary button is made visible only while the user has no access yet.
                if (!AppState.getInstance().hasAccess()) {
                    if (act.primaryButton != null) act.primaryButton.setVisibility(View.VISIBLE);
                }
                // autoGrant is cleared before the state check, so one request shows the ad at most
                // once. Since RESUMED is the highest lifecycle state, compareTo >= 0 means exactly
                // RESUMED; in any other state the ad is not shown and the flag is still consumed.
                if (act.autoGrant) {
                    act.autoGrant = false;
                    if (!act.isFinishing() && !act.isDestroyed()
                            && act.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
                        act.showAd();
                    }
                }
                return;
            }
            case 23: { // run the batch task in a transaction
                DatabaseManager dbManager = (DatabaseManager) target;
                ArrayList grps = (ArrayList) payload;
                // An empty list returns without opening a transaction.
                if (grps.isEmpty()) return;
                int[] counter = {0};
                long nowTs = System.currentTimeMillis();
                String editor = dbManager.getDeviceId();
                try {
                    // This overload takes the list, timestamp, editor and counter in that order.
                    // The transaction runs on the AppDatabase instance for the manager's context,
                    // and a failure is only logged.
                    DeleteOrUpdateOrderTask task = new DeleteOrUpdateOrderTask(dbManager, grps, nowTs, editor, counter);
                    AppDatabase.getInstance(dbManager.context).runInTransaction(task);
                } catch (Throwable t) {
                    Log.e("ActionRunnable", "Order update transaction failed", t);
                }
                return;
            }
            case 24: { // run a task, then let the executor continue
                // A library's serial-executor task (R8 merged it here) whose class could not be
                // matched to a public member of a library in this build; nothing in the app
                // creates this kind.
                throw new UnsupportedOperationException("unidentified library executor task");
            }
            case 25: { // notify a request-finished listener
                RequestFinishedInfo.Listener listener = (RequestFinishedInfo.Listener) target;
                RequestFinishedInfo info = (RequestFinishedInfo) payload;
                try {
                    // An exception from the listener is logged and does not propagate out of
                    // run().
                    listener.onRequestFinished(info);
                } catch (Exception e) { Log.e("HttpEngineWrapper", "Exception thrown from observation task", e); }
                return;
            }
            case 26: { // run an upload callback inside a trace section
                String label = (String) target;
                Runnable callback = (Runnable) payload;
                Trace.beginSection("JavaUploadDataSinkBase#executeOnExecutor " + label + " running callback");
                try {
                    callback.run();
                } catch (Throwable t) {
                    // On failure the trace section is still closed. If endSection itself throws,
                    // that error is attached as suppressed and the original is rethrown.
                    try {
                        Trace.endSection();
                    } catch (Throwable suppressed) {
                        t.addSuppressed(suppressed);
                    }
                    throw t;
                }
                Trace.endSection();
                return;
            }
            case 27: // report a redirect
            default: { // read the response body
                // Cronet's HttpEngine-backed request (R8 merged its callbacks here; nothing in the
                // app creates these kinds). Its implementation classes are not in this build, only
                // Cronet's API.
                throw new UnsupportedOperationException("Cronet HttpEngine request internals are not in this build");
            }
        }
    }
}
