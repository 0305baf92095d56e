/*
 * Final subclass of ov that only forwards its Map to ov's constructor.
 */
package app.common;

import ads_mobile_sdk.ov;

import java.util.Map;

public final class HeaderMapHolder extends ov {
	public HeaderMapHolder(Map map) {
		super(map);
	}

}
