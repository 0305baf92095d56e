package com.obdezo.clipboard;

import androidx.recyclerview.widget.RecyclerView;

import util.AppState;

/** Notifies {@link AppState} whenever the list scrolls vertically. */
public final class ScrollStateListener extends u0.P_2 {
    @Override public final void b(RecyclerView r, int dx, int dy) {
        // Horizontal-only scrolls, where dy is 0, trigger no sync.
        if (dy != 0) AppState.getInstance().syncOverlayPassUsage();
    }
}
