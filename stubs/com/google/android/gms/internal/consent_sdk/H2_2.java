// Stand-in for the UMP consent SDK, which is not served here: a small part of its form graph, chosen by kind.
package com.google.android.gms.internal.consent_sdk;

import consent.FormDismissListener;

import consent.FormError;

/**
 * Kind 3 reports a form error to a FormDismissListener (d); kind 7 gives the value of the provider
 * set in b (e); kind 8 holds a value (e).
 */
public final class H2_2 {
    private final int kind;
    private final Object value;
    public m3_2 b;

    public H2_2(int kind) {
        this(kind, null);
    }

    public H2_2(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    public void d(FormError error) {
        ((FormDismissListener) value).handleFormError(error);
    }

    public Object e() {
        return kind == 7 ? b.e() : value;
    }
}
