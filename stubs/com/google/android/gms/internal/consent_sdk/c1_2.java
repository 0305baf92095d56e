// Stand-in for the UMP consent SDK, which is not served here: its ConsentInformation.
package com.google.android.gms.internal.consent_sdk;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

import app.common.N5;

/**
 * The consent information. Consent is never required: a consent-info update (p3_2) succeeds at once
 * and stores status 1 (NOT_REQUIRED), and the privacy options are not required (a() is 2).
 */
public final class c1_2 {
    /** The stored state (its SharedPreferences b). */
    public final g_2 a;
    public final b_2 b;
    /** c.c holds the last consent-info response; empty until an update has succeeded. */
    public final Response c = new Response();
    /** Guards g. */
    public final Object d = new Object();
    /** Guards h. */
    public final Object e = new Object();
    /** f.f holds the times of the consent-info requests. */
    public final Requests f = new Requests();
    /** Whether a consent-info update has been asked for in this process. */
    public boolean g;
    /** Whether a retried consent-info request is running. */
    public boolean h;
    /** The parameters of the last consent-info request. */
    public N5 i;

    c1_2(b_2 b, g_2 a) {
        this.b = b;
        this.a = a;
    }

    /** Whether a consent-info update has been asked for (consentInfoUpdateHasBeenCalled). */
    public boolean b() {
        synchronized (d) {
            return g;
        }
    }

    /** The privacy-options requirement as the app reads it: 2, not required. */
    public int a() {
        return 2;
    }

    public static final class Response {
        public final AtomicReference<Object> c = new AtomicReference<>();
    }

    public static final class Requests {
        public final AtomicReference<Queue<Long>> f = new AtomicReference<>(new ConcurrentLinkedQueue<>());
    }
}
