/*
 * Shows a bottom sheet of actions for a clipboard entry or a group. newInstance puts the image,
 * pinned and group flags into the fragment arguments and sets the callback field directly.
 * onCreateDialog sets up how the sheet behaves when shown and with the keyboard. onCreateView
 * reads the flags back and inflates one of two layouts, giving each button it finds a
 * ClippingMenuListener with its own action code. Group id -2 selects the group layout with edit
 * and delete; any other value gives the per-clip layout.
 */
package com.obdezo.clipboard;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ClipOptionsSheet extends BottomSheetDialogFragment {

    /**
     * Assigned only by newInstance and never written to the arguments bundle, unlike the three
     * flags below.
     */
    public SheetCallback callback;

    /**
     * Field defaults stay in effect until onCreateView copies values from the arguments; -1 is
     * also the fallback when the group key is missing.
     */
    public boolean isImage = false;
    public boolean isPinned = false;
    public int groupId = -1;

    public static ClipOptionsSheet newInstance(
            boolean isImage,
            boolean isPinned,
            int groupId,
            SheetCallback callback
    ) {
        ClipOptionsSheet fragment = new ClipOptionsSheet();
        // The flags travel in the arguments bundle under the same keys onCreateView reads back, so
        // both places must change together.
        Bundle args = new Bundle();
        args.putBoolean("is_image", isImage);
        args.putBoolean("is_pinned", isPinned);
        args.putInt("group_id", groupId);
        fragment.setArguments(args);
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The superclass builds a BottomSheetDialog, so this cast holds.
        final Dialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(new BottomSheetExpander(0));

        // ADJUST_NOTHING keeps the sheet from resizing or panning when the soft keyboard appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any failure while reading the arguments is swallowed, leaving the defaults (not image,
        // not pinned, group -1), which select the per-clip layout.
        try {
            Bundle args = getArguments();
            if (args != null) {
                this.isImage = args.getBoolean("is_image", false);
                this.isPinned = args.getBoolean("is_pinned", false);
                this.groupId = args.getInt("group_id", -1);
            }
        } catch (Exception ignored) {}

        if (this.groupId == -2) { // a group id of -2 selects the two-button layout
            final View view = inflater.inflate(2131427368, container, false);

            // The insets listener is attached only when the smallest screen width is at least
            // 600dp; this branch passes code 21 and the other branch 22.
            if (this.requireContext().getResources().getConfiguration().smallestScreenWidthDp >= 600) {
                ViewCompat.setOnApplyWindowInsetsListener(view, new callbacks.AckCallback(21));
            }

            final View btnEditGroup = view.findViewById(np.NPFog.d(2111872797));
            // Each button is wired only if the inflated layout contains it, so a layout without
            // that view is tolerated.
            if(btnEditGroup != null) {
                btnEditGroup.setOnClickListener(new ClippingMenuListener(this, 4));
            }

            // This view id is the same one wired as btnAdd in the other layout, but here it gets
            // action code 5 instead of 3.
            final View btnDeleteGroup = view.findViewById(2131231114);
            if(btnDeleteGroup != null) {
                btnDeleteGroup.setOnClickListener(new ClippingMenuListener(this, 5));
            }

            return view;
        } else {
            final View view = inflater.inflate(2131427367, container, false);

            if (this.requireContext().getResources().getConfiguration().smallestScreenWidthDp >= 600) {
                ViewCompat.setOnApplyWindowInsetsListener(view, new callbacks.AckCallback(22));
            }

            final View btnPasteText = view.findViewById(np.NPFog.d(2111872794));
            if(btnPasteText != null) {
                btnPasteText.setOnClickListener(new ClippingMenuListener(this, 6));
            }

            final View btnEditClip = view.findViewById(np.NPFog.d(2111872770));
            if(btnEditClip != null) {
                btnEditClip.setOnClickListener(new ClippingMenuListener(this, 7));
            }

            final View btnViewText = view.findViewById(np.NPFog.d(2111872792));
            if(btnViewText != null) {
                // Image clips hide this button, yet its listener is still attached.
                if(this.isImage) {
                    btnViewText.setVisibility(View.GONE);
                }

                btnViewText.setOnClickListener(new ClippingMenuListener(this, 8));
            }

            final View btnTogglePin = view.findViewById(np.NPFog.d(2111872798));
            if(btnTogglePin != null) {
                final TextView textToggle = (TextView) view.findViewById(np.NPFog.d(2111872454));
                if(textToggle != null) {
                    // The label resource depends on isPinned, so the button text reflects the
                    // current pin state.
                    textToggle.setText(this.isPinned ? 2131820860 : 2131820854);
                }

                btnTogglePin.setOnClickListener(new ClippingMenuListener(this, 9));
            }

            final View btnCopy = view.findViewById(np.NPFog.d(2111872799));
            if(btnCopy != null) {
                btnCopy.setOnClickListener(new ClippingMenuListener(this, 0));
            }

            final View btnShare = view.findViewById(np.NPFog.d(2111872796));
            if(btnShare != null) {
                btnShare.setOnClickListener(new ClippingMenuListener(this, 1));
            }

            final View btnDelete = view.findViewById(np.NPFog.d(2111872771));
            if(btnDelete != null) {
                btnDelete.setOnClickListener(new ClippingMenuListener(this, 2));
            }

            final View btnAdd = view.findViewById(2131231114);
            if(btnAdd != null) {
                btnAdd.setOnClickListener(new ClippingMenuListener(this, 3));
            }

            return view;
        }
    }
}
