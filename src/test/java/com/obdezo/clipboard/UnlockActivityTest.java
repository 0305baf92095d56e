package com.obdezo.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.settings.AppState;
import np.NPFog;

/**
 * The free pass screen. The ads stand-in never fills, so every pass here comes from the daily
 * automatic grant that follows a failed ad load.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockActivityTest {
    private static final long THREE_HOURS = 3L * 60 * 60_000L;

    @Before
    public void setUp() throws Exception {
        ProTestSupport.freshSingletons();
    }

    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
        ProTestSupport.clearSingletons();
    }

    /**
     * A returning user opens the app: MainActivity runs the consent step (never required here)
     * and the ads start-up, after which ads may be requested.
     */
    static ActivityController<MainActivity> openAppWithConsent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("onboarding_pref", 0).edit().putBoolean("done", true).commit();
        Shadows.shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivityTest.settle();
        ConsentManager consent = ConsentManager.getInstance(app);
        for (int i = 0; i < 100 && !consent.canRequestAds; i++) Thread.sleep(20);
        assertTrue(consent.isConsentObtained());
        assertTrue(consent.canRequestAds);
        return main;
    }

    static UnlockActivity openUnlock(String src) {
        UnlockActivity activity = Robolectric.buildActivity(UnlockActivity.class,
                UnlockActivity.createIntent(RuntimeEnvironment.getApplication(), src)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static SharedPreferences prefs() {
        return ProTestSupport.prefs();
    }

    @Test
    public void withoutAnAdTheButtonGivesTheDailyThreeHourPass() throws Exception {
        ActivityController<MainActivity> main = openAppWithConsent();
        // The main screen's container holds the banner, whose request ended in no fill: hidden.
        ShadowLooper.idleMainLooper();
        FrameLayout banner = main.get().findViewById(NPFog.d(2111872758));
        assertTrue(banner.getChildAt(0) instanceof A2.b_2);
        assertEquals(View.GONE, banner.getVisibility());
        UnlockActivity activity = openUnlock("overlay");
        // The ad requested on opening failed to load: no pass yet, the button offers the video.
        assertEquals(activity.getString(R.string.unlock_interstitial_button_ad), activity.primaryButton.getText().toString());
        ProTestSupport.assertSidePadding(activity.primaryButton);
        assertEquals(0L, AppState.getInstance().getOverlayExpiry());

        long before = System.currentTimeMillis();
        activity.primaryButton.performClick();
        // A new ad is asked for first; the pass follows its failure.
        assertTrue(activity.adRequested);
        assertEquals(0L, AppState.getInstance().getOverlayExpiry());
        ShadowLooper.idleMainLooper();

        long expiry = AppState.getInstance().getOverlayExpiry();
        assertTrue(expiry >= before + THREE_HOURS && expiry <= System.currentTimeMillis() + THREE_HOURS);
        assertEquals(expiry, MainActivity.getImageFreePassExpiry(activity));
        assertEquals(expiry, prefs().getLong("pref_group_free_pass_expiry", 0L));
        assertEquals(AppState.todayDate(), prefs().getString("pref_auto_grant_date", ""));
        assertEquals(1, AppState.getInstance().getFreePassGrantsSince(System.currentTimeMillis()).size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(NPFog.d(2111872443));
        assertEquals(activity.getString(NPFog.d(2113510980)), message.getText().toString());
        assertFalse(AppState.getInstance().hasAccess());

        // Closing the dialog closes the screen.
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());

        // Once the user is pro, the main screen drops its banner.
        ProTestSupport.makePaid();
        main.pause().resume();
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void theAutomaticPassIsGivenOncePerDay() throws Exception {
        openAppWithConsent();
        // Today's automatic pass was given earlier (and has run out since).
        prefs().edit().putString("pref_auto_grant_date", AppState.todayDate()).commit();
        UnlockActivity activity = openUnlock("image");

        activity.primaryButton.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(0L, AppState.getInstance().getOverlayExpiry());
        assertEquals(0L, MainActivity.getImageFreePassExpiry(activity));
        assertEquals(activity.getString(R.string.unlock_pass_already_used), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.unlock_interstitial_button_pass), activity.primaryButton.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void inRussiaNoAdIsRequestedAndThePassComesAtOnce() throws Exception {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(telephony).setNetworkCountryIso("ru");
        openAppWithConsent();
        UnlockActivity activity = openUnlock("group_limit");

        activity.primaryButton.performClick();

        // Granted at once, with no ad request and nothing left for the main thread to run.
        assertFalse(activity.adRequested);
        assertTrue(AppState.isActive(prefs().getLong("pref_group_free_pass_expiry", 0L)));
        // Renewing an ended pass is not offered there.
        prefs().edit().putLong("pref_overlay_expiry", System.currentTimeMillis() - 1000L)
                .putLong("pref_overlay_pass_used_for", System.currentTimeMillis() - 1000L).commit();
        assertFalse(UnlockActivity.hasFreePass(activity, "overlay"));
    }

    @Test
    public void withoutConsentTheButtonAsksForThePrivacyChoiceAndGrantsNothing() throws Exception {
        // Opened before MainActivity ran its consent step in this process (e.g. from the panel).
        UnlockActivity activity = openUnlock("overlay");

        activity.primaryButton.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.unlock_error_billing_unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals(0L, AppState.getInstance().getOverlayExpiry());
        assertFalse(activity.autoGrant);
    }

    @Test
    public void aPaidUserIsSentAway() throws Exception {
        ProTestSupport.makePaid();

        UnlockActivity activity = openUnlock("overlay");

        assertTrue(activity.isFinishing());
    }
}
