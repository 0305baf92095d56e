/*
 * Click listener for HelpActivity: mode 0 finishes the activity, and any other mode flips the
 * current whyOpen value through setWhyOpen.
 */
package com.obdezo.clipboard;

import android.view.View;

public final class HelpClickListener implements View.OnClickListener {
    public final HelpActivity activity;
    public final int mode;

    public HelpClickListener(HelpActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (mode == 0) {
            activity.finish();
        } else {
            activity.setWhyOpen(!activity.whyOpen);
        }
    }
}
