package com.obdezo.clipboard;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

/**
 * On dialog cancel, calls notifyItemChanged(cancelCode) on the adapter, which draws the swiped
 * row again. Mode 0 expects a ClippingsFragment and other modes a GroupListFragment; a wrong type
 * throws at the cast.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final Fragment fragment;
    public final int cancelCode;
    public final int mode;

    public DialogCancelListener(int cancelCode, int mode, Fragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
        this.cancelCode = cancelCode;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        switch (mode) {
            // Only the adapter call is guarded, so a failure there never escapes the cancel
            // callback.
            case 0 -> {int code = cancelCode; ClippingsFragment clippings = (ClippingsFragment) fragment; try { clippings.adapter.notifyItemChanged(code); } catch (Exception ignored) {}}
            default -> {int code = cancelCode; GroupListFragment groups = (GroupListFragment) fragment; try { groups.adapter.notifyItemChanged(code); } catch (Exception ignored) {}}
        }
    }
}
