// Stand-in for the UMP consent SDK, which is not served here: its consent-form request log.
package com.google.android.gms.internal.consent_sdk;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

/** i holds the times of the consent-form requests. */
public final class C_2 {
    public final AtomicReference<Queue<Long>> i = new AtomicReference<>(new ConcurrentLinkedQueue<>());

    C_2() {
    }
}
