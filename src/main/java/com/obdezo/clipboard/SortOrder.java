/*
 * Sort options for the clip list; ClipComparator reads them by ordinal, so their order matters.
 */
package com.obdezo.clipboard;

public enum SortOrder {
    DATE_DESC,
    DATE_ASC,
    TITLE_ASC,
    TITLE_DESC,
    CONTENT_ASC,
    CONTENT_DESC
}
