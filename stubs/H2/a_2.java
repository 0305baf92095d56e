// Stand-in for the Google Mobile Ads Next-Gen SDK, which is not served here: its InterstitialAd.
package H2;

import android.app.Activity;

/** An interstitial ad. The stand-in never fills, so none is ever made. */
public final class a_2 {
    private B2.c_2 adEventCallback;

    private a_2() {
    }

    /**
     * Loads an interstitial (the SDK's InterstitialAd.load): the callback gets onAdFailedToLoad
     * (no fill) later on the main thread.
     */
    public static void load(B2.h_2 request, B2.f_2 callback) {
        B2.s_2.postNoFill(callback);
    }

    public void setAdEventCallback(B2.c_2 callback) {
        adEventCallback = callback;
    }

    /** Shows the ad. Not reachable, since no ad is ever loaded. */
    public void show(Activity activity) {
        if (adEventCallback != null) {
            adEventCallback.c(new B2.p_2(0, "The stand-in has no ad to show."));
        }
    }
}
