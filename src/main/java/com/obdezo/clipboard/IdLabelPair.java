/*
 * Immutable pair of a long id and a String label.
 */
package com.obdezo.clipboard;

public final class IdLabelPair {
    public final long id;
    public final String label;

    public IdLabelPair(long id, String label) {
        this.id = id;
        this.label = label;
    }
}
