/*
 * Runs when a dialog appears. SORT passes the dialog to MainActivity's sort-dialog handler, and
 * any other kind gives the dialog's window a background drawable. SORT casts the activity to
 * MainActivity and every other kind casts it to SettingsActivity, so the activity passed in must
 * match the kind or the cast throws.
 */
package com.obdezo.clipboard;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import np.NPFog;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/** Dialog {@code OnShowListener}s. */
public final class DialogShowListener implements DialogInterface.OnShowListener {

    static final int SORT   = 0;
    static final int DELETE = 1;

    public final int kind;
    public final AppCompatActivity activity;
    public final AlertDialog dialog;

    public DialogShowListener(AppCompatActivity activity, AlertDialog dialog, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        final AlertDialog dialog = this.dialog;
        AppCompatActivity activity = this.activity;
        switch (kind) {
            case SORT:
                ((MainActivity) activity).onSortDialogShow(dialog, dialogInterface);
                break;
            default:
                Context c = (SettingsActivity)activity;
                // The window can be null, so the background is set only when one exists.
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(c.getDrawable(
                            NPFog.d(2112855570)));
                }
                break;
        }
    }
}
