package insets;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Window insets listener chosen by kind. Kinds 19 (AutoSaveIntroActivity) and 27
 * (ManageProActivity) pad an edge-to-edge screen's root view by the system bars. The list filter
 * of ClipboardSession only reads the kind: 23 for clips, any other for groups.
 */
public final class EdgeInsetsListener implements OnApplyWindowInsetsListener {
    public final int kind;

    public EdgeInsetsListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        switch (kind) {
            case 19:
            case 27: {
                androidx.core.graphics.Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
            default:
                return insets;
        }
    }
}
