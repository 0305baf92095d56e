// Stand-in for the UMP consent SDK, which is not served here: a built consent form. The stand-in never
// builds one.
package com.google.android.gms.internal.consent_sdk;

public final class q_2 {
    private q_2() {
    }
}
