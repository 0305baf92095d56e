package com.obdezo.clipboard;

/**
 * Runs a ProManager step chosen by taskType, steered by the connected flag. For 0, it queries
 * subscription products when the flag is true and the lifetime product when false, or reconnects
 * with backoff if the client is not ready. For any other value, it reports to every
 * PurchaseObserver, calling onSuccess when the flag is true and onFailure when false.
 */
public final class ListenerNotifier implements Runnable {

    public final int taskType;

    public final ProManager manager;

    public final boolean connected;

    public ListenerNotifier(ProManager manager, boolean connected, int taskType) {
        this.taskType = taskType;
        this.manager = manager;
        this.connected = connected;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                if (manager.billingClient.isReady()) {
                    if (connected) {
                        manager.querySubscriptionProducts();
                    } else {
                        manager.queryLifetimeProduct();
                    }

                } else {
                    manager.reconnectWithBackoff();
                }
                break;
            default:
                for (PurchaseObserver purchaseObserver :
                        manager.listeners) {
                    if (connected) {
                        purchaseObserver.onSuccess();
                    } else {
                        purchaseObserver.onFailure();
                    }
                }
        }
    }

}
