package com.obdezo.clipboard;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.work.impl.WorkManagerImpl;

import app.settings.AppState;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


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

    /**
     * The pro screens' insets listeners take over the root's padding; the view still stands 16dp
     * from the window's left edge.
     */
    static void assertSidePadding(View view) {
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertEquals(Math.round(16 * view.getResources().getDisplayMetrics().density), at[0]);
    }

    /** What ProManager.grantProAccess writes after a real purchase. */
    public static void makePaid() {
        prefs().edit().putBoolean("pref_pro_active", true).putLong("pref_pro_expiry", 0L).commit();
    }
}
