package com.obdezo.clipboard;

import android.content.DialogInterface;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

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
				// Any dialog other than R2.l_2 throws ClassCastException here.
				R2.l_2 bottomDialog = (R2.l_2) di;
				View bottomSheet = bottomDialog.findViewById(NPFog.d(2111872625));

				// A dialog without that view is left unchanged.
				if (bottomSheet != null) {
					BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
					behavior.J = true;
					behavior.I(BottomSheetBehavior.STATE_EXPANDED);
				}

				break;
			}

			default: {
				R2.l_2 bottomDialog = (R2.l_2) di;
				View bottomSheet = bottomDialog.findViewById(NPFog.d(2111872625));

				if (bottomSheet != null) {
					BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
					behavior.J = true;
					behavior.I(BottomSheetBehavior.STATE_EXPANDED);
				}

				break;
			}
		}
	}
}
