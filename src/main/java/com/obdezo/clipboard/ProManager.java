/*
 * Wraps the Play Billing client for the Pro upgrade. The constructor connects, product-details
 * queries provide the monthly, yearly and lifetime ProductDetails, launchPurchaseFlow opens
 * checkout, and onPurchasesUpdated and queryPurchases check returned purchases, acknowledge them
 * and unlock Pro. Unlocking writes flags to the AppState preferences, broadcasts an intent limited
 * to this app and can notify registered PurchaseObservers. Follow-up work is posted to mainHandler
 * as BillingRunnable, ListenerNotifier or DispatchRunnable steps chosen by a mode number, and
 * reconnect and query retries are capped by counters held here.
 */
package com.obdezo.clipboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import androidx.work.impl.q_2;

import app.drive.DispatchRunnable;
import app.drive.PurchaseQueryListener;
import app.settings.AppState;
import listeners.AcknowledgeListener;
import callbacks.AckCallback;
import app.events.EntitlementClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public final class ProManager implements PurchasesUpdatedListener {

    public final Context appContext;

    /**
     * Built once in the constructor with this object as purchase listener; queryPurchases and
     * showInAppMessage check isReady() before using it.
     */
    public final BillingClient billingClient;

    /**
     * Stay null until filled from a product-details response; launchPurchaseFlow treats a null
     * plan as unavailable.
     */
    public ProductDetails monthlyDetails;
    public ProductDetails yearlyDetails;
    public ProductDetails lifetimeDetails;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Copy-on-write, so observers can be added or removed while a posted notifier iterates them.
     */
    public final CopyOnWriteArraySet<PurchaseObserver> listeners = new CopyOnWriteArraySet<>();

    /**
     * Reconnect backoff: the delay doubles from 1 s up to a cap of 64 s over at most 8 attempts,
     * and retryPending stops a second schedule while one is waiting.
     */
    public long retryDelayMs = 1000L;
    public int retryCount = 0;
    public boolean retryPending = false;

    /**
     * Per-type counters for scheduleRetry, each capped at 2.
     */
    public int subsRetryCount = 0;
    public int inappRetryCount = 0;

    /**
     * Set when the matching product-details query is sent, so a repeat call is ignored.
     */
    public boolean subsQueried = false;
    public boolean lifetimeQueried = false;

    private static final long CLICK_DEBOUNCE_MS = 1500L;
    public long lastClickTime = 0L;

    /** Whether the purchase contains the lifetime product. */
    public static boolean isLifetimePurchase(Purchase purchase) {
        if (purchase == null) return false;
        java.util.List<String> products = purchase.getProducts();
        return products != null && products.contains("pro_lifetime");
    }

    /** Acknowledges the purchase; no-op if already acknowledged. */
    public final void acknowledgePurchase(Purchase purchase) {
        if (purchase.isAcknowledged()) return;
        AcknowledgePurchaseParams ackParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(ackParams, new AckCallback(20));
    }

    /**
     * Uses the application context so the manager doesn't hold an activity. Pending purchases are
     * enabled for one-time products, so the lifetime product can arrive with purchase state 2
     * (pending) before it is paid.
     */
    public ProManager(App app) {
        appContext = app.getApplicationContext();

        PendingPurchasesParams pendingParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();

        billingClient = BillingClient.newBuilder(appContext)
                .enablePendingPurchases(pendingParams)
                .setListener(this)
                .build();
        // startConnection returns at once and the outcome goes to AppState mode 17 with this
        // manager, so the client may not be ready for a while.
        billingClient.startConnection(new AppState(17, this));
    }

    /**
     * Parameters act by what the code does. validate is the value stored as pref_pro_active.
     * clearinverse only ever writes pref_lifetime_purchased as true. restore decides whether
     * observers are notified. enabled is passed on to ListenerNotifier mode 1. The expiry is reset
     * to 0 on every call.
     */
    public final void grantProAccess(boolean enabled, boolean restore, boolean validate, boolean clearinverse) {

        ((SharedPreferences) AppState.getInstance().store).edit().putBoolean("pref_pro_active", validate).apply();

        ((SharedPreferences) AppState.getInstance().store).edit().putLong("pref_pro_expiry", 0L).apply();
        if (clearinverse) {
            ((SharedPreferences) AppState.getInstance().store).edit().putBoolean("pref_lifetime_purchased", true).apply();
        }

        Intent intent = new Intent("com.obdezo.clipboard.ACTION_PRO_UPGRADED");
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(appContext.getPackageName());
        appContext.sendBroadcast(intent);

        // Observers hear about it only when restore is set and at least one is registered.
        if (restore && !listeners.isEmpty()) {

            mainHandler.post(new ListenerNotifier(this, enabled, 1));
        }
    }

    public final void notifyProChanged() {
        mainHandler.post(new BillingRunnable(this, 7));
    }

    /**
     * Opens the Play purchase sheet for the monthly or yearly plan, ignoring
     * repeated taps within the debounce window.
     */
    public final void launchPurchaseFlow(final Activity activity, boolean monthly) {
        ProductDetails details = monthly ? monthlyDetails : yearlyDetails;
        // No details yet, either because the query hasn't answered or because it failed:
        // BillingRunnable 7 is posted and the unavailable toast is shown.
        if (details == null) {
            notifyProChanged();
            Toast.makeText(activity, R.string.pro_lifetime_purchase_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }

        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (offers == null || offers.isEmpty()) {
            Toast.makeText(activity, R.string.pro_lifetime_purchase_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the plan's first offer is used.
        String offerToken = offers.get(0).getOfferToken();

        List<BillingFlowParams.ProductDetailsParams> productParams = new ArrayList<>();
        productParams.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(details)
                .setOfferToken(offerToken)
                .build());

        // elapsedRealtime is monotonic. For taps at 10 000 ms and 11 000 ms, the second is 1000 ms
        // later, under 1500, so it returns and lastClickTime stays 10 000; a tap at 11 600 passes.
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0L && now - lastClickTime < CLICK_DEBOUNCE_MS) return;
        lastClickTime = now;

        Analytics.log("purchase_click", "sku", "subs");

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productParams)
                .build();

        // The outcome arrives later in onPurchasesUpdated, because this object is the client's
        // listener.
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /** Queries owned subscriptions and in-app products; the shared callback runs once both answered. */
    public final void queryPurchases(boolean userInitiated) {
        BillingClient client = billingClient;
        // Not connected means no query and no completion call at all.
        if (!client.isReady()) return;
        // Single-element arrays and the counter starting at 2 (one per query) are handed to both
        // listeners and to the completion object, so all of them work on the same values.
        boolean[] hasSubscription = {false};
        boolean[] hasLifetime = {false};
        boolean[] queryFailed = {false};
        boolean[] autoRenew = {false};
        AtomicInteger pending = new AtomicInteger(2);
        q_2 onDone = new q_2(this, pending, hasSubscription, hasLifetime, queryFailed, autoRenew, userInitiated, 1);
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(),
                new PurchasesQueryListener(this, hasSubscription, autoRenew, queryFailed, onDone));
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                new PurchaseQueryListener(this, hasLifetime, queryFailed, onDone));
    }

    /**
     * On OK, each purchase holding a Pro product is handled by its state. State 2 (pending) posts
     * BillingRunnable 0. State 1 (purchased) with a valid signature records its token, then is
     * either sent for acknowledgement or, if already acknowledged, unlocks Pro at once. Cancel,
     * already-owned and other failures are handled after the loop.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {

        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Null purchases and purchases without any of the three Pro products are skipped.
                boolean isSubsPurchase = purchase != null
                        && ((purchase.getProducts() != null && (purchase.getProducts().contains("pro_monthly") || purchase.getProducts().contains("pro_yearly"))) || isLifetimePurchase(purchase));
                if (isSubsPurchase) {
                    if (purchase.getPurchaseState() == 2) {
                        mainHandler.post(new BillingRunnable(this, 0));
                        continue;
                    }
                    if (purchase.getPurchaseState() == 1 && ClipboardUtils.verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
                        recordPurchaseToken(purchase);
                        // Unacknowledged purchases go to AcknowledgeListener mode 6 together with
                        // the purchase; this branch unlocks only purchases that are already
                        // acknowledged.
                        if (!purchase.isAcknowledged()) {
                            billingClient.acknowledgePurchase(
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken()).build(),
                                    new AcknowledgeListener(this, 6, purchase));
                        } else {
                            // Stores pref_pro_active true and notifies observers; the lifetime
                            // flag is set only if the purchase holds pro_lifetime.
                            grantProAccess(false, true, true, isLifetimePurchase(purchase));

                            // When a review prompt is due, review_pending_purchase is recorded in
                            // review_prefs.
                            if (ReviewPrompter.isReviewDue(appContext)) {
                                appContext.getSharedPreferences("review_prefs", Context.MODE_PRIVATE)
                                        .edit().putBoolean("review_pending_purchase", true).apply();
                            }
                        }
                    }
                }
            }
            return;
        }

        if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            mainHandler.post(new BillingRunnable(this, 6));
            return;
        }
        if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            if (billingClient.isReady()) {
                // Already owned: re-query ownership to unlock what is held.
                queryPurchases(true);
                return;
            }
            // Not connected: observers, if any, get BillingRunnable mode 1 instead.
            if (!listeners.isEmpty()) {
                mainHandler.post(new BillingRunnable(this, 1));
            }
            return;
        }
        // An OK result with a null list also reaches here and does nothing.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // Any other purchase failure is passed on with its result.
            mainHandler.post(new DispatchRunnable(this, 19, result));
        }
    }

    /**
     * Shows Play's transactional in-app messages. If the client isn't ready and restore is set, it
     * tries again after 3 s through DispatchRunnable 20, holding the activity only weakly so the
     * wait doesn't keep a closed activity alive.
     */
    public final void showInAppMessage(Activity activity, boolean restore) {
        if (activity.isFinishing() || activity.isDestroyed()) return;

        BillingClient client = billingClient;
        if (client == null || !client.isReady()) {
            if (restore) {
                final WeakReference<Activity> weakActivity = new WeakReference<>(activity);
                new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(this, 20, weakActivity), 3000L);
            }
            return;
        }

        InAppMessageParams params = InAppMessageParams.newBuilder()
                .addInAppMessageCategoryToShow(InAppMessageParams.InAppMessageCategoryId.TRANSACTIONAL)
                .build();
        // RuntimeExceptions are swallowed, so a failure only means no message is shown.
        try {
            client.showInAppMessages(activity, params,
                    new BillingResponseListener(this, 1));
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Attempts 1 to 8 wait 1, 2, 4, 8, 16, 32, 64 and 64 s, and the ninth call returns. A call
     * also returns while an earlier retry is still pending.
     */
    public final void reconnectWithBackoff() {
        if (retryPending || retryCount >= 8) return;
        retryPending = true;
        retryCount++;
        long delay = retryDelayMs;
        retryDelayMs = Math.min(retryDelayMs * 2, 64000L);
        mainHandler.postDelayed(new BillingRunnable(this, 2), delay);
    }

    /** Schedules a delayed retry, at most twice each for subscriptions and in-app products. */
    public final void scheduleRetry(boolean subs) {
        if (subs) {
            if (subsRetryCount >= 2) return;
            subsRetryCount++;
        } else {
            if (inappRetryCount >= 2) return;
            inappRetryCount++;
        }
        // For example, a third call with subs=true returns above without posting; otherwise
        // ListenerNotifier mode 0 gets the flag after 3 s.
        mainHandler.postDelayed(new ListenerNotifier(this, subs, 0), 3000L);
    }

    public final void queryLifetimeProduct() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("pro_lifetime")
                .setProductType(BillingClient.ProductType.INAPP)
                .build());

        // The flag is set before the async answer, so a second call is ignored even while the
        // first is still in flight; BillingResponseListener mode 0 receives the result.
        if (lifetimeQueried) return;
        lifetimeQueried = true;

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(params,
                new BillingResponseListener(this, 0));
    }

    public final void querySubscriptionProducts() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("pro_monthly")
                .setProductType(BillingClient.ProductType.SUBS)
                .build());
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("pro_yearly")
                .setProductType(BillingClient.ProductType.SUBS)
                .build());

        // Both plans are requested in one query, answered through BillingResponseListener mode 2;
        // the flag blocks later calls.
        if (subsQueried) return;
        subsQueried = true;

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(params,
                new BillingResponseListener(this, 2));
    }

    /** Queues the purchase token under its product id and runs the token task in the background. */
    public final void recordPurchaseToken(Purchase purchase) {
        java.util.List<String> products = purchase.getProducts();
        if (products == null) return;
        // When several Pro products are present, lifetime wins over yearly, and yearly over
        // monthly.
        String sku = null;
        if (products.contains("pro_lifetime")) sku = "pro_lifetime";
        else if (products.contains("pro_yearly")) sku = "pro_yearly";
        else if (products.contains("pro_monthly")) sku = "pro_monthly";
        String purchaseToken = purchase.getPurchaseToken();
        ExecutorService executor = EntitlementClient.executor;
        // Only purchases with a Pro product and a non-empty token are queued; reporting runs on
        // EntitlementClient's executor with the application context.
        if (sku != null && purchaseToken != null && !purchaseToken.isEmpty()) {
            EntitlementClient.pendingTokens.put(purchaseToken, sku);
            Context applicationContext = appContext.getApplicationContext();
            EntitlementClient.executor.execute(() -> EntitlementClient.reportPlayPurchases(applicationContext));
        }
    }
}
