package com.obdezo.clipboard;

import app.settings.AppState;

import com.obdezo.clipboard.database.AppDatabase;
import com.obdezo.clipboard.database.DatabaseManager;

import java.lang.reflect.Field;

/**
 * The database, its holder and the settings singleton are process-wide: each test closes them so the next gets
 * fresh ones (App.onCreate opens the settings of its own application only while none are open).
 */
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
        Field settings = AppState.class.getDeclaredField("instance");
        settings.setAccessible(true);
        settings.set(null, null);
    }
}
