/*
 * Thin ov subclass that passes a Map straight to ov's constructor.
 */
package app.common;

import ads_mobile_sdk.ov;

import java.util.Map;

public final class MapBackedHolder extends ov {
    public MapBackedHolder(Map map) {
        super(map);
    }
}
