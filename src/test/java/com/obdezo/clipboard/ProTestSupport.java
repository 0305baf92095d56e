package com.obdezo.clipboard;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.impl.WorkManagerImpl;

import app.settings.AppState;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Process-wide singletons outlive a test while each test gets a new Application: these are set
 * back so the next test opens them on its own application.
 */
public final class ProTestSupport {
    private ProTestSupport() {
    }

    static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Called from @Before: settings, WorkManager, consent and the cached country start afresh. */
    public static void freshSingletons() throws Exception {
        clearSingletons();
        AppState.init(RuntimeEnvironment.getApplication());
    }

    /** Called from @After too, so a later test does not inherit this one's pro state or consent. */
    public static void clearSingletons() throws Exception {
        setStatic(AppState.class, "instance", null);
        setStatic(WorkManagerImpl.class, "sDelegatedInstance", null);
        setStatic(WorkManagerImpl.class, "sDefaultInstance", null);
        setStatic(ConsentManager.class, "instance", null);
        setStatic(com.google.android.gms.internal.consent_sdk.b_2.class, "instance", null);
        ClipboardUtils.sCountryCode = null;
    }

    public static SharedPreferences prefs() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** What ProManager.grantProAccess writes after a real purchase. */
    public static void makePaid() {
        prefs().edit().putBoolean("pref_pro_active", true).putLong("pref_pro_expiry", 0L).commit();
    }
}
