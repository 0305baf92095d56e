/*
 * Exposes MainActivity.isProUser() as a BooleanSupplier, read fresh on every call.
 */
package com.obdezo.clipboard;

import java.util.function.BooleanSupplier;

public final class ActivityFlagSupplier implements BooleanSupplier {
    @Override
    public boolean getAsBoolean() {
        return MainActivity.isProUser();
    }
}
