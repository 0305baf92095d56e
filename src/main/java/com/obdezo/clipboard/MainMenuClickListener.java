/*
 * Sends a click to one of four static MainActivity handlers by mode: 0 closes search, 1 is pro, 2
 * is add, and any other value goes to the drawer pro handler. Each handler gets the activity and
 * the clicked view.
 */
package com.obdezo.clipboard;

import android.view.View;

public final class MainMenuClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int mode;

    public MainMenuClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int m = mode;
        if (m == 0)
            MainActivity.onSearchCloseClicked(activity, v);
        else if (m == 1)
            MainActivity.onProClicked(activity, v);
        else if (m == 2)
            MainActivity.onAddClicked(activity, v);
        else {
            MainActivity.onDrawerProClicked(activity, v);
        }
    }
}
