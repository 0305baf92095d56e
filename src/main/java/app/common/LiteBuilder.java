/*
 * Final iu0 subclass that only passes its ku0 argument to the superclass.
 */
package app.common;

import ads_mobile_sdk.iu0;
import ads_mobile_sdk.ku0;

public final class LiteBuilder extends iu0 {
	public LiteBuilder(ku0 ku0) {
		super(ku0);
	}

}
