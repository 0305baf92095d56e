/*
 * Back-press handler for MainActivity that starts disabled through super(false), so it only acts
 * once something enables it. Mode 0 calls collapseSearchFromOutside; other modes call d() on the
 * drawer layout.
 */
package com.obdezo.clipboard;

import androidx.activity.OnBackPressedCallback;

public final class MainBackPressCallback extends OnBackPressedCallback {
    public final MainActivity activity;
    public final int mode;

    public MainBackPressCallback(MainActivity activity, int mode) {
        super(false);
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        switch (mode) {
            case 0 -> MainActivity.collapseSearchFromOutside(activity);
            default -> MainActivity.getDrawerLayout(activity).d();
        }
    }
}
