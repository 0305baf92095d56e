// Stand-in for the Google Mobile Ads Next-Gen SDK, which is not served here: its full-screen ad event callback.
package B2;

/** Full-screen ad events: a = shown, b = dismissed, c = failed to show. Never called by the stand-in. */
public interface c_2 {
    default void a() {
    }

    default void b() {
    }

    default void c(p_2 error) {
    }
}
