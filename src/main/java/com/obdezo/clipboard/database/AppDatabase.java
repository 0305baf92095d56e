/*
 * Holds one process-wide Room database named clipboard_db, which exposes the clipping and group
 * DAOs. getInstance builds it on the first call under a class lock, with both schema migrations
 * and an open callback registered, and every later call returns the same object.
 */
package com.obdezo.clipboard.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class AppDatabase extends RoomDatabase {

    public abstract ClippingDao clippingDao();

    public abstract GroupDao groupDao();

    /**
     * Volatile, so a thread that passes the unlocked null check sees a fully built instance.
     */
    private static volatile AppDatabase INSTANCE;

    public static AppDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    // The application context keeps the long-lived singleton from holding on to a
                    // caller's Activity.
                    RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class, "clipboard_db");

                    builder.addMigrations(MIGRATION_1_2, MIGRATION_2_3);

                    builder.addCallback(new SyncSchemaMigration());

                    INSTANCE = builder.build();
                }
            }
        }
        return INSTANCE;
    }

    private static void backfillUids(SupportSQLiteDatabase db, String tableName) {
        // Touches only rows whose uid is NULL or empty, giving each one a random lowercase hex
        // string shaped 8-4-4-4-12, with version digit 4 and a variant from 89ab. tableName is
        // concatenated into the SQL, so it has to be a fixed table name.
        db.execSQL("UPDATE " + tableName + " SET uid = lower("
                + "    hex(randomblob(4)) || '-' ||"
                + "    hex(randomblob(2)) || '-4' ||"
                + "    substr(hex(randomblob(2)), 2) || '-' ||"
                + "    substr('89ab', abs(random()) % 4 + 1, 1) ||"
                + "    substr(hex(randomblob(2)), 2) || '-' ||"
                + "    hex(randomblob(6))"
                + ") WHERE uid IS NULL OR uid = ''");
    }

    public static void backfillTableUids(SupportSQLiteDatabase db, String tableName) {
        backfillUids(db, tableName);
    }

    static final Migration MIGRATION_1_2 = new ClippingSchemaMigration(1, 2, 0);
    static final Migration MIGRATION_2_3 = new ClippingSchemaMigration(2, 3, 1);
}
