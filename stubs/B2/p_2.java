// Stand-in for the Google Mobile Ads Next-Gen SDK, which is not served here: its FullScreenContentError.
package B2;

/** Why a full-screen ad could not be shown. */
public final class p_2 {
    private final int code;
    /** The message. */
    public final String d;

    public p_2(int code, String message) {
        this.code = code;
        this.d = message;
    }

    @Override
    public String toString() {
        return "code " + code + ": " + d;
    }
}
