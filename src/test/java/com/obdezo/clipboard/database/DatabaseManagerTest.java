/*
 * Tests DatabaseManager against a real on-disk database under Robolectric: storing, listing,
 * editing, moving and soft-deleting clips, deleting a group, removing image files, and migrating a
 * hand-built version-1 database. Each test builds its own manager with DatabaseManager.create and
 * runs its body on that manager's executor through onDbThread. The After hook closes the database
 * and resets the singletons so the next test opens a fresh one.
 */
package com.obdezo.clipboard.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdezo.clipboard.TestSupport;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeSingletons() throws Exception {
        TestSupport.closeDatabase();
    }

    /** The app touches the database on DatabaseManager's executor only; so do the tests. */
    private static void onDbThread(DatabaseManager db, Runnable body) throws Throwable {
        // Waiting on the future makes the body finish before the test returns; unwrapping the
        // ExecutionException rethrows the body's own assertion error, so JUnit reports it rather
        // than a wrapper.
        try {
            db.executor.submit(body).get();
        } catch (ExecutionException e) {
            throw e.getCause();
        }
    }

    /**
     * Both timestamps get the same time; a groupId of -1 lands in the clipboard, as the tests
     * below check.
     */
    private static ClippingItem textClip(String content, long groupId, long time) {
        ClippingItem item = new ClippingItem();
        item.setTitle("");
        item.setContent(content);
        item.setTimestamp(time);
        item.setTimestamp_order(time);
        item.setGroupid(groupId);
        return item;
    }

    private GroupItem addGroup(DatabaseManager db, String name) {
        GroupItem group = new GroupItem(name);
        db.groupDao.insert(group);
        // The group is looked up again by its uid and that stored row is returned, so callers use
        // the id the database holds.
        return db.groupDao.findByUid(group.getUid());
    }

    @Test
    public void storesListsUpdatesMovesAndDeletesClips() throws Throwable {
        DatabaseManager db = DatabaseManager.create(app);
        onDbThread(db, () -> {
            ClippingItem older = textClip("first", -1, 1000L);
            ClippingItem newer = textClip("second", -1, 2000L);
            db.prepareForInsert(older);
            db.insert(older);
            db.prepareForInsert(newer);
            db.insert(newer);

            List<ClippingItem> clipboard = db.clippingDao.getAllClipboardPreview(100);
            assertEquals(2, clipboard.size());
            // The preview lists the newer clip first, so index 1 is the clip stamped 1000.
            ClippingItem stored = clipboard.get(1);
            assertEquals("first", stored.getContent());
            assertEquals("clipboard", stored.getGroupUid());
            assertEquals(db.getDeviceId(), stored.getLastEditor());
            assertNotEquals(clipboard.get(0).getUid(), stored.getUid());

            // The edit names the row by both id and uid; getText then reads the new content back
            // by id.
            db.clippingDao.updateEdited(stored.getId(), stored.getUid(), "t", "edited", "", 3000L, 3000L, db.getDeviceId());
            assertEquals("edited", db.getText(stored.getId()));

            GroupItem work = addGroup(db, "Work");
            db.moveToGroup(Collections.singletonList(stored), work.getId());
            List<ClippingItem> inGroup = db.clippingDao.getAllGroupPreview(work.getId(), 100);
            assertEquals(1, inGroup.size());
            assertEquals(work.getUid(), inGroup.get(0).getGroupUid());
            // After the move only the clip stamped 2000 is left in the clipboard list.
            assertEquals(1, db.clippingDao.getAllClipboardPreview(100).size());

            db.delete(inGroup);
            assertTrue(db.clippingDao.getAllGroupPreview(work.getId(), 100).isEmpty());
            // Deleting is soft: the row drops out of the previews but is still found by uid,
            // flagged as deleted.
            assertTrue(db.clippingDao.findByUid(stored.getUid()).isDeleted());
        });
    }

    @Test
    public void deletingAGroupSendsItsClipsToTheClipboard() throws Throwable {
        DatabaseManager db = DatabaseManager.create(app);
        onDbThread(db, () -> {
            GroupItem work = addGroup(db, "Work");
            ClippingItem clip = textClip("kept", work.getId(), 1000L);
            db.prepareForInsert(clip);
            db.insert(clip);

            db.deleteGroup(work);

            assertTrue(db.groupDao.findByUid(work.getUid()).isDeleted());
            List<ClippingItem> clipboard = db.clippingDao.getAllClipboardPreview(100);
            assertEquals(1, clipboard.size());
            assertEquals("clipboard", clipboard.get(0).getGroupUid());
            // An id one past the group's names no inserted group, and groupUidOf answers clipboard
            // for it.
            assertEquals("clipboard", db.groupUidOf(work.getId() + 1));
        });
    }

    @Test
    public void deleteFileKeepsAnImageThatALiveClipStillNames() throws Throwable {
        DatabaseManager db = DatabaseManager.create(app);
        File image = new File(DatabaseManager.getImagesDir(app), "abc");
        assertTrue(image.createNewFile());
        onDbThread(db, () -> {
            db.insertImageClip(image.getPath(), image.getPath(), "image/png", "abc", 1, 1, 0L, 1000L, -1L);

            // The clip inserted above still names this path, so deleteFile keeps the file.
            db.deleteFile(image.getPath());
            assertTrue(image.exists());

            // Once that clip is deleted, no live clip names the file and it is gone.
            db.delete(db.clippingDao.getAllClipboardPreview(100));
            assertFalse(image.exists());
        });
    }

    @Test
    public void versionOneDatabaseMigratesToThreeAndOpens() throws Throwable {
        // App.onCreate has already opened a version-3 database: it is closed and removed first.
        DatabaseManager.getInstance(app).executor.submit(() -> { }).get();
        TestSupport.closeDatabase();
        app.deleteDatabase("clipboard_db");
        File path = app.getDatabasePath("clipboard_db");
        path.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(path, null);
        // These version-1 tables have no uid, update time or mime columns; the migration must add
        // them.
        v1.execSQL("CREATE TABLE clipping (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, title TEXT, content TEXT, "
                + "timestamp INTEGER NOT NULL, timestamp_order INTEGER NOT NULL, pinned INTEGER NOT NULL, groupid INTEGER NOT NULL)");
        v1.execSQL("CREATE TABLE group1 (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT, sortOrder INTEGER NOT NULL)");
        v1.execSQL("INSERT INTO group1 (id, name, sortOrder) VALUES (5, 'Work', 0)");
        // The four clips cover group ids -1, 0, 5 (the existing Work group) and 9 (no such group);
        // only c is pinned.
        v1.execSQL("INSERT INTO clipping (title, content, timestamp, timestamp_order, pinned, groupid) VALUES "
                + "('', 'a', 10, 10, 0, -1), ('', 'b', 20, 20, 0, 0), ('', 'c', 30, 30, 1, 5), ('', 'd', 40, 40, 0, 9)");
        // Marking the file as version 1 makes the database run its migrations from there when the
        // manager opens it.
        v1.setVersion(1);
        v1.close();

        DatabaseManager db = DatabaseManager.create(app);
        onDbThread(db, () -> {
            List<ClippingItem> all = db.clippingDao.getAll();
            assertEquals(4, all.size());
            HashSet<String> uids = new HashSet<>();
            for (ClippingItem item : all) {
                uids.add(item.getUid());
                // The migration fills each old row's update time from its timestamp and its mime
                // type with text/plain.
                assertEquals(item.getTimestamp(), item.getUpdatedAt());
                assertEquals("text/plain", item.getMime());
            }
            // Four distinct uids: every migrated row got its own.
            assertEquals(4, uids.size());
            String workUid = db.groupDao.findUidById(5);
            assertEquals(workUid, db.clippingDao.getAllGroupPreview(5, 10).get(0).getGroupUid());
            assertEquals("snippets", db.clippingDao.getAllSnippetPreview(10).get(0).getGroupUid());
            // Clip d named the missing group 9 and is placed in the clipboard.
            assertEquals("clipboard", db.clippingDao.findByContent("d", 9).getGroupUid());

            ClippingItem added = textClip("e", -1, 50L);
            db.prepareForInsert(added);
            db.insert(added);
            // A clip inserted after migration gets a row in sync_change under its uid, read here
            // with a raw query through the open helper.
            try (Cursor c = db.database.getOpenHelper().getReadableDatabase()
                    .query("SELECT seq FROM sync_change WHERE uid = ?", new Object[]{added.getUid()})) {
                assertTrue(c.moveToFirst());
            }
        });
    }
}
