// Stand-in for the Google Mobile Ads Next-Gen SDK, which is not served here: its RewardedAd.
package J2;

import android.app.Activity;

/** A rewarded ad. The stand-in never fills, so none is ever made and no reward is ever earned. */
public final class b_2 {
    private B2.c_2 adEventCallback;

    private b_2() {
    }

    /**
     * Loads a rewarded ad (the SDK's RewardedAd.load): the callback gets onAdFailedToLoad (no fill)
     * later on the main thread.
     */
    public static void load(B2.h_2 request, B2.f_2 callback) {
        B2.s_2.postNoFill(callback);
    }

    public void setAdEventCallback(B2.c_2 callback) {
        adEventCallback = callback;
    }

    /**
     * Shows the ad; the SDK would call onUserEarnedReward on the listener. Not reachable, since no
     * ad is ever loaded.
     */
    public void show(Activity activity, Object onUserEarnedRewardListener) {
        if (adEventCallback != null) {
            adEventCallback.c(new B2.p_2(0, "The stand-in has no ad to show."));
        }
    }
}
