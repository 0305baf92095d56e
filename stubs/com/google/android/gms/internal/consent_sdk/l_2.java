// Stand-in for the UMP consent SDK, which is not served here: its ConsentForm. The stand-in has no form to
// show, so none is ever made.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;

import consent.FormDismissListener;

public final class l_2 {
    public boolean n;

    private l_2() {
    }

    /** Shows the form; there is none, so the form is dismissed at once without an error. */
    public void a(Activity activity, FormDismissListener callback) {
        H_2.a.post(() -> callback.handleFormError(null));
    }

    /** Loads the form; there is none to load. */
    public void b(o_2 request, H2_2 errorCallback) {
        errorCallback.d(new q0_2(3, "No available form can be built.").a());
    }
}
