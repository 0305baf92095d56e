package androidx.fragment.app;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.obdezo.clipboard.ClipListAdapter;
import com.obdezo.clipboard.ClippingDeleteListener;
import com.obdezo.clipboard.ClippingsFragment;
import com.obdezo.clipboard.ConfirmClickListener;
import com.obdezo.clipboard.GroupDialogHost;
import com.obdezo.clipboard.GroupListFragment;
import com.obdezo.clipboard.R;
import com.obdezo.clipboard.database.ClippingItem;
import com.obdezo.clipboard.database.GroupItem;

/**
 * An app class (the name is the one its callers use): the owner c, a kind a and the item b an
 * options sheet or a settings step works on. Kind 8: a clip's sheet (c the ClipListAdapter, b the
 * ClippingItem). Kind 9: a group's sheet (c the GroupDialogHost, b the GroupItem). The settings
 * screen's steps keep their SettingsActivity in c.
 */
public final class J_2 {
    public final int a;
    public final Object b;
    public final Object c;

    public J_2(Object c, int a, Object b) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    /** The sheet's delete action: asks before the clip or group is deleted. */
    public final void O() {
        switch (a) {
            case 8: {
                ClippingsFragment fragment = ((ClipListAdapter) c).clipHost;
                if (!fragment.isAdded()) return;
                new MaterialAlertDialogBuilder(fragment.requireContext())
                        .setTitle(R.string.sheet_delete_clip_title)
                        .setPositiveButton(R.string.sheet_delete, new ClippingDeleteListener(fragment, (ClippingItem) b, 0))
                        .setNegativeButton(R.string.sheet_cancel, null)
                        .show();
                return;
            }
            case 9: {
                GroupListFragment fragment = ((GroupDialogHost) c).fragment;
                if (!fragment.isAdded()) return;
                new MaterialAlertDialogBuilder(fragment.requireContext())
                        .setTitle(R.string.sheet_delete_group_title)
                        .setMessage(R.string.sheet_delete_group_message)
                        .setPositiveButton(R.string.sheet_delete, new ConfirmClickListener(fragment, (GroupItem) b, 0))
                        .setNegativeButton(R.string.sheet_cancel, null)
                        .show();
                return;
            }
            default:
                return;
        }
    }
}
