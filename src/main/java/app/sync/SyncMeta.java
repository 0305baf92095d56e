package app.sync;

import android.content.Context;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.obdezo.clipboard.database.DatabaseManager;

/**
 * The helpers of the Drive sync over the sync_meta and sync_change tables, and the masked account
 * e-mail.
 */
public final class SyncMeta {
    public final SupportSQLiteDatabase db;

    private SyncMeta(SupportSQLiteDatabase db) {
        this.db = db;
    }

    private static SupportSQLiteDatabase open(Context context) {
        return DatabaseManager.getInstance(context.getApplicationContext()).database.getOpenHelper().getWritableDatabase();
    }

    /** A writer on the clip database. */
    public static SyncMeta writer(Context context) {
        return new SyncMeta(open(context));
    }

    /** Runs one statement with its arguments bound, e.g. a sync_meta write. */
    public void execute(String sql, Object[] args) {
        db.execSQL(sql, args);
    }

    /** True once this database holds everything this device had on Drive (sync_meta "bootstrapped"). */
    public static boolean isBootstrapped(Context context) {
        try (Cursor c = open(context).query("SELECT v FROM sync_meta WHERE k = ?", new Object[]{"bootstrapped"})) {
            return c.moveToFirst() && !c.isNull(0) && c.getLong(0) == 1L;
        }
    }

    /**
     * The database's fingerprint: the random instance id made when the sync tables were created.
     * A restored or reinstalled database has another one. "" when there is none.
     */
    public static String instanceId(Context context) {
        try (Cursor c = open(context).query("SELECT v FROM sync_meta WHERE k = ?", new Object[]{"instance"})) {
            if (c.moveToFirst() && !c.isNull(0)) {
                return c.getString(0);
            }
            return "";
        }
    }

    /** True if this device changed a clip after change sequence cursor. */
    public static boolean hasOwnChangesAfter(Context context, String deviceId, long cursor) {
        try (Cursor c = open(context).query("SELECT EXISTS(SELECT 1 FROM sync_change s JOIN clipping c ON c.uid = s.uid "
                + "WHERE s.seq > ? AND c.last_editor = ?)", new Object[]{cursor, deviceId})) {
            return c.moveToFirst() && c.getInt(0) != 0;
        }
    }

    /**
     * Shows an account e-mail with most of its name hidden, e.g. jane.doe@example.com as
     * ja***@example.com.
     */
    public static String maskEmail(String email) {
        if (email == null) {
            return "";
        }
        int at = email.indexOf('@');
        String name = at < 0 ? email : email.substring(0, at);
        String domain = at < 0 ? "" : email.substring(at);
        String shown = name.length() <= 2 ? name.substring(0, Math.min(1, name.length())) : name.substring(0, 2);
        return shown + "***" + domain;
    }

    /**
     * Deletes clip and group tombstones older than cutoff. Without a device id (never synced) all
     * of them go. Otherwise a clip tombstone of this device whose change is after keepAfter (not
     * on Drive yet) stays, and so does any tombstone changed after syncedUntil.
     */
    public static void purgeTombstones(Context context, long cutoff, String deviceId, long keepAfter, long syncedUntil) {
        DatabaseManager manager = DatabaseManager.getInstance(context.getApplicationContext());
        if (deviceId == null) {
            manager.clippingDao.purgeTombstones(cutoff);
            manager.groupDao.purgeTombstones(cutoff);
            return;
        }
        SupportSQLiteDatabase db = open(context);
        db.execSQL("DELETE FROM clipping WHERE deleted = 1 AND updated_at < ? AND updated_at <= ? "
                        + "AND NOT (last_editor = ? AND uid IN (SELECT uid FROM sync_change WHERE seq > ?))",
                new Object[]{cutoff, syncedUntil, deviceId, keepAfter});
        db.execSQL("DELETE FROM group1 WHERE deleted = 1 AND updated_at < ? AND updated_at <= ?",
                new Object[]{cutoff, syncedUntil});
    }
}
