/*
 * Checks that events the app logs reach a local TelemetryCollector in a batch and are then dropped
 * from the stored queue. The collector starts before any test, and its URL goes into the
 * obdezo.telemetry.url property; the property's earlier value is put back after the class. The
 * test skips onboarding and sends the app to the background, then reads the batches the collector
 * receives until one holds onboarding_done. It then checks the platform field, that an active
 * event was sent, and that the queue in the "q" preference is empty.
 */
package com.obdezo.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import loopback.TelemetryCollector;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private static TelemetryCollector collector;
    private static String setting;

    /**
     * Before the application starts, so its first sends already go to the collector. The sender is
     * process-wide: a send left by an earlier test finishes first.
     */
    @BeforeClass
    public static void startCollector() throws Exception {
        Analytics.executor.submit(() -> { }).get();
        collector = new TelemetryCollector();
        // setProperty returns the earlier value, which stopCollector puts back, or clears when
        // there was none.
        setting = System.setProperty("obdezo.telemetry.url", collector.url());
    }

    @AfterClass
    public static void stopCollector() {
        if (setting == null) System.clearProperty("obdezo.telemetry.url");
        else System.setProperty("obdezo.telemetry.url", setting);
        collector.stop();
    }

    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    @Test
    public void eventsTheAppLogsReachTheCollectorInABatch() throws Exception {
        ActivityController<OnboardingActivity> controller = Robolectric.buildActivity(OnboardingActivity.class).setup();
        controller.get().skipButton.performClick();
        // The app goes to the background: the process lifecycle's stop flushes the queue.
        controller.pause().stop();
        // One second of main-looper time lets the posted lifecycle stop callbacks run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Set<String> names = new HashSet<>();
        JSONObject batch = null;
        // Events can come in more than one batch, so names are gathered across all batches, and a
        // poll that waits ten seconds without a body fails the test.
        while (!names.contains("onboarding_done")) {
            String body = collector.received.poll(10, TimeUnit.SECONDS);
            assertNotNull("no batch with onboarding_done reached the collector: " + names, body);
            batch = new JSONObject(body);
            JSONArray events = batch.getJSONArray("e");
            for (int i = 0; i < events.length(); i++) names.add(events.getJSONObject(i).getString("n"));
        }
        assertEquals("android", batch.getString("p"));
        assertTrue(names.toString(), names.contains("active"));
        // A 2xx answer drops the sent events from the queue.
        Analytics.executor.submit(() -> { }).get();
        // The queue is kept as a JSON array under "q", so an empty one reads as "[]".
        assertEquals("[]", Analytics.prefs().getString("q", "[]"));
    }
}
