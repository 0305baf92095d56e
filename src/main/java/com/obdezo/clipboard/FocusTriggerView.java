package com.obdezo.clipboard;

import android.content.Context;
import android.view.View;

/**
 * The one-pixel view of the focusable accessibility overlay that AutoSaveTask adds. From Android 10
 * on, only the app whose window has focus may read the clipboard; when this window gains focus the
 * callback runs (DispatchRunnable action 18: read the clip once, then remove this view).
 */
public final class FocusTriggerView extends View {
    public final Runnable onFocused;

    public FocusTriggerView(Context context, Runnable onFocused) {
        super(context);
        this.onFocused = onFocused;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) onFocused.run();
    }
}
