package com.obdezo.clipboard;

import androidx.activity.OnBackPressedCallback;

/**
 * Back on the onboarding screen: goes one page back, and on the first page ends onboarding as
 * skip does.
 */
public final class OnboardingBackCallback extends OnBackPressedCallback {
    public final OnboardingActivity activity;

    public OnboardingBackCallback(OnboardingActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        int current = activity.pager.getCurrentItem();
        if (current > 0) {
            activity.pager.setCurrentItem(current - 1);
        } else {
            activity.finishOnboarding();
        }
    }
}
