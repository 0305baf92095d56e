package com.obdezo.clipboard;

import android.content.Intent;
import android.view.View;

/**
 * Handles the unlock screen's buttons by taskType: 0 shows an ad or requests one, 1 opens the
 * upgrade screen, and any other value closes the activity.
 */
public final class UnlockClickListener implements View.OnClickListener {

    public final int taskType;
    public final UnlockActivity activity;

    public UnlockClickListener(UnlockActivity activity, int taskType) {
        this.taskType = taskType;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        UnlockActivity type0Act = this.activity;
        switch (taskType) {
            case 0:
                // With no loaded ad, autoGrant is set only when checkBillingReady passes. loadAd
                // runs only if no request was made yet, so repeated taps don't start duplicate
                // loads.
                if (type0Act.interstitialAd != null) {
                    type0Act.showAd();
                } else {
                    // No ad loaded yet: flag the request and start loading one unless already requested
                    if (type0Act.checkBillingReady()) {
                        type0Act.autoGrant = true;
                        if (!type0Act.adRequested) type0Act.loadAd();
                    }
                }
                break;
            case 1:
                // The result comes back to UnlockActivity's onActivityResult with request code
                // 1001.
                type0Act.startActivityForResult(new Intent(type0Act, UpgradeProActivity.class), 1001);
                break;
            default:
                type0Act.finish();
        }
    }

}
