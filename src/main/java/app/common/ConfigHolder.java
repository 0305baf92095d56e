/*
 * Thin ov subclass that only forwards a HolderConfig to ov's constructor.
 */
package app.common;

import ads_mobile_sdk.ov;

public final class ConfigHolder extends ov {
    public ConfigHolder(HolderConfig config) {
        super(config);
    }
}
