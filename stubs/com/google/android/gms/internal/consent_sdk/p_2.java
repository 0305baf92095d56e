// Stand-in for the UMP consent SDK, which is not served here: its form loader.
package com.google.android.gms.internal.consent_sdk;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

/** The form loader. It never has a form: c (consent form) and d (privacy-options form) stay empty. */
public final class p_2 {
    /** The form component; the stand-in has none. */
    public m3_2 a;
    public final Executor b;
    public final AtomicReference<Object> c = new AtomicReference<>();
    public final AtomicReference<Object> d = new AtomicReference<>();

    p_2(Executor executor) {
        this.b = executor;
    }
}
