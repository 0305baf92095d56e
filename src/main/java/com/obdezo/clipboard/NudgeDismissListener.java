/*
 * Click handler that dismisses one of three banners by hiding the given layout and storing true
 * under a per-mode preference key. Mode 0 uses "sync_nudge_dismissed". Mode 1 uses
 * "autosave_nudge_dismissed" and also records an "offer_dismiss" auto-save event. Any other mode
 * uses "banner_dismissed".
 */
package com.obdezo.clipboard;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;

public final class NudgeDismissListener implements View.OnClickListener {
    public final int mode;
    public final LinearLayout layout;
    public final SharedPreferences preferences;

    public NudgeDismissListener(LinearLayout layout, SharedPreferences preferences, int mode) {
        this.mode = mode;
        this.layout = layout;
        this.preferences = preferences;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                this.layout.setVisibility(View.GONE);
                // apply() writes asynchronously, so the click returns without waiting for storage;
                // the layout is hidden first in every mode.
                this.preferences.edit().putBoolean("sync_nudge_dismissed", true).apply();
                return;
            case 1:
                ClipboardUtils.trackAutoSave("offer_dismiss");
                this.layout.setVisibility(View.GONE);
                this.preferences.edit().putBoolean("autosave_nudge_dismissed", true).apply();
                return;
            default:
                this.layout.setVisibility(View.GONE);
                this.preferences.edit().putBoolean("banner_dismissed", true).apply();
        }
    }
}
