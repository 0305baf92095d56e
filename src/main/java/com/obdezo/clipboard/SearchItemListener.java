package com.obdezo.clipboard;

import com.obdezo.clipboard.database.ClippingItem;

import java.util.List;
import java.util.function.BiConsumer;

/**
 * Kind 0: receives the clip list's search result (the matches, and whether the query was empty) and
 * shows it through the fragment's type and period filters.
 */
public final class SearchItemListener implements BiConsumer<List, Boolean> {
    public final int kind;
    public final ClippingsFragment fragment;

    public SearchItemListener(int kind, ClippingsFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void accept(List matches, Boolean noQuery) {
        List<ClippingItem> shown = fragment.applyFilters((List<ClippingItem>) matches);
        fragment.adapter.setItems(shown);
        fragment.updateEmptyState(shown.isEmpty(), !noQuery);
    }
}
