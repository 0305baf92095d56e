package com.obdezo.clipboard;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves room under the last row, so the floating add button (56 dp plus its 16 dp margin) never
 * covers it. Kind 0 is the clip list (ClippingsFragment), kind 1 the group list
 * (GroupListFragment); both get the same 88 dp.
 */
public final class BottomPaddingDecoration extends RecyclerView.ItemDecoration {
    public final int kind;

    public BottomPaddingDecoration(int kind) {
        this.kind = kind;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // A row being removed has no adapter position and gets no extra room.
        if (adapter == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        if (position == adapter.getItemCount() - 1) {
            outRect.bottom = Math.round(88 * view.getResources().getDisplayMetrics().density);
        }
    }
}
