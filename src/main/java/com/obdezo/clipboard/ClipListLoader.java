/*
 * Builds the clip list for a ClippingsFragment off the UI thread and hands it back, or asks the
 * fragment to reload. The kind chosen at construction picks the branch. RELOAD calls reloadClips
 * directly. Any other kind queries the database for the fragment's groupId, sorts the rows and
 * posts them to the UI thread inside a DispatchRunnable with code 23. The load stops without
 * posting when the host is not attached to a live MainActivity, when the group is -2, or when any
 * step throws.
 */
package com.obdezo.clipboard;

import android.app.Activity;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.util.Log;

import java.util.List;

import app.drive.DispatchRunnable;
import app.settings.StringUtils;
import com.obdezo.clipboard.database.ClippingItem;
import com.obdezo.clipboard.database.DatabaseManager;

/** Loader {@code Runnable}s in {@link ClippingsFragment}. */
public final class ClipListLoader implements Runnable {

    /**
     * RELOAD is the only kind with its own case; LOAD_CLIPS and any other value fall to the
     * default query branch.
     */
    static final int RELOAD     = 0;
    static final int LOAD_CLIPS = 1;

    public final int kind;
    public final ClippingsFragment host;

    public ClipListLoader(ClippingsFragment host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void run() {
        final ClippingsFragment a = host;
        switch (kind) {
            case RELOAD:
                a.reloadClips();
                break;
            default:
                // Checked before the query so no database work is done for a detached or closing
                // screen; a null activity also fails the instanceof test.
                final Activity act = a.getActivity();
                if (!(act instanceof MainActivity)) return;
                if (act.isFinishing() || act.isDestroyed()) return;
                final int groupId = a.groupId;
                // A groupId of -2 ends the load with nothing posted.
                if (groupId == -2) return;

                List<ClippingItem> list;
                try {
                    // -1 selects clipboard previews, 0 selects snippet previews, and any other id
                    // selects that group's previews; each query is capped at 10000 rows.
                    if(groupId == -1) {
                        try {
                            list = DatabaseManager.toClippingItems(App.getDatabaseManager().clippingDao.getAllClipboardPreview(10000));
                        }catch (SQLiteBlobTooBigException e){
                            // After an oversized row, recoverFromBlobTooBig runs and the same
                            // query is tried once more; a second failure reaches the outer catch.
                            StringUtils.recoverFromBlobTooBig();
                            list = DatabaseManager.toClippingItems(App.getDatabaseManager().clippingDao.getAllClipboardPreview(10000));
                        }
                    }else if(groupId == 0) {
                        try {
                            list = DatabaseManager.toClippingItems(App.getDatabaseManager().clippingDao.getAllSnippetPreview(10000));
                        }catch (SQLiteBlobTooBigException e){
                            StringUtils.recoverFromBlobTooBig();
                            list = DatabaseManager.toClippingItems(App.getDatabaseManager().clippingDao.getAllSnippetPreview(10000));
                        }
                    }else{
                        DatabaseManager databaseManager = App.getDatabaseManager();
                        // Widened to long for the group query.
                        long id = a.groupId;
                        try {
                            list = DatabaseManager.toClippingItems(databaseManager.clippingDao.getAllGroupPreview(id, 10000));
                        }catch (SQLiteBlobTooBigException e){
                            StringUtils.recoverFromBlobTooBig();
                            list = DatabaseManager.toClippingItems(databaseManager.clippingDao.getAllGroupPreview(id, 10000));
                        }
                    }
                    // Sorted on this worker thread with comparator mode 0, which also receives the
                    // fragment.
                    list.sort(new ClipComparator(0, a));
                } catch (Exception e) {
                    // Any failure is logged and drops the load, and the UI gets no update.
                    Log.e("ClipListLoader", "Failed to load clippings for group " + groupId, e);
                    return;
                }

                // Reached only with a sorted list; the fragment receives it on the UI thread
                // through dispatch code 23.
                act.runOnUiThread(new DispatchRunnable(a, 23, list));
                break;
        }
    }
}
