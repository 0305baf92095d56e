// Stand-in for the UMP consent SDK, which is not served here: a part of its form graph. The stand-in has
// none.
package com.google.android.gms.internal.consent_sdk;

public final class f_2 {
    private f_2() {
    }
}
