package com.obdezo.clipboard;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads an edge-to-edge screen's root by the system bars. Kind 1 (UnlockActivity) adds
 * extraBottom pixels below the navigation bar inset.
 */
public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {

    public final int extraBottom;
    public final int kind;

    public InsetsPaddingListener(int extraBottom, int kind) {
        this.extraBottom = extraBottom;
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // The padding is set, not added, so repeated inset passes do not stack.
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom + extraBottom);
        return insets;
    }
}
