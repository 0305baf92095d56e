/*
 * Saves a clip added or edited by hand, in two hops. The SAVE_CLIPPING kind only queues a copy of
 * itself, with the other kind, on the database manager's executor, and that copy does the write.
 * ClipMode.ADD inserts a new clip. ClipMode.EDIT updates the existing row and inserts a new clip
 * in the same group when no row changed. After the write, the notification, widget and overlay are
 * refreshed, and an AddClipResultTask carrying the outcome and mode is posted to the fragment's
 * main handler.
 */
package com.obdezo.clipboard;

import android.app.Activity;

import app.settings.StringUtils;
import com.obdezo.clipboard.database.ClippingItem;
import com.obdezo.clipboard.database.DatabaseManager;

/**
 * The DB {@code Runnable}s in {@link ClippingsFragment}.
 */
public final class SaveItemTask implements Runnable {

    static final int SAVE_CLIPPING                = 0; // hands the save off to the database thread
    static final int SAVE_CLIPPING_WITH_GROUPID   = 1; // performs the add or edit

    public final int kind;
    public final ClippingsFragment host;
    public final ClipMode mode;
    public final String title;
    public final String content;
    public final ClippingItem item;

    public SaveItemTask(ClippingsFragment host, ClipMode mode, String title,
                       String content, ClippingItem item, int kind) {
        this.kind = kind;
        this.host = host;
        this.mode = mode;
        this.title = title;
        this.content = content;
        this.item = item;
    }

    @Override
    public final void run() {
        switch (kind) {
            case SAVE_CLIPPING: {
                final ClippingsFragment a = host;
                // Same fields with a new kind, so the write runs on the executor rather than the
                // caller's thread.
                App.getDatabaseManager().execute(new SaveItemTask(a, mode, title, content, item, SAVE_CLIPPING_WITH_GROUPID));
                break;
            }
            default: {
                final ClipMode m = mode;
                final ClippingItem result = item;
                final ClippingsFragment a = host;

                // A detached or closing screen ends the task with no write and no result posted.
                final Activity act = a.getActivity();
                if (!(act instanceof MainActivity)) return;
                if (act.isFinishing() || act.isDestroyed()) return;

                // Stays false if any step throws, and the result task then reports the failure.
                boolean ok = false;
                long timestamp = System.currentTimeMillis();
                try {
                    if(m == ClipMode.ADD) {
                        // New clips go into the fragment's current group, stamped with the current
                        // time and the false flag.
                        ClippingItem newClipping = new ClippingItem(title, content, timestamp, false, a.groupId);
                        // Sets the group uid, update time and editor that sync reads.
                        App.getDatabaseManager().prepareForInsert(newClipping);
                        App.getDatabaseManager().insert(newClipping);
                        Analytics.logUse("save_manual");
                    } else if(m == ClipMode.EDIT){
                        DatabaseManager db = App.getDatabaseManager();
                        // Blank content stores "" as the markdown. A null result from
                        // hashText is also stored as "".
                        String markdown = StringUtils.isBlank(content) ? "" : StringUtils.hashText(content);
                        long id = result.getId();
                        String key = result.getUid();
                        long modifiedTime = System.currentTimeMillis();
                        // The device id is stored with the row as the editor of this change.
                        String keyName = db.getDeviceId();
                        // updateEdited returns the number of changed rows. The in-memory item is
                        // updated only when that number is above zero, with the new time used as
                        // both its timestamp and its order timestamp.
                        if(db.clippingDao.updateEdited(id, key, title, content, markdown != null ? markdown : "", timestamp, modifiedTime, keyName) > 0){
                            result.setTitle(title);
                            result.setContent(content);
                            result.setTimestamp(timestamp);
                            result.setTimestamp_order(timestamp);
                        }else {
                            // Nothing was updated: save it as a new clip in the same group.
                            ClippingItem newClipping = new ClippingItem(title, content, timestamp, false, result.getGroupid());
                            App.getDatabaseManager().prepareForInsert(newClipping);
                            App.getDatabaseManager().insert(newClipping);
                        }
                    }
                    // Runs after the write for ADD, for EDIT and for any other mode.
                    NotificationHelper.updateVisibility(act);
                    ClipboardWidgetProvider.updateWidget(act);
                    OverlayService.updateOverlay(act);
                    ok = true;
                } catch (Exception e) {
                }
                // Posted on every path past the activity check, including a failed write, so the
                // fragment gets the outcome together with the mode.
                a.mainHandler.post(new AddClipResultTask(a, ok, m));
                break;
            }
        }
    }
}
