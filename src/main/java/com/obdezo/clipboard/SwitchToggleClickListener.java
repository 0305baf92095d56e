/*
 * Click listener that flips a SwitchMaterial's checked state, so a click on any view it is set on
 * acts like tapping the switch. toggle fires the switch's own check-change listener.
 */
package com.obdezo.clipboard;

import android.view.View;

import com.google.android.material.switchmaterial.SwitchMaterial;

public final class SwitchToggleClickListener implements View.OnClickListener {
    public final SwitchMaterial switchView;
    public final int mode;

    public SwitchToggleClickListener(SwitchMaterial switchView, int mode) {
        this.mode = mode;
        this.switchView = switchView;
    }

    @Override
    public void onClick(View v) {
        SwitchMaterial target = switchView;
        // All three branches call toggle, so mode does not change the result.
        switch (mode) {
            case 0 -> {target.toggle();}
            case 1 -> {target.toggle();}
            default -> {target.toggle();}
        }
    }
}
