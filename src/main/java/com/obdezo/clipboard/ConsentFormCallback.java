/*
 * Handles the result of a consent form, and the mode picks the branch. Mode 0 logs any error and
 * reports to the TaskWrapper whether consent is now obtained. Any other mode logs the error and
 * then initializes ads with the MainActivityResultRouter.
 */
package com.obdezo.clipboard;

import android.util.Log;

import consent.FormError;
import app.events.TaskWrapper;

public final class ConsentFormCallback implements consent.FormDismissListener {
    public final ConsentManager owner;
    public final Object callbackRef;
    public final int mode;
    /**
     * callbackObj must match the mode, because each branch casts it: a TaskWrapper (or null) for
     * mode 0, a MainActivityResultRouter otherwise.
     */
    public ConsentFormCallback(ConsentManager owner, Object callbackObj, int mode) { this.mode = mode; this.owner = owner; this.callbackRef = callbackObj; }
    public final void handleFormError(FormError formError) {
        switch (mode) {
            case 0: ConsentManager consentManager = owner; if (formError != null) Log.w("ConsentManager", "Privacy options form error: " + formError.message); TaskWrapper callback = (TaskWrapper) callbackRef; if (callback != null) callback.onUnlockResult(consentManager.isConsentObtained()); break;
            default: ConsentManager consentManager2 = owner; if (formError != null) Log.w("ConsentManager", "Consent form error: " + formError.code + " / " + formError.message); consentManager2.initializeAds((MainActivityResultRouter) callbackRef); break;
        }
    }
}
