/*
 * Tests when the app asks for a store review. A pending-purchase flag in preferences becomes a
 * request on the next main-screen resume. The eligibility checks reject one open but pass two
 * opens with one success. They also reject a prompt 29 days ago but pass one 30 days ago, and
 * refuse a request count of three or an active kill switch. Each test clears the static
 * once-per-process flag and marks onboarding done, so the main screen opens directly.
 */
package com.obdezo.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReviewPrompterTest {
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void newProcess() {
        // One request per process: the flag is static, so each test starts as a fresh process.
        ReviewPrompter.requested.set(false);
        RuntimeEnvironment.getApplication().getSharedPreferences("onboarding_pref", 0).edit().putBoolean("done", true).commit();
    }

    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    @Test
    public void aPurchaseAsksForAReviewOnTheNextResumeOfTheMainScreen() throws Exception {
        SharedPreferences prefs = ReviewPrompter.getPrefs(RuntimeEnvironment.getApplication());
        // What the purchase acknowledgement leaves when a review is due (AcknowledgeListener).
        prefs.edit().putBoolean("review_pending_purchase", true).commit();

        // windowFocusChanged(true) after setup stands for the main screen gaining focus. The
        // one-second idle then runs whatever the prompter posted with a delay.
        Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        MainActivityTest.settle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Reading with a default of true proves the flag was written false, not merely left
        // absent.
        assertFalse(prefs.getBoolean("review_pending_purchase", true));
        assertEquals(1, prefs.getInt("review_request_count", 0));
        assertTrue(prefs.getLong("last_shown_time", 0) > 0);
        assertTrue(ReviewPrompter.requested.get());
    }

    @Test
    public void asksOnlyWhenEngagedOutsideTheCooldownAndBelowTheCap() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences prefs = ReviewPrompter.getPrefs(main);
        prefs.edit().putInt("open_count", 1).putInt("success_count", 1).commit();
        assertFalse(ReviewPrompter.shouldPromptReview(main));
        prefs.edit().putInt("open_count", 2).commit();
        assertTrue(ReviewPrompter.shouldPromptReview(main));

        // 29 days ago is still inside the cooldown, while exactly 30 days ago passes.
        prefs.edit().putLong("last_shown_time", System.currentTimeMillis() - 29 * DAY).commit();
        assertFalse(ReviewPrompter.shouldPromptReview(main));
        prefs.edit().putLong("last_shown_time", System.currentTimeMillis() - 30 * DAY).commit();
        assertTrue(ReviewPrompter.shouldPromptReview(main));

        prefs.edit().putInt("review_request_count", 3).commit();
        // The cap and the kill switch are checked through isReviewDue directly; the kill switch is
        // turned off again afterwards.
        assertFalse(ReviewPrompter.isReviewDue(main));
        prefs.edit().putInt("review_request_count", 0).putBoolean("review_killswitch", true).commit();
        assertFalse(ReviewPrompter.isReviewDue(main));
        prefs.edit().putBoolean("review_killswitch", false).commit();

        // The request records itself: shouldPromptReview turns false straight after, and the count
        // rises from 0 to 1.
        ReviewPrompter.requestReview(main);
        assertFalse(ReviewPrompter.shouldPromptReview(main));
        assertEquals(1, prefs.getInt("review_request_count", 0));
    }
}
