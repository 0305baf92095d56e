/*
 * Plain, mutable holder for one clip's fields when exported.
 */
package com.obdezo.clipboard.database;

public final class ExportEntry {
    public String title;
    public long timestamp;
    public String content;
    public String mime;
    public String contentHash;
    public int width;
    public int height;
}
