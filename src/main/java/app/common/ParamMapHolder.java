/*
 * Final ov subclass whose constructor hands its Map straight to ov.
 */
package app.common;

import ads_mobile_sdk.ov;

import java.util.Map;

public final class ParamMapHolder extends ov {
	public ParamMapHolder(Map map) {
		super(map);
	}

}
