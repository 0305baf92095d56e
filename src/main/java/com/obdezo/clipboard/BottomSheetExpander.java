package com.obdezo.clipboard;

import android.content.DialogInterface;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import np.NPFog;

/**
 * Puts the bottom sheet of a shown dialog into
 * {@link BottomSheetBehavior#STATE_EXPANDED}.
 */
public final class BottomSheetExpander implements DialogInterface.OnShowListener {

	public final int mode;

	public BottomSheetExpander(int mode) {
		this.mode = mode;
	}

	@Override
	public void onShow(DialogInterface di) {
		// Both modes do the same.
		switch (mode) {
			case 0: {
				// Any dialog other than a BottomSheetDialog throws ClassCastException here.
				BottomSheetDialog bottomDialog = (BottomSheetDialog) di;
				View bottomSheet = bottomDialog.findViewById(NPFog.d(2111872625));

				// Without a view of that id the dialog's own sheet behavior is used.
				BottomSheetBehavior<?> behavior = bottomSheet != null
						? BottomSheetBehavior.from(bottomSheet) : bottomDialog.getBehavior();
				behavior.setSkipCollapsed(true);
				behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

				break;
			}

			default: {
				BottomSheetDialog bottomDialog = (BottomSheetDialog) di;
				View bottomSheet = bottomDialog.findViewById(NPFog.d(2111872625));

				BottomSheetBehavior<?> behavior = bottomSheet != null
						? BottomSheetBehavior.from(bottomSheet) : bottomDialog.getBehavior();
				behavior.setSkipCollapsed(true);
				behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

				break;
			}
		}
	}
}
