/*
 * Checks the upgrade and manage-pro screens while the store never answers. The upgrade screen
 * shows the missing-price text, starts with the yearly plan selected and shows a retry hint after
 * a delay. Buying and restoring there grant nothing, and the screen closes with RESULT_OK on
 * resume once pro is written to preferences. Manage pro shows an inactive status, an active
 * status, and an active status with the hours and minutes left. Singletons are reset around each
 * test.
 */
package com.obdezo.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.settings.AppState;
import np.NPFog;

@RunWith(RobolectricTestRunner.class)
public class ProScreensTest {
    @Before
    public void setUp() throws Exception {
        ProTestSupport.freshSingletons();
    }

    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
        ProTestSupport.clearSingletons();
    }

    static String text(android.app.Activity activity, int id) {
        // Reads a view's text as a plain string; the id must name a TextView on that activity.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theUpgradeScreenShowsMissingPricesAndItsPurchaseGrantsNothing() throws Exception {
        UpgradeProActivity activity = Robolectric.buildActivity(UpgradeProActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // The store never answers here, so every plan shows the missing-price text.
        String missing = activity.getString(R.string.upgrade_pro_price_missing);
        assertEquals(missing, text(activity, R.id.upgrade_pro_price_monthly));
        assertEquals(missing, text(activity, R.id.upgrade_pro_price_yearly));
        assertEquals(missing, text(activity, R.id.upgrade_pro_price_lifetime));
        assertTrue(activity.findViewById(R.id.upgrade_pro_plan_yearly).isSelected());
        // After 8 s without prices the retry hint appears.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.hintView.getVisibility());

        activity.findViewById(R.id.upgrade_pro_plan_lifetime).performClick();
        activity.findViewById(R.id.upgrade_pro_buy).performClick();
        ShadowLooper.idleMainLooper();
        // With no prices loaded, buying the lifetime plan only shows the try-again toast.
        assertEquals(activity.getString(R.string.please_try_again), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.upgrade_pro_restore).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.upgrade_pro_nothing_restored), ShadowToast.getTextOfLatestToast());

        // After both failed attempts, the shared AppState must still report no access, and the
        // screen stays open.
        assertFalse(AppState.getInstance().hasAccess());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theUpgradeScreenClosesWithResultOkOnceTheUserIsPaid() throws Exception {
        ActivityController<UpgradeProActivity> controller = Robolectric.buildActivity(UpgradeProActivity.class).setup();
        ProTestSupport.makePaid();

        // makePaid runs after setup, so only this pause and resume lets the screen recheck pro
        // state.
        controller.pause().resume();

        assertTrue(controller.get().isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void manageProShowsTheStatusAndTheTimeLeft() throws Exception {
        ManageProActivity free = Robolectric.buildActivity(ManageProActivity.class).setup().get();
        assertEquals(free.getString(R.string.manage_pro_status_inactive), free.statusText.getText().toString());
        ProTestSupport.assertSidePadding(free.statusText);

        ProTestSupport.makePaid();
        ManageProActivity paid = Robolectric.buildActivity(ManageProActivity.class).setup().get();
        assertEquals(paid.getString(R.string.manage_pro_status_active), paid.statusText.getText().toString());
        // An expiry of 0, as makePaid writes, is a grant with no end. It shows as an empty expiry
        // line with the upgrade button hidden.
        assertEquals("", paid.expiryText.getText().toString());
        assertEquals(View.GONE, paid.upgradeButton.getVisibility());

        // A pro grant with an expiry (90 min left, and a little more) shows the hours and minutes.
        ProTestSupport.prefs().edit()
                .putLong("pref_pro_expiry", System.currentTimeMillis() + 90 * 60_000L + 30_000L).commit();
        ManageProActivity timed = Robolectric.buildActivity(ManageProActivity.class).setup().get();
        // The format resource is fetched with hours 1 and minutes 30, then embedded in the expiry
        // string, matching what the screen builds.
        String left = timed.getString(NPFog.d(2113510556), 1L, 30L);
        assertEquals(timed.getString(R.string.manage_pro_expiry, left), timed.expiryText.getText().toString());
    }
}
