package com.obdezo.clipboard;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

import app.drive.DriveAuth;
import app.drive.DriveAuthManager;
import app.settings.AppState;

/**
 * The pro purchase screen: the monthly and yearly subscriptions and the lifetime product, with
 * their store prices, a purchase button for the selected plan and a restore button. It closes
 * with RESULT_OK as soon as the user has pro (UnlockActivity waits for that as request 1001).
 * Pro is only ever granted by ProManager from a real purchase.
 */
public class UpgradeProActivity extends AppCompatActivity implements PurchaseObserver {

    /** The plans in the order of their ordinals: 0 monthly, 1 yearly, 2 lifetime. */
    public enum Plan { MONTHLY, YEARLY, LIFETIME }

    public ProManager billingManager;
    /** Shown while prices are missing; a tap retries loading them. */
    public View hintView;
    /** Shows or hides hintView by whether prices are still missing (UpgradeProRefreshTask 0). */
    public final Runnable hideHintTask = new UpgradeProRefreshTask(this, 0);
    public Plan selectedPlan = Plan.YEARLY;
    /** Checks a pro purchase made with the Google account on another device. */
    public Button extraButton;
    /** Google account authorisation for extraButton; attached in onCreate, before STARTED. */
    public final DriveAuthManager subscriptionHelper = new DriveAuthManager();

    public View[] planViews;
    public TextView monthlyPrice;
    public TextView yearlyPrice;
    public TextView lifetimePrice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_upgrade_pro);
        subscriptionHelper.attach(this);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.upgrade_pro_root),
                new InsetsPaddingListener(0, 1));

        billingManager = ((App) getApplication()).getBillingManager();

        hintView = findViewById(R.id.upgrade_pro_hint);
        extraButton = findViewById(R.id.upgrade_pro_account);
        monthlyPrice = findViewById(R.id.upgrade_pro_price_monthly);
        yearlyPrice = findViewById(R.id.upgrade_pro_price_yearly);
        lifetimePrice = findViewById(R.id.upgrade_pro_price_lifetime);
        planViews = new View[]{
                findViewById(R.id.upgrade_pro_plan_monthly),
                findViewById(R.id.upgrade_pro_plan_yearly),
                findViewById(R.id.upgrade_pro_plan_lifetime)};

        findViewById(R.id.upgrade_pro_close).setOnClickListener(new UpgradeClickListener(this, 0));
        hintView.setOnClickListener(new UpgradeClickListener(this, 1));
        planViews[0].setOnClickListener(new UpgradeClickListener(this, 2));
        planViews[1].setOnClickListener(new UpgradeClickListener(this, 3));
        planViews[2].setOnClickListener(new UpgradeClickListener(this, 4));
        findViewById(R.id.upgrade_pro_buy).setOnClickListener(new UpgradeClickListener(this, 5));
        findViewById(R.id.upgrade_pro_restore).setOnClickListener(new UpgradeClickListener(this, 6));
        extraButton.setOnClickListener(new UpgradeClickListener(this, 7));
        extraButton.setVisibility(DriveAuth.canUseDrive(this) ? View.GONE : View.VISIBLE);

        // selectPlan takes the plan's ordinal plus one.
        selectPlan(selectedPlan.ordinal() + 1);

        billingManager.listeners.add(this);
        // Connects, or loads the product details that are still missing.
        billingManager.notifyProChanged();
        showPrices();
        // The hint appears only if the prices are still missing 8 s from now.
        hintView.setVisibility(View.GONE);
        hintView.postDelayed(hideHintTask, 8000L);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (finishIfPro()) return;
        showPrices();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hintView != null) hintView.removeCallbacks(hideHintTask);
        if (billingManager != null) billingManager.listeners.remove(this);
    }

    /** Selects plan 1 (monthly), 2 (yearly) or 3 (lifetime). */
    public final void selectPlan(int plan) {
        selectedPlan = Plan.values()[plan - 1];
        for (int i = 0; i < planViews.length; i++) {
            planViews[i].setSelected(i == plan - 1);
        }
    }

    /** True while any of the three products has no store details yet. */
    public final boolean arePricesMissing() {
        ProManager manager = billingManager;
        return manager.monthlyDetails == null || manager.yearlyDetails == null
                || manager.lifetimeDetails == null;
    }

    /** Closes the screen with RESULT_OK if the user has pro; returns whether it did. */
    public final boolean finishIfPro() {
        if (!AppState.getInstance().hasAccess()) return false;
        setResult(RESULT_OK);
        finish();
        return true;
    }

    /** Each plan shows its store price, or a dash while the store has not answered. */
    public final void showPrices() {
        ProManager manager = billingManager;
        monthlyPrice.setText(priceText(subscriptionPrice(manager.monthlyDetails), R.string.upgrade_pro_price_month));
        yearlyPrice.setText(priceText(subscriptionPrice(manager.yearlyDetails), R.string.upgrade_pro_price_year));
        String lifetime = null;
        if (manager.lifetimeDetails != null && manager.lifetimeDetails.getOneTimePurchaseOfferDetails() != null) {
            lifetime = manager.lifetimeDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        lifetimePrice.setText(priceText(lifetime, R.string.upgrade_pro_price_once));
    }

    private String priceText(String price, int format) {
        return price == null ? getString(R.string.upgrade_pro_price_missing) : getString(format, price);
    }

    /**
     * The recurring price of the first offer, which is the one ProManager.launchPurchaseFlow
     * sells: the last pricing phase (earlier phases are trials or introductory prices).
     */
    private static String subscriptionPrice(ProductDetails details) {
        if (details == null) return null;
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (offers == null || offers.isEmpty()) return null;
        List<ProductDetails.PricingPhase> phases = offers.get(0).getPricingPhases().getPricingPhaseList();
        if (phases == null || phases.isEmpty()) return null;
        return phases.get(phases.size() - 1).getFormattedPrice();
    }

    /** ProManager granted pro (grantProAccess with enabled true). */
    @Override
    public void onSuccess() {
        runOnUiThread(new UpgradeProRefreshTask(this, 1));
    }

    /** ProManager granted pro (grantProAccess with enabled false). */
    @Override
    public void onFailure() {
        runOnUiThread(new UpgradeProRefreshTask(this, 1));
    }

    /** Product details arrived. */
    @Override
    public void onAttach() {
        if (isFinishing()) return;
        showPrices();
        if (!arePricesMissing()) hintView.setVisibility(View.GONE);
    }

    /** The store could not be asked, or it holds no pro purchase to restore. */
    @Override
    public void onDetach() {
        if (isFinishing()) return;
        Toast.makeText(this, R.string.upgrade_pro_nothing_restored, Toast.LENGTH_LONG).show();
    }
}
