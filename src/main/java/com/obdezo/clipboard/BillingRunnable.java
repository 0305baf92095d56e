package com.obdezo.clipboard;

import android.widget.Toast;

import com.android.billingclient.api.BillingClient;

import app.settings.AppState;
import np.NPFog;

/**
 * Runs one ProManager follow-up step chosen by taskType, as a Runnable so the step executes on the
 * handler it is posted to. Steps 0 and 6 show a long or short toast. Step 1 detaches every
 * PurchaseObserver and step 5 attaches every one. Steps 2, 7, 8 and any unlisted value reconnect
 * the BillingClient. Steps 3 and 4 reset a query flag and schedule a retry while lifetime or
 * subscription details are still missing.
 */
public final class BillingRunnable implements Runnable {

    public final int taskType;
    public final ProManager manager;

    public BillingRunnable(ProManager manager, int taskType) {
        this.taskType = taskType;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                Toast.makeText(manager.appContext, manager.appContext.getString(NPFog.d(2113510416)),
                        Toast.LENGTH_LONG).show();
                break;
            case 1:

                for (PurchaseObserver purchaseObserver :
                        manager.listeners) {
                    purchaseObserver.onDetach();
                }
                break;
            case 2:
                // Clears the pending-retry flag, then starts a connection only when the client is
                // neither ready nor already connecting, so a second startConnection is not issued
                // while one is under way.
                manager.retryPending = false;
                // Reconnect if disconnected
                BillingClient bc = manager.billingClient;
                if (!bc.isReady() && bc.getConnectionState() != BillingClient.ConnectionState.CONNECTING) {
                    bc.startConnection(new AppState(17, manager));
                }
                break;
            case 3:
                // Resets lifetimeQueried before deciding on a retry. Passing false to
                // scheduleRetry selects the lifetime product; case 4 passes true for
                // subscriptions.
                manager.lifetimeQueried = false;
                // Retry lifetime product query if not yet loaded
                if (manager.lifetimeDetails == null) {
                    manager.scheduleRetry(false);
                }
                break;
            case 4:

                manager.subsQueried = false;
                // Retry subscription product query if not yet loaded
                if (manager.monthlyDetails == null || manager.yearlyDetails == null) {
                    manager.scheduleRetry(true);
                }
                break;
            case 5:
                for (PurchaseObserver purchaseObserver :
                        manager.listeners) {
                    purchaseObserver.onAttach();
                }
                break;
            case 6:
                Toast.makeText(manager.appContext, manager.appContext.getString(NPFog.d(2113510419)),
                        Toast.LENGTH_SHORT).show();
                break;
            case 7:
                // When disconnected, retryCount and retryDelayMs return to 0 and 1000 ms before
                // connecting, unless a connection is already in progress.
                if (!manager.billingClient.isReady()) {
                    manager.retryCount = 0;
                    manager.retryDelayMs = 1000L;
                    BillingClient billingClient = manager.billingClient;
                    if (billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTING) {
                        billingClient.startConnection(new AppState(17, manager));
                    }
                } else {
                    // Connected — reset retry counters and reload missing products
                    manager.subsRetryCount = 0;
                    manager.inappRetryCount = 0;
                    // Each product group is queried only while its details are missing;
                    // subscriptions are queried again if either plan is absent.
                    if (manager.monthlyDetails == null || manager.yearlyDetails == null) {
                        manager.querySubscriptionProducts();
                    }
                    if (manager.lifetimeDetails == null) {
                        manager.queryLifetimeProduct();
                    }
                }
                break;
            case 8:
                // Case 8 and the default branch run the same backoff reconnect.
                manager.reconnectWithBackoff();
                break;
            default:
                manager.reconnectWithBackoff();
        }
    }
}
