/*
 * Records usage telemetry as JSON events in a private SharedPreferences queue and sends them in
 * batches. The log methods (log, logOnce, logLimit, logUse) pass through logActive and enqueue or
 * appendEvent, which append to the queue string under key q while holding lock. flush copies up to
 * BATCH events from the front of that queue into one payload with app, device and locale fields,
 * and hands it to the single-thread executor. The log methods and flush return early while
 * disabled is set or appContext is null, so appContext must be assigned before anything is
 * recorded. Keys such as sent_d, active_d, use_d and the limit_ keys hold a day index from
 * daysSinceStart, so per-day dedupe and daily flushes persist across restarts.
 */
package com.obdezo.clipboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.events.DeferredAction;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Usage telemetry — Android.
 *
 * Events are queued in SharedPreferences and sent in batches on a background
 * executor. Nothing is recorded while {@link #disabled} is set or no context
 * has been assigned.
 */
public abstract class Analytics {
    private static final int MAX_QUEUE = 300;      // caps offline memory
    private static final int BATCH = 200;          // events per send
    /**
     * Starts true, so nothing is queued or sent until it is cleared; volatile so a change made on
     * one thread is seen by callers on others.
     */
    public static volatile boolean disabled = true;
    /**
     * Set by flush once a payload is handed off; while it stays set, every later flush returns
     * before reading the queue.
     */
    public static final AtomicBoolean sending = new AtomicBoolean(false);
    /**
     * A single thread, so queued send tasks run one after another.
     */
    public static final ExecutorService executor =
            Executors.newSingleThreadExecutor();
    /**
     * Guards each read-modify-write of the queue and counters in preferences, since every step
     * reads the whole JSON string and writes it back.
     */
    public static final Object lock = new Object();
    public static Context appContext;
    public static boolean proEnabled = false;
    public static String appVersion = "";
    public static long startTime = 0;

    public static final HashSet<String> euCountryCodes = new HashSet<>(Arrays.asList(
            "at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr",
            "de", "gr", "hu", "ie", "it", "lv", "lt", "lu", "mt", "nl", "pl",
            "pt", "ro", "sk", "si", "es", "se",
            "is", "li", "no", "gb", "uk", "ch"
    ));
    /**
     * Sent upper-cased with Locale.ROOT, so the result does not depend on the device locale.
     */
    public static volatile String countryCode = "";
    public static String appName = "";

    public static void flush(boolean user) {
        if (disabled || appContext == null) return;
        final String json;
        final int n;
        synchronized (lock) {
            SharedPreferences p = prefs();
            long now = System.currentTimeMillis();
            // After the first day, automatic flushes are limited to one per 30 minutes (1,800,000
            // ms). A user-requested flush, or any flush on day 0, skips this gap.
            if (!user && daysSinceStart() > 0 && now - p.getLong("last_flush", 0) < 1_800_000L) return;
            // 5-min cooldown after a failed send.
            if (now - p.getLong("last_fail", 0) < 300_000L) return;
            if (sending.get()) return;
            // Pending use counters are moved into the queue first, so they travel in this batch.
            flushUsage(p);
            try {
                JSONArray q = new JSONArray(p.getString("q", "[]"));
                if (q.length() == 0) return;
                // Takes events from the front of the queue: with 250 queued, n is 200 and the last
                // 50 wait for a later flush. dropEvents also removes from the front.
                n = Math.min(q.length(), BATCH);
                JSONArray batch = new JSONArray();
                for (int i = 0; i < n; i++) batch.put(q.get(i));
                JSONObject o = new JSONObject();
                o.put("a", appName);
                o.put("p", "android");
                o.put("v", appVersion);
                o.put("i", p.getString("iid", ""));
                o.put("c", countryCode.toUpperCase(Locale.ROOT));
                o.put("l", Locale.getDefault().getLanguage());
                o.put("o", String.valueOf(Build.VERSION.SDK_INT));
                o.put("pro", proEnabled ? 1 : 0);
                o.put("e", batch);
                json = o.toString();
                // last_flush and sent_d are written before the send runs, so the 30-minute gap and
                // the new-day check count from this attempt whatever its outcome.
                p.edit().putLong("last_flush", now).putInt("sent_d", daysSinceStart()).apply();
                sending.set(true);
            } catch (Exception e) { return; }
        }
        // Runs outside the lock, with the batch size and the payload built above.
        executor.execute(new DeferredAction(n, 5, json));
    }

    public static int daysSinceStart() {
        // Counts whole days since startTime and is never negative: 90,000,000 ms elapsed gives 1,
        // and a clock earlier than startTime gives 0.
        return (int) Math.max(0, (System.currentTimeMillis() - startTime) / 86_400_000L);
    }

    /** Request a flush if the day index changed since the last send. */
    public static void flushIfNewDay() {
        try {
            // sent_d defaults to -1, which never equals a day index, so the first call on a fresh
            // install requests a flush. Any exception, including one from prefs() with no context,
            // is swallowed.
            if (prefs().getInt("sent_d", -1) != daysSinceStart()) flush(false);
        } catch (Exception ignored) {
        }
    }

    public static SharedPreferences prefs() {
        return appContext.getSharedPreferences("obdezo_telemetry", Context.MODE_PRIVATE);
    }

    public static void enqueue(String name, JSONObject params) throws JSONException {
        int count;
        synchronized (lock) {
            // Once the queue holds 20 or more events, a user-style flush runs; it bypasses the
            // 30-minute gap but not the failure cooldown or an active send. Because appendEvent
            // returns the current size even when the queue is full, a full queue keeps requesting
            // flushes.
            count = appendEvent(prefs(), name, params, daysSinceStart());
        }
        // flush off the lock: a sync flush re-acquires it
        if (count >= 20) flush(true);
    }

    /** Append one event to {@code prefs} queue. Returns new size. */
    public static int appendEvent(SharedPreferences p, String name,
                                    JSONObject params, int dayOfUse) throws JSONException {
        JSONArray q = new JSONArray(p.getString("q", "[]"));
        // When the queue already holds MAX_QUEUE events, the new event is discarded rather than
        // the oldest, and the size is still returned.
        if (q.length() >= MAX_QUEUE) return q.length();
        JSONObject e = new JSONObject();
        e.put("n", name);
        // The timestamp is in whole seconds. d stores the day index passed in, and x stores the
        // params, which are omitted when null or empty.
        e.put("t", System.currentTimeMillis() / 1000);
        e.put("d", dayOfUse);
        if (params != null && params.length() > 0) e.put("x", params);
        q.put(e);
        p.edit().putString("q", q.toString()).apply();
        return q.length();
    }

    /** Emit "active" once per day of use. */
    public static void logActive() {
        try {
            int d = daysSinceStart();
            SharedPreferences p = prefs();
            // active_d holds the last day an active event was queued, so the event fires at most
            // once per day index.
            if (p.getInt("active_d", -1) != d) {
                p.edit().putInt("active_d", d).apply();
                enqueue("active", null);
            }
        } catch (Exception ex) { Log.w("Telemetry", "active", ex); }
    }

    /** Move the accumulated "use" counters into the queue as one event. */
    public static void flushUsage(SharedPreferences prefs) {
        try {
            // use_d falls back to today when absent. The use and use_d keys are cleared even when
            // there were no counters, but a failed parse leaves them as they were.
            JSONObject cnt = new JSONObject(prefs.getString("use", "{}"));
            if (cnt.length() > 0)
                appendEvent(prefs, "use", cnt, prefs.getInt("use_d", daysSinceStart()));
            prefs.edit().remove("use").remove("use_d").apply();
        } catch (Exception ignored) {
        }
    }

    /** Drop the oldest {@code n} events from the queue. */
    public static void dropEvents(int n) {
        synchronized (lock) {
            try {
                SharedPreferences p = prefs();
                JSONArray q = new JSONArray(p.getString("q", "[]"));
                JSONArray rest = new JSONArray();
                // Copies everything from index n on. An n of 0 keeps the whole queue, and an n at
                // or past the length empties it.
                for (int i = n; i < q.length(); i++) rest.put(q.get(i));
                p.edit().putString("q", rest.toString()).apply();
            } catch (Exception ignored) {
            }
        }
    }

    /** Log a tier limit hit. Dedupe on-device: same reason logs once per day. */
    public static void logLimit(String key) {
        if (disabled || appContext == null) return;
        try {
            SharedPreferences p = prefs();
            int d = daysSinceStart();
            // Each reason key has its own limit_ entry holding the day it last logged, so a repeat
            // on the same day is skipped.
            if (p.getInt("limit_".concat(key), -1) != d) {
                p.edit().putInt("limit_".concat(key), d).apply();
                log("limit_hit", "k", key);
            }
        } catch (Exception ex) {
            Log.w("Telemetry", "limit", ex);
        }
    }

    /** Log an event with optional details: varargs key, value, ... */
    public static void log(String name, Object... kv) {
        if (disabled || appContext == null) return;
        try {
            JSONObject params = null;
            if (kv.length >= 2) {
                params = new JSONObject();
                // Pairs are read two at a time and the loop stops at index 16, so at most 8 pairs
                // are kept. A trailing key with no value is ignored, and so is a lone argument,
                // since kv needs at least two.
                for (int i = 0; i + 1 < kv.length && i < 16; i += 2)
                    params.put(String.valueOf(kv[i]), kv[i + 1]);
            }
            // The daily active event is queued before this one, and flushIfNewDay runs last, so a
            // new day's first event can go out in that same flush.
            logActive();
            enqueue(name, params);
            flushIfNewDay();
        } catch (Exception e) { Log.w("Telemetry", "log", e); }
    }

    /** Record a failed send; flushes are skipped for 5 minutes afterwards. */
    public static void markFailure() {
        synchronized (lock) {
            try {
                // flush reads last_fail and skips sending for five minutes after this time.
                prefs().edit().putLong("last_fail", System.currentTimeMillis()).apply();
            } catch (Exception ignored) {
            }
        }
    }

    /** Lifetime event — fires only once per install. */
    public static void logOnce(String name, Object... kv) {
        if (disabled || appContext == null) return;
        try {
            SharedPreferences p = prefs();
            String k = "once_".concat(name);
            // The once_ flag is stored before logging, so the event is attempted at most once even
            // if queuing it fails afterwards.
            if (p.getBoolean(k, false)) return;
            p.edit().putBoolean(k, true).apply();
            log(name, kv);
        } catch (Exception ex) {
            Log.w("Telemetry", "once", ex);
        }
    }

    /** Count one use of {@code feature}; counters are kept per day and queued as a "use" event. */
    public static void logUse(String feature) {
        if (disabled || appContext == null) return;
        try {
            logActive();
            synchronized (lock) {
                SharedPreferences p = prefs();
                int d = daysSinceStart();
                // use_d defaults to today, so a missing stored day counts as the same day. When
                // the stored day differs, the old day's counters are queued before counting starts
                // again.
                if (p.getInt("use_d", d) != d) flushUsage(p);
                JSONObject cnt = new JSONObject(p.getString("use", "{}"));
                // Example: with use holding {paste: 2}, logUse("paste") writes {paste: 3} together
                // with today's day index.
                cnt.put(feature, cnt.optInt(feature, 0) + 1);
                p.edit().putInt("use_d", d).putString("use", cnt.toString()).apply();
            }
            flushIfNewDay();
        } catch (Exception e) { Log.w("Telemetry", "use", e); }
    }

}
