/*
 * Broadcast receiver tied to a MainActivity, with mode choosing the action it answers. Mode 0
 * refreshes the overlay switch on OVERLAY_CLOSED. Other modes update the ad view, drawer, badge
 * and menu on ACTION_PRO_UPGRADED. Intents with any other action are ignored.
 */
package com.obdezo.clipboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.settings.AppState;

public final class MainActivityReceiver extends BroadcastReceiver {
    public final MainActivity activity;
    public final int mode;

    public MainActivityReceiver(MainActivity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onReceive(Context ctx, Intent in) {
        switch (mode) {
            case 0 -> {
                // Calling equals on the constant makes a null action a non-match rather than an
                // exception.
                if ("com.obdezo.clipboard.OVERLAY_CLOSED".equals(in.getAction()))
                    MainActivity.refreshOverlaySwitch(activity);
            }
            default -> {
                if ("com.obdezo.clipboard.ACTION_PRO_UPGRADED".equals(in.getAction())) {
                    boolean adFree = AppState.getInstance().hasAccess();
                    MainActivity target = activity;
                    // The ad view is only removed here, never added back, when access is present.
                    if (adFree) target.removeAdView();
                    MainActivity.setDrawerProState(target, AppState.getInstance().hasAccess());
                    MainActivity.refreshProBadge(target);
                    // Forces the options menu to be rebuilt so its items reflect the new access
                    // state.
                    target.invalidateOptionsMenu();
                }
            }
        }
    }
}
