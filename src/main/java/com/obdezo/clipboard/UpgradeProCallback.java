package com.obdezo.clipboard;

import android.view.View;

import app.events.IntCallback;
import app.events.StateCallback;

import app.drive.DriveAuth;

import app.events.EntitlementClient;

/**
 * Callback of {@link EntitlementClient#start} for {@link UpgradeProActivity}.
 *
 * <ul>
 *   <li><b>StateCallback</b> — Re-enables the extra button. On success it
 *       updates the button, refreshes the helper and shows the status unless
 *       the activity finished because the user is Pro.</li>
 *   <li><b>IntCallback</b> — Finishes the activity if the user is Pro.</li>
 * </ul>
 */
public final class UpgradeProCallback implements StateCallback, IntCallback {

	public final UpgradeProActivity activity;

	public UpgradeProCallback(UpgradeProActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStateChanged(int state, boolean success) {
		UpgradeProActivity activity = this.activity;

		// Re-enable the button regardless of outcome.
		activity.extraButton.setEnabled(true);

		// The button is already re-enabled, even when the activity is closing.
		if (activity.isFinishing() || activity.isDestroyed()) {
			return;
		}

		if (success) {
			if (activity.extraButton != null) {
				boolean compliant = DriveAuth.canUseDrive(activity);

				// Hidden when canUseDrive is true, shown otherwise.
				activity.extraButton.setVisibility(compliant ? View.GONE : View.VISIBLE);
				EntitlementClient.refresh(activity);
			}

			// The status is shown only if finishIfPro did not finish the activity.
			if (!activity.finishIfPro()) {
				EntitlementClient.showStatus(activity, state);
			}
		}
	}

	@Override
	public void onResult(int result) {
		activity.finishIfPro();
	}
}
