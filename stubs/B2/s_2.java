// Stand-in for the Google Mobile Ads Next-Gen SDK, which is not served here: its LoadAdError.
package B2;

import android.os.Handler;
import android.os.Looper;

/** Why an ad did not load. The stand-in only ever reports no fill. */
public final class s_2 {
    /** The no-fill code of the SDK's load errors. */
    public static final int NO_FILL = 3;

    private final int code;
    private final String message;

    public s_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** Describes the error (code and message), for logs. */
    public String H() {
        return "code " + code + ": " + message;
    }

    @Override
    public String toString() {
        return H();
    }

    /**
     * Reports no fill to the callback later, on the main thread, the way the SDK delivers its load
     * callbacks.
     */
    public static void postNoFill(f_2 callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(new s_2(NO_FILL, "No fill.")));
    }
}
