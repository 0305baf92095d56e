package com.obdezo.clipboard;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.obdezo.clipboard.database.ClippingItem;
import com.obdezo.clipboard.database.GroupItem;

/**
 * The owner, a kind and the item an options sheet or a settings step works on. Kind 8: a clip's
 * sheet (owner the ClipListAdapter, item the ClippingItem). Kind 9: a group's sheet (owner the
 * GroupDialogHost, item the GroupItem). The settings screen's steps keep their SettingsActivity in
 * owner.
 */
public final class SheetCallback {
    public final int kind;
    public final Object item;
    public final Object owner;

    public SheetCallback(Object owner, int kind, Object item) {
        this.kind = kind;
        this.item = item;
        this.owner = owner;
    }

    /** The sheet's delete action: asks before the clip or group is deleted. */
    public final void confirmDelete() {
        switch (kind) {
            case 8: {
                ClippingsFragment fragment = ((ClipListAdapter) owner).clipHost;
                if (!fragment.isAdded()) return;
                new MaterialAlertDialogBuilder(fragment.requireContext())
                        .setTitle(R.string.sheet_delete_clip_title)
                        .setPositiveButton(R.string.sheet_delete, new ClippingDeleteListener(fragment, (ClippingItem) item, 0))
                        .setNegativeButton(R.string.sheet_cancel, null)
                        .show();
                return;
            }
            case 9: {
                GroupListFragment fragment = ((GroupDialogHost) owner).fragment;
                if (!fragment.isAdded()) return;
                new MaterialAlertDialogBuilder(fragment.requireContext())
                        .setTitle(R.string.sheet_delete_group_title)
                        .setMessage(R.string.sheet_delete_group_message)
                        .setPositiveButton(R.string.sheet_delete, new ConfirmClickListener(fragment, (GroupItem) item, 0))
                        .setNegativeButton(R.string.sheet_cancel, null)
                        .show();
                return;
            }
            default:
                return;
        }
    }
}
