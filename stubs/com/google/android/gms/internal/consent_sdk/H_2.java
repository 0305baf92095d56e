// Stand-in for the UMP consent SDK, which is not served here: its main-thread utility.
package com.google.android.gms.internal.consent_sdk;

import android.os.Handler;
import android.os.Looper;

public final class H_2 {
    /** The main-thread handler. */
    public static final Handler a = new Handler(Looper.getMainLooper());

    private H_2() {
    }

    /** The SDK's main-thread check; the stand-in checks nothing. */
    public static void a() {
    }
}
