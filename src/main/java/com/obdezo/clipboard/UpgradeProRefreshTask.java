package com.obdezo.clipboard;

import android.view.View;

/**
 * Mode 0 updates the hint visibility of {@link UpgradeProActivity}; other
 * modes finish it if the user is Pro.
 */
public final class UpgradeProRefreshTask implements Runnable {

	public final int action;
	public final UpgradeProActivity activity;

	public UpgradeProRefreshTask(UpgradeProActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public void run() {
		UpgradeProActivity activity = this.activity;

		switch (action) {
			case 0:
				// Skipped while the activity finishes, or if hintView or billingManager is null.
				if (activity.hintView != null
					&& activity.billingManager != null
					&& !activity.isFinishing()) {
					// Show the hint only while prices are missing.
					boolean missing = activity.arePricesMissing();

					activity.hintView.setVisibility(
						missing ? View.VISIBLE : View.GONE);
				}

				return;

			default:
				// The return value of finishIfPro is ignored here.
				activity.finishIfPro();

				return;
		}
	}
}
