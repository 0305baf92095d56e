/*
 * Walks a first launch of MainActivity under Robolectric: onboarding is started for a result, then
 * the notification permission is requested, then the auto-save intro is started with source
 * "first". After each step the test feeds back what the real screen would return, a cancelled
 * result or a granted permission, and settles the database executor and main looper so the next
 * step gets scheduled. A second MainActivity on the same application then starts nothing and shows
 * the clip list, so the first-run state outlasts the first activity instance.
 */
package com.obdezo.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {
    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    @Test
    public void firstRunWalksOnboardingPermissionAndAutoSaveIntroThenSecondRunGoesToTheList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.settle();
        ShadowActivity shadow = shadowOf(main);

        // Onboarding first: its skip button finishes it and marks it done.
        Intent onboarding = shadow.getNextStartedActivityForResult().intent;
        assertEquals(OnboardingActivity.class.getName(), onboarding.getComponent().getClassName());
        OnboardingActivity intro = Robolectric.buildActivity(OnboardingActivity.class, onboarding).setup().get();
        intro.skipButton.performClick();
        assertTrue(intro.isFinishing());
        // Hands MainActivity the cancelled result the finished onboarding screen would return,
        // which lets it move on to the permission request.
        shadow.receiveResult(onboarding, Activity.RESULT_CANCELED, null);

        // Then the notification permission (API 33+).
        assertEquals(1002, shadow.getLastRequestedPermission().requestCode);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED, so this replays the user
        // allowing notifications for request 1002.
        main.onRequestPermissionsResult(1002, new String[]{"android.permission.POST_NOTIFICATIONS"}, new int[]{0});
        MainActivityTest.settle();

        // Consent is not required, so the auto-save intro follows once.
        Intent autoSave = shadow.getNextStartedActivity();
        assertNotNull(autoSave);
        assertEquals(AutoSaveIntroActivity.class.getName(), autoSave.getComponent().getClassName());
        assertEquals("first", autoSave.getStringExtra("src"));
        Robolectric.buildActivity(AutoSaveIntroActivity.class, autoSave).setup();

        // A second start goes straight to the clip list.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.settle();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof ClippingsFragment);
    }
}
