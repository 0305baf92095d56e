/*
 * iu0 builder whose setTimestamp ORs 524288 (bit 19) into the value read by pd.c and writes it
 * back with pd.r, then stores j through pd.N.
 */
package app.common;

import ads_mobile_sdk.iu0;
import ads_mobile_sdk.ku0;
import ads_mobile_sdk.pd;

public final class TimestampSetter extends iu0 {
	public TimestampSetter(ku0 ku0) {
		super(ku0);
	}

	public final void setTimestamp(long j) {
		b$1();
		pd message = (pd) this.b_3;
		pd.r(message, pd.c(message) | 524288);
		pd.N(message, j);
	}
}
