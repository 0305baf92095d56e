package com.obdezo.clipboard;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.impl.WorkManagerImpl;

import app.settings.AppState;

import org.robolectric.RuntimeEnvironment;


/**
 * Process-wide singletons outlive a test while each test gets a new Application: these are set
 * back so the next test opens them on its own application.
 */
public final class ProTestSupport {
    private ProTestSupport() {
    }

    /** Called from @Before: settings, WorkManager, consent and the cached country start afresh. */
    public static void freshSingletons() throws Exception {
        clearSingletons();
        AppState.init(RuntimeEnvironment.getApplication());
    }

    /** Called from @After too, so a later test does not inherit this one's pro state or consent. */
    public static void clearSingletons() throws Exception {
        TestSupport.setStatic(AppState.class, "instance", null);
        TestSupport.setStatic(WorkManagerImpl.class, "sDelegatedInstance", null);
        TestSupport.setStatic(WorkManagerImpl.class, "sDefaultInstance", null);
        TestSupport.setStatic(ConsentManager.class, "instance", null);
        TestSupport.setStatic(com.google.android.gms.internal.consent_sdk.b_2.class, "instance", null);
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
