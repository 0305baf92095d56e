/*
 * Holds four untyped slots whose meaning depends on which method is called.
 * onQueryPurchasesResponse reads them as a ProManager, two one-element boolean flags and a
 * follow-up task that it always runs last. onFolderResult reads them as a DriveBackupHandler, a
 * result callback, a string given to that callback and a string for a new folder search.
 */
package app.drive;

import android.content.SharedPreferences;

import androidx.work.impl.q_2;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.obdezo.clipboard.ClipboardUtils;
import com.obdezo.clipboard.ProManager;

import app.backup.DriveBackupHandler;

import app.settings.AppState;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public final class PurchaseQueryListener implements PurchasesResponseListener {
    public final Object owner;
    public final Object target;
    public final Serializable payload;
    public final Object next;

    public PurchaseQueryListener(Object owner, Object target, Serializable payload, Object next) {
        this.owner = owner;
        this.target = target;
        this.payload = payload;
        this.next = next;
    }

    @Override // com.android.billingclient.api.PurchasesResponseListener
    public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        // Scans for the first lifetime purchase that is in purchased state 1 and has a valid
        // signature. Finding one sets the target flag and both acknowledges and records that
        // purchase. A non-zero response code sets the payload flag instead, and a zero code with a
        // null list sets neither. next runs in every case, after the flags are set.
        ProManager this$0 = (ProManager) this.owner;
        this$0.getClass();
        if (billingResult.getResponseCode() == 0 && list != null) {
            Iterator it = list.iterator();
            Purchase lifetimePurchase = null;
            while (true) {
                if (it.hasNext()) {
                    Purchase purchase = (Purchase) it.next();
                    if (ProManager.isLifetimePurchase(purchase)) {
                        if (purchase.getPurchaseState() == 1 && ClipboardUtils.verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
                            lifetimePurchase = purchase;
                            break;
                        }
                    }
                } else {
                    break;
                }
            }
            if (lifetimePurchase != null) {
                ((boolean[]) this.target)[0] = true;
                this$0.acknowledgePurchase(lifetimePurchase);
                this$0.recordPurchaseToken(lifetimePurchase);
            }
        } else if (billingResult.getResponseCode() != 0) {
            ((boolean[]) this.payload)[0] = true;
        }
        ((q_2) this.next).run();
    }

    /**
     * When the folder is not found, the stored folder id is removed before the new search starts,
     * so the failed id is not used again.
     */
    public void onFolderResult(boolean found) {
        DriveBackupHandler this$0 = (DriveBackupHandler) this.owner;
        this$0.getClass();
        DriveResultCallback callback = (DriveResultCallback) this.target;
        if (found) {
            callback.onSuccess((String) this.payload);
        } else {
            SharedPreferences store = (SharedPreferences) AppState.getInstance().store;
            store.edit().remove("pref_drive_folder_id").apply();
            this$0.searchBackupFolder((String) this.next, callback);
        }
    }
}
