/*
 * Writes a switch's checked state to a boolean preference in AppState's store, with kind choosing
 * the key: 0 for sound_on_capture, 1 for pref_show_filter_bar, and any other value for
 * panel_auto_collapse.
 */
package com.obdezo.clipboard;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import app.settings.AppState;

public final class PreferenceToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final int kind;

    public PreferenceToggleListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each branch uses apply(), which updates the preferences in memory at once and writes
        // them to disk asynchronously.
        switch (this.kind) {
            case 0:
                ((SharedPreferences) AppState.getInstance().store).edit().putBoolean("sound_on_capture", isChecked).apply();
                // A beep plays right away only when the sound is turned on; turning it off just
                // stores the value.
                if (isChecked) {
                    ClipboardUtils.playBeep(false);
                    break;
                }
                break;
            case 1:
                ((SharedPreferences) AppState.getInstance().store).edit().putBoolean("pref_show_filter_bar", isChecked).apply();
                break;
            default:
                ((SharedPreferences) AppState.getInstance().store).edit().putBoolean("panel_auto_collapse", isChecked).apply();
                break;
        }
    }
}
