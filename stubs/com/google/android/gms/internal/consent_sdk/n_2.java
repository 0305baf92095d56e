// Stand-in for the UMP consent SDK, which is not served here: the answer of the privacy-options form when
// no form is shown.
package com.google.android.gms.internal.consent_sdk;

import consent.FormDismissListener;

import consent.FormError;

/**
 * Tells the form callback why no privacy-options form is shown. Mode 0: no consent information;
 * 1: no consent-info response yet; 2: the form is not required (the stand-in's case); 3: the form is
 * not loaded.
 */
public final class n_2 implements Runnable {
    private final FormDismissListener callback;
    private final int mode;

    public n_2(FormDismissListener callback, int mode) {
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                callback.handleFormError(new FormError(1, "No consentInformation."));
                break;
            case 1:
                callback.handleFormError(new FormError(3, "No valid response received yet."));
                break;
            case 2:
                callback.handleFormError(new FormError(3, "Privacy options form is not required."));
                break;
            default:
                callback.handleFormError(new FormError(3, "Privacy options form is not loaded."));
                break;
        }
    }
}
