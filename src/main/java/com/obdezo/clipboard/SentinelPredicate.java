package com.obdezo.clipboard;

import java.util.function.Predicate;

/** Matches the adapter's edit-mode payload object. */
public final class SentinelPredicate implements Predicate {
    @Override public final boolean test(Object it) {
        // Identity test, so only that exact object matches, not an equal one.
        return it == ClipListAdapter.EDIT_MODE_PAYLOAD;
    }
}
