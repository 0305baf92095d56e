/*
 * Sets the window background of an AlertDialog from a drawable resource once the dialog is shown.
 * The drawable is resolved through the context of the ClippingsFragment passed in, and the
 * fragment and dialog are both stored at construction. The kind field picks a branch of onShow.
 */
package com.obdezo.clipboard;

import android.content.DialogInterface;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import np.NPFog;

public final class DialogBackgroundOnShowListener implements DialogInterface.OnShowListener {

    public final int kind;
    public final ClippingsFragment fragment;
    public final AlertDialog dialog;

    public DialogBackgroundOnShowListener(ClippingsFragment clippingsFragment, AlertDialog alertDialog, int kind) {
        this.kind = kind;
        this.fragment = clippingsFragment;
        this.dialog = alertDialog;
    }

    // Every kind applies the same window background to the dialog.
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0: {
                Fragment fragment = this.fragment;
                Window window = this.dialog.getWindow();
                // getWindow can return null, and in that case the dialog keeps its current
                // background and nothing else happens.
                if (window != null) {
                    // requireContext throws IllegalStateException if the fragment is no longer
                    // attached when the dialog appears, so the fragment must still be attached at
                    // show time.
                    window.setBackgroundDrawable(fragment.requireContext().getDrawable(NPFog.d(2112855570)));
                }
                return;
            }
            case 1: {
                Fragment fragment = this.fragment;
                Window window = this.dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(fragment.requireContext().getDrawable(NPFog.d(2112855570)));
                }
                return;
            }
            default: {
                Fragment fragment = this.fragment;
                Window window = this.dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(fragment.requireContext().getDrawable(NPFog.d(2112855570)));
                }
                return;
            }
        }
    }
}
