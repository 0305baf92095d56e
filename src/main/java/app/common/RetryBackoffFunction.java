/*
 * When owner.f is set and attempt is below owner.g, hands owner.e.a a new F1.c_2 with a computed
 * delay. Every call returns RESULT_FAILURE_FETCHER_HTTP_RUNTIME_EXCEPTION.
 */
package app.common;

import ads_mobile_sdk.vl3;
import ads_mobile_sdk.wl3;

public final class RetryBackoffFunction implements D3.b_2 {
    public final int attempt;
    public final wl3 owner;

    public RetryBackoffFunction(wl3 owner, int attempt) {
        this.owner = owner;
        this.attempt = attempt;
    }

    @Override
    public final Object apply(Object obj) {
        wl3 owner = this.owner;
        if (owner.f) {
            int i = this.attempt;
            // With h = 500 and attempt 3, the delay is 500 × 8 = 4000; attempt 0 uses h itself.
            if (i < owner.g) {
                // Exponential backoff: the base delay doubles with every attempt.
                owner.e.a(new F1.c_2(i, 2, owner), owner.h * ((long) Math.pow(2.0d, i)));
            }
        }
        return vl3.RESULT_FAILURE_FETCHER_HTTP_RUNTIME_EXCEPTION;
    }
}
