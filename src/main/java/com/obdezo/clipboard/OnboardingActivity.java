/*
 * Shows a three-page onboarding pager with tab dots, a skip button and a next button, all handled
 * by OnboardingNavListener instances. Completion is saved as the boolean "done" in the
 * "onboarding_pref" preferences. isOnboardingDone reads that value, and finishOnboarding writes it
 * before closing the activity. updateNextButton switches the next button's label to the start text
 * on the last page.
 */
package com.obdezo.clipboard;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

import np.NPFog;

public class OnboardingActivity extends AppCompatActivity {

    public MaterialButton nextButton;
    public ViewPager2 pager;
    public MaterialButton skipButton;

    /**
     * It reads the same file and key that finishOnboarding writes, and returns false until that
     * method has run.
     */
    public static boolean isOnboardingDone(MainActivity mainActivity) {
        return mainActivity.getSharedPreferences("onboarding_pref", Context.MODE_PRIVATE).getBoolean("done", false);
    }

    public final void finishOnboarding() {
        Analytics.log("onboarding_done");
        // apply writes the value in the background, so finish can run straight after it.
        getSharedPreferences("onboarding_pref", Context.MODE_PRIVATE).edit().putBoolean("done", true).apply();
        finish();
    }

    public final void updateNextButton() {
        // n is the index of the last page. With three pages n is 2, so the start label appears
        // only on page 2. The adapter must already be set, which is why onCreate calls this only
        // after setAdapter.
        final int n = pager.getAdapter().getItemCount() - 1;
        nextButton.setText(pager.getCurrentItem() == n ? R.string.onb_btn_start : R.string.onb_btn_next);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EdgeToEdge.enable(this);
        setContentView(NPFog.d(2112069297));

        MaterialToolbar toolbar = findViewById(NPFog.d(2111872122));
        toolbar.setNavigationOnClickListener(new OnboardingNavListener(this, 0));

        getOnBackPressedDispatcher().addCallback(this, new OnboardingBackCallback(this));

        pager = findViewById(NPFog.d(2111872171));
        skipButton = findViewById(NPFog.d(2111872516));
        nextButton = findViewById(NPFog.d(2111872533));
        TabLayout dots = findViewById(NPFog.d(2111873015));

        ArrayList<ListRow> pages = new ArrayList<>();
        pages.add(new ListRow(R.drawable.drawable_2, getString(NPFog.d(2113511203)), getString(NPFog.d(2113511231)), false));
        pages.add(new ListRow(null, null, null, true));
        pages.add(new ListRow(R.drawable.onb_permissions, getString(NPFog.d(2113511228)), getString(NPFog.d(2113511224)), false));

        ClippingAdapter listy = new ClippingAdapter(pages);
        pager.setAdapter(listy);
        pager.setPageTransformer(new MarginPageTransformer(20));

        // Attach the tab dots to the pager. This must run after setAdapter, and attaching twice
        // throws. Attaching also puts the dots on the pager's current page straight away.
        new TabLayoutMediator(dots, pager, new callbacks.AckCallback(28)).attach();

        skipButton.setOnClickListener(new OnboardingNavListener(this, 1));
        nextButton.setOnClickListener(new OnboardingNavListener(this, 2));

        pager.registerOnPageChangeCallback(new paging.PageChangeCallback(this));
        // Sets the label for page 0, which with three pages is the next text.
        updateNextButton();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // notifyDataSetChanged rebinds every page, so the page views reflect any state that
        // changed while the activity was paused.
        if (pager != null && pager.getAdapter() != null) {
            pager.getAdapter().notifyDataSetChanged();
        }
    }
}
