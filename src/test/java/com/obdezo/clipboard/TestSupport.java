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
        setStatic(DatabaseManager.class, "instance", null);
        setStatic(AppState.class, "instance", null);
    }

    /** Sets a private static field, such as a singleton's instance. */
    public static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
