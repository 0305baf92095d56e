package com.obdezo.clipboard;

import app.settings.AppState;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdezo.clipboard.database.DatabaseManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Two devices of one Drive account inside one test: switching parks the current device's clip
 * database and its identity and sync preferences, and brings back the other's (empty at first).
 */
public final class TwoDevices {
    private static final String[] DEVICE_PREFS = {"device_identity", "sync_state"};

    private final Context context;
    private final Map<String, Map<String, Map<String, ?>>> parkedPrefs = new HashMap<>();
    private String device = "A";

    public TwoDevices(Context context) {
        this.context = context.getApplicationContext();
    }

    public void switchTo(String next) throws Exception {
        TestSupport.closeDatabase();
        File dbFile = context.getDatabasePath("clipboard_db");
        for (String suffix : new String[]{"", "-wal", "-shm", "-journal"}) {
            File live = new File(dbFile.getPath() + suffix);
            File parked = new File(dbFile.getPath() + suffix + "." + device);
            parked.delete();
            if (live.exists()) assertTrue(live.renameTo(parked));
            File back = new File(dbFile.getPath() + suffix + "." + next);
            if (back.exists()) assertTrue(back.renameTo(live));
        }
        Map<String, Map<String, ?>> mine = new HashMap<>();
        for (String name : DEVICE_PREFS) {
            SharedPreferences prefs = context.getSharedPreferences(name, 0);
            mine.put(name, new HashMap<>(prefs.getAll()));
            SharedPreferences.Editor edit = prefs.edit().clear();
            Map<String, ?> theirs = parkedPrefs.containsKey(next) ? parkedPrefs.get(next).get(name) : null;
            if (theirs != null) {
                for (Map.Entry<String, ?> e : theirs.entrySet()) put(edit, e.getKey(), e.getValue());
            }
            edit.commit();
        }
        parkedPrefs.put(device, mine);
        device = next;
        // App keeps the manager it made at start; the app's own save and delete paths go through it.
        Field field = App.class.getDeclaredField("databaseManager");
        field.setAccessible(true);
        field.set(null, DatabaseManager.getInstance(context));
        // The settings holder was reset with the database; the app sets it up again as it does at start.
        AppState.init(context);
    }

    private static void put(SharedPreferences.Editor edit, String key, Object value) {
        if (value instanceof Boolean) edit.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) edit.putInt(key, (Integer) value);
        else if (value instanceof Long) edit.putLong(key, (Long) value);
        else if (value instanceof Float) edit.putFloat(key, (Float) value);
        else if (value instanceof Set) edit.putStringSet(key, (Set<String>) value);
        else edit.putString(key, (String) value);
    }
}
