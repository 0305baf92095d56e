package com.obdezo.clipboard;

import androidx.recyclerview.widget.RecyclerView;

import app.settings.AppState;

/** Notifies {@link AppState} whenever the list scrolls vertically. */
public final class ScrollStateListener extends RecyclerView.OnScrollListener {
    @Override public final void onScrolled(RecyclerView r, int dx, int dy) {
        // Horizontal-only scrolls, where dy is 0, trigger no sync.
        if (dy != 0) AppState.getInstance().syncOverlayPassUsage();
    }
}
