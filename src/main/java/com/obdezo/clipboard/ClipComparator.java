/*
 * ClipComparator reads fragment.sortOrder on every call in mode 0, so a change to the fragment's
 * sort order takes effect on the next sort without a new comparator. It is a raw Comparator, so if
 * data or the arguments do not match the mode, the casts throw ClassCastException.
 */
package com.obdezo.clipboard;

import com.obdezo.clipboard.database.ClippingItem;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Mode 0 orders ClippingItems for a ClippingsFragment. Any other mode sorts Integer indices by
 * the strings at those indices in data, in descending order.
 */
public final class ClipComparator implements Comparator {
    public final int mode;
    public final Object data;

    public ClipComparator(int mode, Object data) {
        this.mode = mode;
        this.data = data;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.mode) {
            case 0:
                ClippingItem o1 = (ClippingItem) first;
                ClippingItem o2 = (ClippingItem) second;
                ClippingsFragment fragment = (ClippingsFragment) this.data;
                // Pinned items always come first
                if (o1.isPinned() && !o2.isPinned()) {
                    return -1;
                }
                if (!o1.isPinned() && o2.isPinned()) {
                    return 1;
                }
                // Ordinals 0 to 5 follow the declaration order of SortOrder: DATE_DESC, DATE_ASC,
                // TITLE_ASC, TITLE_DESC, CONTENT_ASC, CONTENT_DESC. Reordering that enum silently
                // changes which sort is used.
                int ordinal = fragment.sortOrder.ordinal();
                if (ordinal == 0) {
                    // The arguments are swapped to get a descending order. With timestamps 9 and
                    // 5, Long.compare(5, 9) is negative, so the item with 9 sorts first.
                    return Long.compare(o2.getTimestamp_order(), o1.getTimestamp_order());
                }
                if (ordinal == 1) {
                    return Long.compare(o1.getTimestamp_order(), o2.getTimestamp_order());
                }
                if (ordinal == 2) {
                    // A null title counts as empty, so in ascending order it sorts before any
                    // non-empty title.
                    String title1 = o1.getTitle() != null ? o1.getTitle() : "";
                    return title1.compareToIgnoreCase(o2.getTitle() != null ? o2.getTitle() : "");
                }
                if (ordinal == 3) {
                    String title = o1.getTitle() != null ? o1.getTitle() : "";
                    return (o2.getTitle() != null ? o2.getTitle() : "").compareToIgnoreCase(title);
                }
                // An ordinal outside 0 to 5 treats the pair as equal, so only the pinned grouping
                // remains.
                if (ordinal != 4) {
                    if (ordinal != 5) {
                        return 0;
                    }
                    String content = o1.getContent() != null ? o1.getContent() : "";
                    return (o2.getContent() != null ? o2.getContent() : "").compareToIgnoreCase(content);
                }
                String content1 = o1.getContent() != null ? o1.getContent() : "";
                return content1.compareToIgnoreCase(o2.getContent() != null ? o2.getContent() : "");
            // With data ["b","a"], compare(0, 1) returns "a".compareTo("b"), which is negative, so
            // index 0 ("b") comes before index 1.
            default:
                // second is compared first, which reverses the order. The comparison is
                // case-sensitive.
                return ((String) ((ArrayList) this.data).get(((Integer) second).intValue())).compareTo((String) ((ArrayList) this.data).get(((Integer) first).intValue()));
        }
    }
}
