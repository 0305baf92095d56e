/*
 * Click listener that dismisses the dialog it was given, whatever its mode.
 */
package com.obdezo.clipboard;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DismissClickListener implements View.OnClickListener {
    public final int mode;
    public final AlertDialog dialog;

    public DismissClickListener(AlertDialog dialog, int mode) { this.mode = mode; this.dialog = dialog; }

    @Override public final void onClick(View v) {
        switch (mode) {
            case 0: int defaultflags = UnlockActivity.defaultFlags; dialog.dismiss(); break;
            default: int defaultflags2 = UnlockActivity.defaultFlags; dialog.dismiss(); break;
        }
    }
}
