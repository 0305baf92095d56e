// Stand-in for the Google Mobile Ads Next-Gen SDK, which is not served here: its BannerAd (a loaded banner).
package A2;

/** A loaded banner. The stand-in never fills, so none is ever made. */
public final class c_2 {
    private c_2() {
    }
}
