/*
 * Buttons for the onboarding pager: modes 0 and 1 both end onboarding at once, and any other mode
 * moves forward one page or ends onboarding from the last page.
 */
package com.obdezo.clipboard;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public final class OnboardingNavListener implements View.OnClickListener {
    public final int mode;
    public final OnboardingActivity activity;

    public OnboardingNavListener(OnboardingActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        OnboardingActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                activity.finishOnboarding();
                return;
            case 1:
                activity.finishOnboarding();
                return;
            default:
                // Example: with 3 pages lastIndex is 2, so taps on pages 0 and 1 move forward and
                // a tap on page 2 finishes; with an empty adapter lastIndex is -1 and the tap
                // finishes.
                int lastIndex = activity.pager.getAdapter().getItemCount() - 1;
                if (activity.pager.getCurrentItem() < lastIndex) {
                    ViewPager2 pager = activity.pager;
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                } else {
                    activity.finishOnboarding();
                }
        }
    }
}
