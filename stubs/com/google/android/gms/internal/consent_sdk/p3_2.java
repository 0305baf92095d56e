// Stand-in for the UMP consent SDK, which is not served here: its consent-info request.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;

import app.common.N5;
import consent.ConsentUpdateListener;

/**
 * A consent-info update. It always succeeds at once: it stores status 1 (NOT_REQUIRED), keeps the
 * response and posts onConsentUpdated to the main thread. The failure listener is never called.
 */
public final class p3_2 implements Runnable {
    private final b_2 sdk;
    private final ConsentUpdateListener onSuccess;

    public p3_2(b_2 sdk, Activity activity, N5 params, ConsentUpdateListener onSuccess, Object onFailure, int mode) {
        this.sdk = sdk;
        this.onSuccess = onSuccess;
    }

    @Override
    public void run() {
        c1_2 info = (c1_2) sdk.h.e();
        info.a.b.edit().putInt("consent_status", 1).apply();
        info.c.c.set("NOT_REQUIRED");
        H_2.a.post(onSuccess::onConsentUpdated);
    }
}
