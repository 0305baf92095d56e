// Stand-in for the Google Mobile Ads Next-Gen SDK, which is not served here: its MobileAds entry point.
package adinit;

import android.content.Context;

/** Start-up of the ads SDK. The stand-in has nothing to start, so it is done at once. */
public final class MobileAds {
    private MobileAds() {
    }

    /**
     * Initializes the SDK (MobileAds.initialize): the stand-in keeps nothing of the settings and
     * tells the listener at once, on the calling thread, that start-up has finished. Ads requested
     * afterwards still never fill.
     */
    public static void initialize(Context context, InitConfig config, InitCompleteListener listener) {
        listener.onAdapterInitializationComplete();
    }
}
