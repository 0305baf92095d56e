package common;

import android.app.Activity;
import android.view.View;

/**
 * Toolbar navigation click. Kind 3: ClippingActivity's up button, which leaves the screen without
 * saving.
 */
public final class NavigationClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public NavigationClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        if (kind == 3) {
            ((Activity) target).finish();
        }
    }
}
