/*
 * iu0 builder whose setNumber maps an input code to another number, writes it onto the c6 message
 * held in b_3 and then sets bit 8.
 */
package app.common;

import ads_mobile_sdk.iu0;
import ads_mobile_sdk.ku0;
import ads_mobile_sdk.yb1;

public final class SizeSetter extends iu0 {
	public SizeSetter(ku0 ku0) {
		super(ku0);
	}

	public final void setNumber(int i2) {
		b$1();
		ads_mobile_sdk.c6 message = (ads_mobile_sdk.c6) this.b_3;
		if (i2 == 4) {
			byte[] bytes = yb1.a;
			throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
		}
		// Mapping: 1 gives 0, 2 keeps 1 and 3 gives 2. Input 4 has already thrown above, and any
		// other value reaches throw null.
		int i3 = 1;
		if (i2 != 1) {
			if (i2 != 2) {
				if (i2 != 3) {
					if (i2 != 4) {
						throw null;
					}
					i3 = -1;
				} else {
					i3 = 2;
				}
			}
		} else {
			i3 = 0;
		}
		ads_mobile_sdk.c6.g(i3, message);
		ads_mobile_sdk.c6.d(ads_mobile_sdk.c6.c(message) | 8, message);
	}
}
