// Stand-in for the UMP consent SDK, which is not served here: the step that follows a shown form.
package com.google.android.gms.internal.consent_sdk;

/** Nothing follows: the stand-in shows no form. */
public final class i implements Runnable {
    public i(int mode, p_2 loader) {
    }

    @Override
    public void run() {
    }
}
