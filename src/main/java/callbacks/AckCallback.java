package callbacks;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Small callbacks chosen by kind:
 * 20 - result of ProManager.acknowledgePurchase; nothing more is done with it.
 * 21, 22, 24 - window insets of a bottom sheet on tablets: the bottom padding follows the
 * navigation bar (ClipOptionsSheet, GroupPickerDialogFragment).
 * 28 - tabs of the onboarding page dots: plain dots, nothing to configure.
 */
public final class AckCallback implements AcknowledgePurchaseResponseListener, OnApplyWindowInsetsListener,
        TabLayoutMediator.TabConfigurationStrategy {
    public final int kind;

    public AckCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        int bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottom);
        return insets;
    }

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
    }
}
