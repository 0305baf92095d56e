package listeners;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.obdezo.clipboard.ProManager;
import com.obdezo.clipboard.ReviewPrompter;
import com.obdezo.clipboard.SettingsActivity;

/**
 * Completion callbacks chosen by kind; owner and payload are cast per kind:
 * 6 - acknowledgement of a new purchase (ProManager, Purchase): once Play confirms it, access is
 * recorded as for a purchase that was already acknowledged.
 * 10 - the in-app review request (ReviewManager, Activity): launches the review flow.
 * 12 - end of the settings check started by EntitlementClient.checkAsync (SettingsActivity,
 * the button View): enables the button again and refreshes the account row.
 */
public final class AcknowledgeListener implements AcknowledgePurchaseResponseListener, OnCompleteListener, Runnable {
    public final Object owner;
    public final int kind;
    public final Object payload;

    public AcknowledgeListener(Object owner, int kind, Object payload) {
        this.owner = owner;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        ProManager manager = (ProManager) owner;
        Purchase purchase = (Purchase) payload;
        // A failed acknowledgement grants nothing.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
        manager.grantProAccess(true, true, true, ProManager.isLifetimePurchase(purchase));
        Context context = manager.appContext;
        if (ReviewPrompter.isReviewDue(context)) {
            ReviewPrompter.getPrefs(context).edit().putBoolean("review_pending_purchase", true).apply();
        }
    }

    @Override
    public final void onComplete(Task task) {
        ReviewManager manager = (ReviewManager) owner;
        Activity activity = (Activity) payload;
        // Without a ReviewInfo (no Play Store, quota reached) nothing is shown.
        if (!task.isSuccessful() || activity.isFinishing() || activity.isDestroyed()) return;
        manager.launchReviewFlow(activity, (ReviewInfo) task.getResult());
    }

    @Override
    public final void run() {
        SettingsActivity activity = (SettingsActivity) owner;
        View button = (View) payload;
        if (activity.isFinishing() || activity.isDestroyed()) return;
        button.setEnabled(true);
        activity.refreshDriveAccount();
    }
}
