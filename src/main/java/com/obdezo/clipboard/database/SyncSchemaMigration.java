/*
 * Room open callback that keeps a change log for the clipping table on every database open.
 * sync_meta holds a 'seq' counter and a random 'instance' ID. sync_change maps each clipping uid
 * to the seq value of its latest change. Triggers maintain the log on insert, update and delete.
 * Everything after the existence check runs in one transaction.
 */
package com.obdezo.clipboard.database;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class SyncSchemaMigration extends RoomDatabase.Callback {

    @Override public void onOpen(SupportSQLiteDatabase db) {
        // The check runs before the CREATE statements, because after them the table always exists
        // and seeding could no longer be told apart from a fresh start.
        boolean hadSyncChange;
        try (Cursor c = db.query(
                "SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = 'sync_change'")) {
            hadSyncChange = c.moveToFirst();
        }

        db.beginTransaction();

        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS sync_meta (k TEXT PRIMARY KEY NOT NULL, v)");
            db.execSQL("CREATE TABLE IF NOT EXISTS sync_change (uid TEXT PRIMARY KEY NOT NULL, seq INTEGER NOT NULL)");
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_sync_change_seq ON sync_change(seq)");
            db.execSQL("INSERT OR IGNORE INTO sync_meta (k, v) VALUES ('seq', 0)");
            // randomblob(16) turned into hex gives a 32-character lowercase ID. INSERT OR IGNORE
            // keeps the first one ever stored.
            db.execSQL("INSERT OR IGNORE INTO sync_meta (k, v) VALUES ('instance', lower(hex(randomblob(16))))");

            // The change log is seeded from existing rows only when it did not exist before
            if (!hadSyncChange) {
                // Existing clippings are seeded using their row id as their seq. 'seq' is then
                // raised to the highest id. For example, with a maximum id of 120, the next change
                // gets 121.
                db.execSQL("INSERT OR IGNORE INTO sync_change (uid, seq) "
                        + "SELECT uid, id FROM clipping WHERE uid <> ''");
                db.execSQL("UPDATE sync_meta SET v = MAX(v, "
                        + "(SELECT COALESCE(MAX(id), 0) FROM clipping)) WHERE k = 'seq'");
            }

            // The triggers are dropped and recreated on every open, so the definitions always
            // match this code.
            db.execSQL("DROP TRIGGER IF EXISTS sync_change_ins");
            db.execSQL("DROP TRIGGER IF EXISTS sync_change_upd");
            db.execSQL("DROP TRIGGER IF EXISTS sync_change_del");
            // The counter is bumped first, and then the row for the uid is updated if it exists or
            // inserted if it does not, so each uid keeps a single entry.
            db.execSQL("CREATE TRIGGER sync_change_ins AFTER INSERT ON clipping BEGIN "
                    + "UPDATE sync_meta SET v = v + 1 WHERE k = 'seq'; "
                    + "UPDATE sync_change SET seq = (SELECT v FROM sync_meta WHERE k = 'seq') WHERE uid = NEW.uid; "
                    + "INSERT INTO sync_change (uid, seq) SELECT NEW.uid, (SELECT v FROM sync_meta WHERE k = 'seq') "
                    + "WHERE NOT EXISTS (SELECT 1 FROM sync_change WHERE uid = NEW.uid); "
                    + "END");
            // Only updates to the listed columns fire this trigger. When a uid changes, the old
            // uid's entry is removed before the new uid is recorded.
            db.execSQL("CREATE TRIGGER sync_change_upd AFTER UPDATE OF uid, group_uid, title, content, pinned, timestamp, timestamp_order, "
                    + "mime, image_sha256, width, height, size_bytes, updated_at, deleted, last_editor, extra_json ON clipping BEGIN "
                    + "DELETE FROM sync_change WHERE uid = OLD.uid AND OLD.uid <> NEW.uid; "
                    + "UPDATE sync_meta SET v = v + 1 WHERE k = 'seq'; "
                    + "UPDATE sync_change SET seq = (SELECT v FROM sync_meta WHERE k = 'seq') WHERE uid = NEW.uid; "
                    + "INSERT INTO sync_change (uid, seq) SELECT NEW.uid, (SELECT v FROM sync_meta WHERE k = 'seq') "
                    + "WHERE NOT EXISTS (SELECT 1 FROM sync_change WHERE uid = NEW.uid); "
                    + "END");
            db.execSQL("CREATE TRIGGER sync_change_del AFTER DELETE ON clipping BEGIN "
                    + "DELETE FROM sync_change WHERE uid = OLD.uid; "
                    + "END");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
