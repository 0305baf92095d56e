/*
 * Purchase outcome callback; the attach and detach hooks default to no-ops.
 */
package com.obdezo.clipboard;

public interface PurchaseObserver {
    void onSuccess();
    void onFailure();
    default void onAttach() {}
    default void onDetach() {}
}
