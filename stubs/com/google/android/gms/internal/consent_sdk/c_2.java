// Stand-in for the UMP consent SDK, which is not served here: the consent-form component. The stand-in
// has none.
package com.google.android.gms.internal.consent_sdk;

public final class c_2 {
    public b_2 a;

    private c_2() {
    }
}
