// Stand-in for the Google Mobile Ads Next-Gen SDK, which is not served here: its BannerAdView.
package A2;

import android.content.Context;
import android.widget.FrameLayout;

/** The banner view. It stays empty: every load ends in no fill. */
public final class b_2 extends FrameLayout {
    public b_2(Context context) {
        super(context);
    }

    /** Loads a banner: the callback gets onAdFailedToLoad (no fill) later on the main thread. */
    public void d(e_2 request, B2.f_2 callback) {
        B2.s_2.postNoFill(callback);
    }

    /** Destroys the view's ad; there is none. */
    public void c() {
    }
}
