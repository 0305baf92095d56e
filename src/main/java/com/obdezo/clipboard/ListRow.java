package com.obdezo.clipboard;

/**
 * One onboarding page for ClippingAdapter: an image with a title and a detail text, or, with
 * header set, the page that shows the rating options instead.
 */
public final class ListRow {
    /** Drawable resource, or null for none. */
    public final Integer icon;
    public final String title;
    public final String detail;
    public final boolean header;

    public ListRow(Integer icon, String title, String detail, boolean header) {
        this.icon = icon;
        this.title = title;
        this.detail = detail;
        this.header = header;
    }
}
