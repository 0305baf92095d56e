// Stand-in for the UMP consent SDK, which is not served here: a consent-form request. The stand-in builds
// no form, so it keeps nothing.
package com.google.android.gms.internal.consent_sdk;

public final class o_2 {
    public o_2(Object first, Object second) {
    }
}
