/*
 * Screen that shows the pro status and offers a restore action. onCreate inflates the layout,
 * applies edge insets, registers itself as a listener on the application's ProManager and queries
 * purchases; onResume queries again and onDestroy unregisters. Purchase outcomes arrive through
 * onSuccess and onFailure, which show a toast and call updateStatus to redraw the status and
 * remaining time from AppState. The upgrade button is hidden, while the restore button and, if
 * present, the back button get click listeners. Entitlement tokens are requested only when Drive
 * can be used.
 */
package com.obdezo.clipboard;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;

import app.drive.DriveAuth;
import insets.EdgeInsetsListener;
import app.events.ActionClickListener;
import app.events.EntitlementClient;
import app.events.TaskWrapper;
import app.settings.AppState;
import app.clipboard.TaskRunnable;
import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import np.NPFog;

/** Tela dedicada de assinatura Pro */
public class ManageProActivity extends AppCompatActivity implements PurchaseObserver {
    public static final int defaultValue;

     /**
      * Both texts are written only by updateStatus.
      */
     public TextView statusText, expiryText;
     public MaterialButton upgradeButton, restoreButton;
     /**
      * Assigned in onCreate from App; onResume and onDestroy check it for null before use.
      */
     public ProManager billingManager;

    static {
        defaultValue = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(NPFog.d(2112069298));

        View root = findViewById(NPFog.d(2111872206));
        EdgeInsetsListener insetsListener = new EdgeInsetsListener(27);
        ViewCompat.setOnApplyWindowInsetsListener(root, insetsListener);

        statusText = findViewById(NPFog.d(2111872416));
        expiryText = findViewById(NPFog.d(2111872412));
        upgradeButton = findViewById(NPFog.d(2111872534));
        restoreButton = findViewById(NPFog.d(2111872747));

        billingManager = ((App) getApplication()).getBillingManager();
        // Registration comes before the query so this activity is already in listeners when the
        // result is delivered.
        billingManager.listeners.add(this);
        billingManager.queryPurchases(false);

        // Shows the state AppState already holds, without waiting for the query result.
        updateStatus();

        ((SharedPreferences) AppState.getInstance().store).getBoolean("pref_lifetime_purchased", false);
        // the condition is constant, so the upgrade button is always hidden
        if (1 == 0) {
            AppState state = AppState.getInstance();
            if (state.isFreeAccess() || !state.isEntitlementValid()) {
                upgradeButton.setOnClickListener(new ManageProClickListener(this, 0));
            } else {
                upgradeButton.setVisibility(View.GONE);
            }
        } else {
            upgradeButton.setVisibility(View.GONE);
        }

        // ManageProClickListener kind 1 handles restore; kind 0 belongs to the upgrade button.
        restoreButton.setOnClickListener(new ManageProClickListener(this, 1));

        TaskRunnable backAction = new TaskRunnable(21, this);
        View backBtn = findViewById(NPFog.d(2111872748));
        // The back button may be absent from the layout, so both its listener and this
        // EntitlementClient.update call depend on findViewById finding it.
        if (backBtn != null) {
            // ActionClickListener kind 0 wraps TaskRunnable kind 21 as the back action.
            backBtn.setOnClickListener(new ActionClickListener(this, 0, backAction));
            EntitlementClient.update(this);
        }
        // Purchase tokens are requested only when DriveAuth.canUseDrive is true.
        if (DriveAuth.canUseDrive(this)) {
            EntitlementClient.request(this, new TaskWrapper(15, this));
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        ProManager billingManager = this.billingManager;
        // Removing the listener stops the manager from calling back into a destroyed activity.
        if (billingManager != null) billingManager.listeners.remove(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ProManager billingManager = this.billingManager;
        // Each return to the foreground triggers a fresh query, whose outcome comes back through
        // onSuccess or onFailure.
        if (billingManager != null) billingManager.queryPurchases(false);
    }

    @Override
    public final void onSuccess() {
        Toast.makeText(this, getString(NPFog.d(2113510421)), Toast.LENGTH_SHORT).show();
        updateStatus();
    }

    @Override
    public final void onFailure() {
        Toast.makeText(this, getString(NPFog.d(2113510422)), Toast.LENGTH_SHORT).show();
        updateStatus();
    }

    /**
     * Reads access and expiry from AppState each time, so it can be called after any purchase
     * event. An expiry of 0 means none is stored, and the expiry line is cleared.
     */
    public final void updateStatus() {
        if (AppState.getInstance().hasAccess()) {
            statusText.setText(R.string.manage_pro_status_active);
            long expiry = ((SharedPreferences) AppState.getInstance().store).getLong("pref_pro_expiry", 0L);
            if (expiry > 0) {
                // The remaining time is clamped at 0 and truncated to whole minutes. For example,
                // 9,000,000 ms left gives 150 minutes, so 2 hours and 30 minutes; a past expiry
                // gives 0 minutes.
                long totalMinutes = Math.max(0L, expiry - System.currentTimeMillis()) / 60000L;
                long hours = totalMinutes / 60L;
                long mins = totalMinutes % 60L;
                String remaining;
                // With less than an hour left, only minutes are shown through the plural resource;
                // for example, 45 minutes picks the quantity form for 45.
                if (hours > 0) {
                    remaining = getString(NPFog.d(2113510556), hours, mins);
                } else {
                    // The int cast cannot overflow, since mins is always below 60 here.
                    remaining = getResources().getQuantityString(R.plurals.pro_expiry_minutes, (int) mins, (int) mins);
                }
                expiryText.setText(getString(R.string.manage_pro_expiry, remaining));
            } else {
                expiryText.setText("");
            }
        } else {
            statusText.setText(R.string.manage_pro_status_inactive);
            expiryText.setText("");
        }
        // EntitlementClient.update runs after every redraw, including the inactive case.
        EntitlementClient.update(this);
    }
}
