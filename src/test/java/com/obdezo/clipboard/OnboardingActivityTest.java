/*
 * Drives the first-run flow from start to finish. A first MainActivity start launches
 * OnboardingActivity for a result, and three clicks on the next button walk its three pager pages.
 * The last click finishes the activity and stores done in onboarding_pref. After a cancelled
 * result reaches the main screen, a second start must launch no onboarding. The shared database is
 * closed after the test.
 */
package com.obdezo.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {
    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    @Test
    public void firstStartWalksThePagesStoresDoneAndTheSecondStartSkipsIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.settle();
        // The first start must have used startActivityForResult. Its intent is reused later, both
        // to build the onboarding activity and to send the result back.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(OnboardingActivity.class.getName(), started.intent.getComponent().getClassName());

        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, started.intent).setup().get();
        assertEquals(3, onboarding.pager.getAdapter().getItemCount());
        onboarding.nextButton.performClick();
        onboarding.nextButton.performClick();
        // Two clicks move from page 0 to page 2. Idling the main looper lets the pager settle
        // before its current item and the relabelled button are read.
        ShadowLooper.idleMainLooper();
        assertEquals(2, onboarding.pager.getCurrentItem());
        assertEquals(onboarding.getString(R.string.onb_btn_start), onboarding.nextButton.getText().toString());
        // On the last page the button shows the start label, and this third click ends onboarding
        // instead of paging on.
        onboarding.nextButton.performClick();

        assertTrue(onboarding.isFinishing());
        assertTrue(main.getSharedPreferences("onboarding_pref", 0).getBoolean("done", false));
        // Onboarding sets no result: the main screen gets RESULT_CANCELED and goes on.
        Shadows.shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());
        MainActivityTest.settle();

        // The started-activity record is the application's: the first start's entries are cleared.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.settle();
        // Drains every activity the second start launched. A component-less intent maps to null,
        // so it cannot match the onboarding class.
        for (Intent next; (next = Shadows.shadowOf(second).getNextStartedActivity()) != null; ) {
            assertNotEquals(OnboardingActivity.class.getName(),
                    next.getComponent() == null ? null : next.getComponent().getClassName());
        }
    }
}
