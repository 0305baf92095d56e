// Stand-in for the UMP consent SDK, which is not served here: the listener of a retried consent-info request.
package com.google.android.gms.internal.consent_sdk;

import consent.ConsentUpdateListener;

/** Marks the retried request of the consent information as finished. */
public final class F0_2 implements ConsentUpdateListener {
    private final c1_2 info;

    public F0_2(c1_2 info) {
        this.info = info;
    }

    @Override
    public void onConsentUpdated() {
        synchronized (info.e) {
            info.h = false;
        }
    }
}
