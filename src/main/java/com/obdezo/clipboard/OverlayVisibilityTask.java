/*
 * Runnable that hides (mode 0) or shows (any other mode) one FrameLayout in the MainActivity held
 * by a TaskDispatcher. holder.target must be a MainActivity, and a layout without that view is
 * left unchanged.
 */
package com.obdezo.clipboard;

import android.view.View;
import android.widget.FrameLayout;

import app.drive.TaskDispatcher;

import np.NPFog;

public final class OverlayVisibilityTask implements Runnable {
    public final TaskDispatcher holder;
    public final int mode;

    public OverlayVisibilityTask(TaskDispatcher holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0 -> {
                MainActivity activity = (MainActivity) holder.target;
                // The id must resolve to a FrameLayout or to nothing; any other view type throws
                // at the cast.
                View frameLayout = (FrameLayout) activity.findViewById(NPFog.d(2111872758));
                if (frameLayout != null) frameLayout.setVisibility(View.GONE);
            }
            default -> {
                MainActivity activity = (MainActivity) holder.target;
                View frameLayout = (FrameLayout) activity.findViewById(NPFog.d(2111872758));
                if (frameLayout != null) frameLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
