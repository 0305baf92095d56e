package com.obdezo.clipboard;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.concurrent.atomic.AtomicBoolean;

import listeners.AcknowledgeListener;

/**
 * Utility class for prompting the user to review the app on Google Play.
 * It provides cooldown logic to limit how often the prompt is shown.
 */
public abstract class ReviewPrompter {

    /** Set once a review has been requested in this process. */
    public static final AtomicBoolean requested = new AtomicBoolean(false);

    /**
     * All review state, including the engagement counters, lives in the "review_prefs" file.
     */
    private static final String PREFS_NAME = "review_prefs";
    private static final String KEY_LAST_VERSION = "last_shown_version";
    private static final String KEY_LAST_TIME = "last_shown_time";
    private static final String KEY_KILL_SWITCH = "review_killswitch";
    private static final String KEY_SUCCESS_COUNT = "success_count";
    /**
     * Persistent counter of how many times this install has called
     * {@link #requestReview}; prompts stop at 3. The flag
     * {@link #KEY_RATED_EVER} raises the effective count to at least 1.
     */
    private static final String KEY_REVIEW_REQUEST_COUNT = "review_request_count";
    private static final String KEY_RATED_EVER   = "rated_ever";

    /**
     * Call this when the app enters the foreground (onStart or onResume)
     * to determine if a review prompt meets the criteria to be shown.
     * @return true if the review flow should be launched.
     */
    public static boolean shouldPromptReview(MainActivity a) {
        // Checked first: after one request in this process, nothing else is read.
        if (requested.get()) {
            return false;
        }
        SharedPreferences prefs = getPrefs(a);

        // Kill switch
        if (prefs.getBoolean(KEY_KILL_SWITCH, false)) {
            return false;
        }

        // The cap is 3, and an install that ever rated counts as at least 1.
        if (getRequestCount(prefs) >= 3) {
            return false;
        }

        if (!isEngagedEnough(a)) {
            return false;
        }

        long lastTime = prefs.getLong(KEY_LAST_TIME, 0);
        // A lastTime of 0 or less means never shown. Days truncate, so 29.9 days is 29 and not
        // due. A clock set back gives negative days, which are not due.
        long daysAgo = lastTime <= 0 ? Long.MAX_VALUE : (System.currentTimeMillis() - lastTime) / (1000L * 60 * 60 * 24);
        // Minimum 30 day cooldown between dialogs
        return daysAgo >= 30;
    }

    /**
     * Launch the Google Play Store In-App Review flow.
     * Records that the prompt was shown so we respect the cooldown.
     */
    public static void requestReview(MainActivity a) {
        // getAndSet lets only one call per process launch the flow, even without
        // shouldPromptReview.
        if (requested.getAndSet(true)) {
            return;
        }
        // Record that we showed the prompt using current app version
        SharedPreferences prefs = getPrefs(a);
        // "0" is used only when the lookup throws.
        String currentVersion = "0";
        try {
            currentVersion = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName;
        } catch (Exception ignored) {}

        // Shown-state is recorded before the flow starts, so the attempt counts whatever the flow
        // then does. apply() writes asynchronously.
        prefs.edit()
                .putString(KEY_LAST_VERSION, currentVersion)
                .putLong(KEY_LAST_TIME, System.currentTimeMillis())
                .putInt(KEY_REVIEW_REQUEST_COUNT, getRequestCount(prefs) + 1)
                .apply();

        ReviewManager manager = ReviewManagerFactory.create(a);
        manager.requestReviewFlow().addOnCompleteListener(new AcknowledgeListener(manager, 10, a));
    }

    public static SharedPreferences getPrefs(Context a) {
        return a.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Returns true if the kill switch is off, fewer than 3 requests were
     *  made and the 30-day cooldown has passed. Engagement is not checked. */
    public static boolean isReviewDue(Context a) {
        SharedPreferences prefs = getPrefs(a);
        if (prefs.getBoolean(KEY_KILL_SWITCH, false)
                || getRequestCount(prefs) >= 3) {
            return false;
        }
        long lastTime = prefs.getLong(KEY_LAST_TIME, 0);
        long daysAgo = lastTime <= 0 ? Long.MAX_VALUE
                : (System.currentTimeMillis() - lastTime) / (1000L * 60 * 60 * 24);
        return daysAgo >= 30;
    }

    // ── helpers ───────────────────────────────────────────────────────────────────

    /** Effective request count, at least 1 if the install ever rated. */
    public static int getRequestCount(SharedPreferences prefs) {
        // The rated flag only raises the floor: a count of 0 with the flag gives 1, and a count of
        // 2 stays 2.
        int floor = prefs.getBoolean(KEY_RATED_EVER, false) ? 1 : 0;
        return Math.max(prefs.getInt(KEY_REVIEW_REQUEST_COUNT, 0), floor);
    }

    /** Returns {@code true} when the app was installed at least a day ago,
     *  the main screen was opened at least twice and at least one success
     *  was recorded. */
    public static boolean isEngagedEnough(MainActivity a) {
        SharedPreferences prefs = getPrefs(a);
        int openCount = prefs.getInt("open_count", 0);
        // Both counters default to 0, so they fail until they are written.
        int successCount = prefs.getInt(KEY_SUCCESS_COUNT, 0);
        long installTime;
        try {
            installTime = a.getPackageManager()
                    .getPackageInfo(a.getPackageName(), 0)
                    .firstInstallTime;
        } catch (Exception ignored) {
            // If the lookup fails, install time is now, so 0 days and not engaged.
            installTime = System.currentTimeMillis();
        }
        // Days truncate: 23 hours since install counts as 0.
        long daysSinceInstall = (System.currentTimeMillis() - installTime) / (1000L * 60 * 60 * 24);
        return daysSinceInstall >= 1L                                 // installed for at least 1 day
                && openCount >= 2   // opened main screen 2+ times
                && successCount >= 1; // at least one success recorded
    }
}
