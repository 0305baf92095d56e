// Stand-in for the UMP consent SDK, which is not served here: the builder of its form errors.
package com.google.android.gms.internal.consent_sdk;

import consent.FormError;

public final class q0_2 {
    private final int code;
    private final String message;

    public q0_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public FormError a() {
        return new FormError(code, message);
    }
}
