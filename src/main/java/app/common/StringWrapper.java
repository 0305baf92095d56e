/*
 * Final s6 subclass whose constructor only passes its String to s6.
 */
package app.common;

import ads_mobile_sdk.s6;

public final class StringWrapper extends s6 {
	public StringWrapper(String str) {
		super(str);
	}
}
