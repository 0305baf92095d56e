// Stand-in for the UMP consent SDK, which is not served here: a provider in its form graph. The stand-in
// builds no form, so it keeps nothing.
package com.google.android.gms.internal.consent_sdk;

public final class e_2 {
    public e_2(Object root, int kind) {
    }
}
