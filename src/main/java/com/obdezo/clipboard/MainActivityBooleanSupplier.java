/*
 * Adapts MainActivity.isResumedAndFocused to a BooleanSupplier, so each getAsBoolean call asks
 * afresh about the held activity rather than caching an answer.
 */
package com.obdezo.clipboard;

import java.util.function.BooleanSupplier;

/** {@code BooleanSupplier}s in {@link MainActivity}. */
public final class MainActivityBooleanSupplier implements BooleanSupplier {

    public final MainActivity activity;

    public MainActivityBooleanSupplier(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean getAsBoolean() {
        return MainActivity.isResumedAndFocused(activity);
    }
}
