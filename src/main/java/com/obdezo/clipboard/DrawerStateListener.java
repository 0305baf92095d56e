/*
 * Reacts to drawer open and close events, with mode choosing what the target object is. In mode 0
 * the target is a MainBackPressCallback, enabled while the drawer is open and disabled when it
 * closes. In other modes the target is a NavigationView: on open it posts a BackListenTask, and on
 * close it stops the back listener and may reset nv.q. Slide events are ignored.
 */
package com.obdezo.clipboard;

import android.view.View;

import backcallback.BackCallbackDelegate;
import backtask.BackListenTask;

import com.google.android.material.navigation.NavigationView;

import drawer.DrawerStateCallback;

public final class DrawerStateListener implements DrawerStateCallback {
    /**
     * MainBackPressCallback in mode 0, NavigationView otherwise; a wrong type throws at the cast.
     */
    public final Object target;
    public final int mode;

    public DrawerStateListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onSlide(float slideOffset) {
        // no-op
    }

    @Override
    public void onOpened(View drawerView) {
        switch (mode) {
            case 0 -> ((MainBackPressCallback) target).setEnabled(true);
            default -> {
                NavigationView nv = (NavigationView) target;
                // Events for any drawer view other than this NavigationView are ignored.
                if (drawerView == nv) {
                    androidx.lifecycle.U_2 drawerHelper = nv.v;
                    // Posting runs BackListenTask kind 0 later on the view's message queue instead
                    // of inside the open callback.
                    drawerView.post(new BackListenTask(0, drawerHelper));
                }
            }
        }
    }

    @Override
    public void onClosed(View drawerView) {
        switch (mode) {
            case 0 -> ((MainBackPressCallback) target).setEnabled(false);
            default -> {
                NavigationView nv = (NavigationView) target;
                if (drawerView == nv) {
                    androidx.lifecycle.U_2 drawerHelper = nv.v;
                    BackCallbackDelegate drawerLockInterface =
                            (BackCallbackDelegate) drawerHelper.b;
                    // stopListening is skipped when no delegate is held in drawerHelper.b.
                    if (drawerLockInterface != null) {
                        drawerLockInterface.stopListening((View) drawerHelper.d);
                    }
                    // Only when nv.r is set and nv.q is nonzero: q is cleared and nv.g is called
                    // again with the current width and height.
                    if (nv.r && nv.q != 0) {
                        nv.q = 0;
                        nv.g(nv.getWidth(), nv.getHeight());
                    }
                }
            }
        }
    }
}
