/*
 * Handles the subscription half of ProManager.queryPurchases. It fills the shared arrays that the
 * completion object also holds, acknowledges a matching purchase and queues its token, and calls
 * the completion object once however the query ended.
 */
package com.obdezo.clipboard;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import androidx.work.impl.q_2;

import java.util.List;

/** Listener for the subscription purchases query: marks an active, verified subscription
 *  (or a failed query) and then runs the completion callback. */
public final class PurchasesQueryListener implements PurchasesResponseListener {
    public final ProManager manager;
    public final q_2 onDone;
    public final boolean[] autoRenew;
    /**
     * Set for any non-OK response code; queryPurchases passes its queryFailed array here.
     */
    public final boolean[] cancelled;
    public final boolean[] hasActive;
    public PurchasesQueryListener(ProManager manager, boolean[] hasActive, boolean[] autoRenew, boolean[] cancelled, q_2 onDone) { this.manager = manager; this.hasActive = hasActive; this.autoRenew = autoRenew; this.cancelled = cancelled; this.onDone = onDone; }
    @Override public final void onQueryPurchasesResponse(BillingResult result, java.util.List list) {
        ProManager manager0 = manager;
        // Code 0 is OK. An OK result with a null list marks nothing and still completes.
        if (result.getResponseCode() == 0 && list != null) {
            for (Object o : list) {
                Purchase purchase = (Purchase) o;
                if (purchase == null) continue;
                java.util.List<String> products = purchase.getProducts();
                if (products == null || (!products.contains("pro_monthly") && !products.contains("pro_yearly"))) continue;
                if (purchase.getPurchaseState() == 1 && ClipboardUtils.verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
                    hasActive[0] = true;
                    autoRenew[0] = purchase.isAutoRenewing();
                    manager0.acknowledgePurchase(purchase);
                    manager0.recordPurchaseToken(purchase);
                    // Stops at the first match, so autoRenew reflects that purchase only, and
                    // lifetime purchases are never considered here.
                    break;
                }
            }
        } else if (result.getResponseCode() != 0) {
            cancelled[0] = true;
        }
        // Runs on every path, so the completion object hears from this query exactly once.
        onDone.run();
    }
}
