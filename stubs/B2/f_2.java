// Stand-in for the Google Mobile Ads Next-Gen SDK, which is not served here: its AdLoadCallback.
package B2;

/** Load outcome of an ad. With the stand-in only onAdFailedToLoad is ever called (no fill). */
public interface f_2 {
    default void onAdLoaded(Object ad) {
    }

    default void onAdFailedToLoad(s_2 error) {
    }
}
