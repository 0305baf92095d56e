/*
 * Exposes ru0.a as the DEFAULT constant for implementers of this interface.
 */
package app.common;

import ads_mobile_sdk.ru0;

public interface Defaults {
    public static final ru0 DEFAULT = ru0.a;
}
