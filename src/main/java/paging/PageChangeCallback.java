package paging;

import androidx.viewpager2.widget.ViewPager2;

import com.obdezo.clipboard.OnboardingActivity;

/** Keeps the onboarding "next" button label in step with the shown page. */
public final class PageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final OnboardingActivity activity;

    public PageChangeCallback(OnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int position) {
        activity.updateNextButton();
    }
}
