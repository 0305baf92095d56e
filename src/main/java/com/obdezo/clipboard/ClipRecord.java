/*
 * Plain holder for a clip's string fields and an integer kind.
 */
package com.obdezo.clipboard;

public final class ClipRecord {

    public String uid, hash, text, source, extra, path;
    public int kind;
}
