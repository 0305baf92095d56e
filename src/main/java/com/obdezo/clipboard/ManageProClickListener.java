/*
 * Click handler for the subscription management screen: mode 0 opens the store app's subscriptions
 * page, and any other mode closes the activity.
 */
package com.obdezo.clipboard;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import np.NPFog;

public final class ManageProClickListener implements View.OnClickListener {
    public final int mode;
    public final ManageProActivity activity;

    public ManageProClickListener(ManageProActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ManageProActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                int defaultValue = ManageProActivity.defaultValue;
                activity.getClass();
                try {
                    Uri uri = Uri.parse("https://play.google.com/store/account/subscriptions");
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    // setPackage pins the intent to the store app, so startActivity throws when
                    // that app is missing; the catch turns this into a short toast instead of a
                    // browser opening.
                    intent.setPackage("com.android.vending");
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(activity, activity.getString(NPFog.d(2113510639)), 0).show();
                }
                return;
            default:
                int defaultValue2 = ManageProActivity.defaultValue;
                activity.finish();
        }
    }
}
