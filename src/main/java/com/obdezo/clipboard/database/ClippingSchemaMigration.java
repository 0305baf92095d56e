/*
 * Room migration that runs one of two fixed ALTER and UPDATE scripts on the clipping and group1
 * tables, chosen by variant. Variant 0 adds image and size columns plus two indexes. Any other
 * variant adds sync metadata columns to both tables, fills them from existing data and then adds
 * the unique uid indexes.
 */
package com.obdezo.clipboard.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class ClippingSchemaMigration extends Migration {
    /** 0 adds the image columns; any other value adds the sync columns. */
    public final int variant;

    /**
     * from and to are handed to Room as the schema versions this migration connects. variant alone
     * selects which script runs.
     */
    public ClippingSchemaMigration(int from, int to, int variant) {
        super(from, to);
        this.variant = variant;
    }

    @Override public void migrate(SupportSQLiteDatabase db) {
        switch (variant) {
            case 0:
                db.execSQL("ALTER TABLE clipping ADD COLUMN imagePath TEXT");
                db.execSQL("ALTER TABLE clipping ADD COLUMN thumbPath TEXT");
                // SQLite requires a default when adding a NOT NULL column, so existing rows take
                // 'text/plain' and, below, 0.
                db.execSQL("ALTER TABLE clipping ADD COLUMN mime TEXT NOT NULL DEFAULT 'text/plain'");
                db.execSQL("ALTER TABLE clipping ADD COLUMN contentHash TEXT");
                db.execSQL("ALTER TABLE clipping ADD COLUMN width INTEGER NOT NULL DEFAULT 0");
                db.execSQL("ALTER TABLE clipping ADD COLUMN height INTEGER NOT NULL DEFAULT 0");
                db.execSQL("ALTER TABLE clipping ADD COLUMN size_bytes INTEGER NOT NULL DEFAULT 0");
                db.execSQL("CREATE INDEX IF NOT EXISTS idx_clipping_ts_order ON clipping(timestamp_order)");
                db.execSQL("CREATE INDEX IF NOT EXISTS idx_clipping_content_hash ON clipping(contentHash)");
                return;
            default:
                db.execSQL("ALTER TABLE clipping ADD COLUMN uid TEXT NOT NULL DEFAULT ''");
                db.execSQL("ALTER TABLE clipping ADD COLUMN group_uid TEXT NOT NULL DEFAULT 'clipboard'");
                db.execSQL("ALTER TABLE clipping ADD COLUMN updated_at INTEGER NOT NULL DEFAULT 0");
                db.execSQL("ALTER TABLE clipping ADD COLUMN deleted INTEGER NOT NULL DEFAULT 0");
                db.execSQL("ALTER TABLE clipping ADD COLUMN last_editor TEXT NOT NULL DEFAULT ''");
                db.execSQL("ALTER TABLE clipping ADD COLUMN image_sha256 TEXT NOT NULL DEFAULT ''");
                db.execSQL("ALTER TABLE clipping ADD COLUMN extra_json TEXT NOT NULL DEFAULT ''");
                db.execSQL("ALTER TABLE group1 ADD COLUMN uid TEXT NOT NULL DEFAULT ''");
                db.execSQL("ALTER TABLE group1 ADD COLUMN updated_at INTEGER NOT NULL DEFAULT 0");
                db.execSQL("ALTER TABLE group1 ADD COLUMN deleted INTEGER NOT NULL DEFAULT 0");
                db.execSQL("ALTER TABLE group1 ADD COLUMN last_editor TEXT NOT NULL DEFAULT ''");
                db.execSQL("ALTER TABLE group1 ADD COLUMN extra_json TEXT NOT NULL DEFAULT ''");
                // The current time is written into the SQL as a literal, so every group that had
                // no timestamp gets the same migration-time value.
                db.execSQL("UPDATE group1 SET updated_at = " + System.currentTimeMillis() + " WHERE updated_at = 0");
                // group1 uids are filled before clippings are mapped, because the group_uid
                // subquery further down reads g.uid.
                AppDatabase.backfillTableUids(db, "group1");
                // Existing clippings take their own timestamp as their last update time.
                db.execSQL("UPDATE clipping SET updated_at = timestamp WHERE updated_at = 0");
                // This reads mime and contentHash, so it needs the columns that variant 0 adds.
                db.execSQL("UPDATE clipping SET image_sha256 = contentHash WHERE mime LIKE 'image/%' AND contentHash IS NOT NULL AND contentHash <> ''");
                // groupid -1 maps to 'clipboard' and 0 maps to 'snippets'. A positive groupid maps
                // to that group's uid, or to 'clipboard' when no group has that id.
                db.execSQL("UPDATE clipping SET group_uid = 'clipboard' WHERE groupid = -1");
                db.execSQL("UPDATE clipping SET group_uid = 'snippets' WHERE groupid = 0");
                db.execSQL("UPDATE clipping SET group_uid = COALESCE(" +
                        "  (SELECT g.uid FROM group1 g WHERE g.id = clipping.groupid), 'clipboard')" +
                        " WHERE groupid > 0");
                AppDatabase.backfillTableUids(db, "clipping");
                // The unique indexes are created only after the backfills, because until then
                // every row holds the default '' and would break uniqueness.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_clipping_uid ON clipping(uid)");
                db.execSQL("CREATE INDEX IF NOT EXISTS idx_clipping_updated_at ON clipping(updated_at)");
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_group_uid ON group1(uid)");
        }
    }
}
