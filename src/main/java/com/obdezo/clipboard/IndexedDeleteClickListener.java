/*
 * Handles the confirm button of a delete dialog by removing the item at a stored position from a
 * fragment's adapter. Kind 0 casts the fragment to ClippingsFragment and any other kind casts it
 * to GroupListFragment, so the kind must match the type of fragment passed in.
 */
package com.obdezo.clipboard;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

public final class IndexedDeleteClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final int index;
    public final Fragment fragment;

    public IndexedDeleteClickListener(int index, int kind, Fragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                ClippingsFragment clippingsFragment = (ClippingsFragment) this.fragment;
                // The cast runs before this try, so a kind that does not match the fragment type
                // still throws. Exceptions thrown by removeAt are caught and dropped.
                try {
                    clippingsFragment.adapter.removeAt(index);
                    return;
                } catch (Exception unused) {
                    return;
                }
            default:
                GroupListFragment groupListFragment = (GroupListFragment) this.fragment;
                try {
                    groupListFragment.adapter.removeAt(index);
                    return;
                } catch (Exception unused2) {
                    return;
                }
        }
    }
}
