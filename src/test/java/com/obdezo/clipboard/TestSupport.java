package com.obdezo.clipboard;

import com.obdezo.clipboard.database.AppDatabase;
import com.obdezo.clipboard.database.DatabaseManager;

import java.lang.reflect.Field;

/** The database and its holder are process-wide singletons: each test closes them so the next gets fresh ones. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void closeDatabase() throws Exception {
        Field db = AppDatabase.class.getDeclaredField("INSTANCE");
        db.setAccessible(true);
        AppDatabase open = (AppDatabase) db.get(null);
        if (open != null) open.close();
        db.set(null, null);
        Field manager = DatabaseManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
    }
}
