// Stand-in for the Google Mobile Ads Next-Gen SDK, which is not served here: the banner-size helpers the
// app calls (R8 put them in a class of this name).
package j2;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public final class a_2 {
    private a_2() {
    }

    /**
     * The anchored adaptive banner size for a width in dp. The stand-in gives the plain 50 dp high
     * banner, since nothing is ever shown in it.
     */
    public static A2.a_2 b(Context context, int widthDp, int orientation) {
        return new A2.a_2(widthDp, 50);
    }

    /** A list of one element (the request's list of sizes). */
    public static <T> List<T> y(T element) {
        return Collections.singletonList(element);
    }
}
