// Stand-in for the UMP consent SDK, which is not served here: its lazily made, shared part
// (a provider).
package com.google.android.gms.internal.consent_sdk;

/** Holds one part of the consent graph; e() gives it. */
public final class m3_2 {
    private final Object value;

    private m3_2(Object value) {
        this.value = value;
    }

    public static m3_2 a(Object value) {
        return new m3_2(value);
    }

    public Object e() {
        return value;
    }
}
