/*
 * Holds one shared dn1 built once from cs3.STRING, cs3.MESSAGE and oa.o().
 */
package app.common;

import ads_mobile_sdk.cs3;
import ads_mobile_sdk.dn1;
import ads_mobile_sdk.oa;

public abstract class SchemaConstants {
	public static final dn1 defaultSchema = new dn1(cs3.STRING, cs3.MESSAGE, oa.o());
}
