/*
 * Receives Play Billing responses for a ProManager. Product-detail results are stored on the
 * manager by product id, and an in-app message reporting a subscription status change triggers a
 * purchase refresh. kind picks which product query a response belongs to: 0 for the one-time
 * lifetime product, and any other value for the monthly and yearly subscriptions. Follow-up work
 * is posted as BillingRunnable tasks to the manager's mainHandler, so the queried flags and
 * retries are handled on that handler's thread.
 */
package com.obdezo.clipboard;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;

/**
 * Listener for async billing operations.
 */
public final class BillingResponseListener
        implements ProductDetailsResponseListener, InAppMessageResponseListener {

    public final int kind;
    public final ProManager manager;

    public BillingResponseListener(ProManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public void onInAppMessageResponse(InAppMessageResult result) {
        // Only SUBSCRIPTION_STATUS_UPDATED leads to queryPurchases(false); every other response
        // code is ignored.
        int code = result.getResponseCode();
        ProManager m = manager;

        if (code == InAppMessageResult.InAppMessageResponseCode.SUBSCRIPTION_STATUS_UPDATED) {
            m.queryPurchases(false);
        }
    }

    @Override
    public void onProductDetailsResponse(BillingResult msg, QueryProductDetailsResult result) {
        int object = kind;
        ProManager currentCheckTask = manager;

        switch (object) {
            case 0:
                // On an error code or a null result, the stored details stay as they were. The
                // task posted below then finds them missing and schedules a retry.
                if (msg.getResponseCode() == BillingClient.BillingResponseCode.OK && result != null) {
                    for (ProductDetails all : result.getProductDetailsList()) {
                        if ("pro_lifetime".equals(all.getProductId())) {
                            currentCheckTask.lifetimeDetails = all;
                        }
                    }
                }

                // Task 3 resets the lifetime query flag and retries if no lifetime details were
                // found. It is posted whether or not the query succeeded.
                currentCheckTask.mainHandler.post(
                        new BillingRunnable(
                                currentCheckTask, 3));
                // Task 5 calls onAttach on each registered observer, so it is skipped when none
                // are registered.
                if (!currentCheckTask.listeners.isEmpty()) {
                    currentCheckTask.mainHandler.post(
                            new BillingRunnable(
                                    currentCheckTask, 5));
                }
                break;
            default:
                if (msg.getResponseCode() == BillingClient.BillingResponseCode.OK && result != null) {
                    for (ProductDetails sub : result.getProductDetailsList()) {
                        // Both ids are checked for each product, and a product with any other id
                        // is ignored.
                        if ("pro_monthly".equals(sub.getProductId()))
                            currentCheckTask.monthlyDetails = sub;
                        if ("pro_yearly".equals(sub.getProductId()))
                            currentCheckTask.yearlyDetails = sub;
                    }
                }
                // Task 4 is the subscription counterpart of task 3: it retries while either plan
                // is still missing.
                currentCheckTask.mainHandler.post(new BillingRunnable(
                        currentCheckTask, 4));
                if (!currentCheckTask.listeners.isEmpty()) {
                    currentCheckTask.mainHandler.post(
                            new BillingRunnable(
                                    currentCheckTask, 5));
                }
                break;
        }
    }
}
