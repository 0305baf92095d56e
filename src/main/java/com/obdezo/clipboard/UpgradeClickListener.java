package com.obdezo.clipboard;

import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.android.billingclient.api.BillingFlowParams;

import java.util.ArrayList;

import app.events.EntitlementClient;

/**
 * Click listener for {@link UpgradeProActivity}.
 *
 * <ul>
 *   <li><b>0</b> — Close the activity.</li>
 *   <li><b>1</b> — Hide the hint, refresh and reschedule the hint check.</li>
 *   <li><b>2</b>–<b>4</b> — Select plan 1 to 3.</li>
 *   <li><b>5</b> — Start the purchase for the selected plan.</li>
 *   <li><b>6</b> — Query existing purchases.</li>
 *   <li>other — Start the {@link EntitlementClient} flow of the extra button.</li>
 * </ul>
 */
public final class UpgradeClickListener implements View.OnClickListener {

	public final int action;
	public final UpgradeProActivity activity;

	public UpgradeClickListener(UpgradeProActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		final UpgradeProActivity activity = this.activity;

		switch (action) {
			case 0:
				activity.finish();
				return;

			case 1:
				// Hiding and refreshing happen before the reschedule below.
				activity.hintView.setVisibility(View.GONE);

				activity.billingManager.notifyProChanged();

				if (activity.hintView != null
					&& activity.billingManager != null) {
					// Reschedule the hint check while prices are still missing.
					activity.hintView.removeCallbacks(activity.hideHintTask);

					// removeCallbacks first keeps at most one hideHintTask pending, so it runs
					// once 8 s later.
					if (activity.arePricesMissing()) {
						activity.hintView.postDelayed(activity.hideHintTask, 8000L);
					}
				}

				return;

			case 2:
				activity.selectPlan(1);
				return;

			case 3:
				activity.selectPlan(2);
				return;

			case 4:
				activity.selectPlan(3);
				return;

			case 5:
				// A null or not-ready client cannot launch a flow.
				if (activity.billingManager.billingClient == null || !activity.billingManager.billingClient.isReady()) {
					// Billing unavailable: refresh and show a toast.
					activity.billingManager.notifyProChanged();
					Toast.makeText(
						activity,
						activity.getString(R.string.please_try_again),
						Toast.LENGTH_SHORT).show();

					return;
				}

				// Result 0 launches with true, 1 with false, and 2 takes the lifetime path. Any
				// other value does nothing.
				int plan = activity.selectedPlan.ordinal();

				if (plan == 0) {
					activity.billingManager.launchPurchaseFlow(activity, true);
				} else if (plan == 1) {
					activity.billingManager.launchPurchaseFlow(activity, false);
				} else if (plan == 2) {
					// Lifetime purchase through the billing client.
					ProManager manager = activity.billingManager;

					if (manager.lifetimeDetails == null) {
						// Product details not loaded yet: refresh and ask to retry.
						manager.notifyProChanged();
						Toast.makeText(activity, R.string.please_try_again, Toast.LENGTH_SHORT).show();
					} else {
						// The flow gets a one-element list holding only the lifetime product.
						ArrayList<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();
						BillingFlowParams.ProductDetailsParams detailsParams =
							BillingFlowParams.ProductDetailsParams.newBuilder()
							.setProductDetails(manager.lifetimeDetails).build();
						BillingFlowParams.ProductDetailsParams param = detailsParams;
						list.add(param);
						long now = SystemClock.elapsedRealtime();

						// Ignore repeated clicks within 1.5 s.
						if (manager.lastClickTime == 0L ||
							now - manager.lastClickTime >= 1500L) {
							manager.lastClickTime = now;
							Analytics.log("purchase_click", "sku", "lifetime");
							BillingFlowParams logData =
								BillingFlowParams.newBuilder().setProductDetailsParamsList(list).build();
							BillingFlowParams flowParams = logData;
							manager.billingClient.launchBillingFlow(activity, flowParams);
						}
					}
				}

				return;

			case 6:
				ProManager manager = activity.billingManager;

				// When the client is not ready, BillingRunnable mode 1 is posted only if listeners
				// exist. Otherwise the click does nothing.
				if (!manager.billingClient.isReady()) {
					if (!manager.listeners.isEmpty()) {
						manager.mainHandler.post(new BillingRunnable(manager, 1));
					}
				} else {
					manager.queryPurchases(true);
				}

				return;

			default:
				// Disabled until the callback enables it again.
				activity.extraButton.setEnabled(false);

				// UpgradeProCallback.onStateChanged re-enables extraButton.
				EntitlementClient.start(
					activity,
					activity.subscriptionHelper,
					new UpgradeProCallback(activity));

				return;
		}
	}
}
