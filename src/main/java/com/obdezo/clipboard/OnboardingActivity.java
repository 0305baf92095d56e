package com.obdezo.clipboard;

import android.os.Bundle;

import androidx.viewpager2.widget.ViewPager2;

import app.common.SlideTransformer;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import np.NPFog;

public class OnboardingActivity extends AppCompatActivity {

    public static final int DEFAULT_FLAG = 0;
    public MaterialButton nextButton;
    public ViewPager2 pager;
    public MaterialButton skipButton;

    /**
     * Stays false until finishOnboarding has run.
     */
    public static boolean isOnboardingDone(MainActivity mainActivity) {
        return mainActivity.getSharedPreferences("onboarding_pref", 0).getBoolean("done", false);
    }

    public final void finishOnboarding() {
        Analytics.log("onboarding_done");
        // The flag is set before finish(), so the next check skips onboarding. apply() writes
        // asynchronously.
        getSharedPreferences("onboarding_pref", 0).edit().putBoolean("done", true).apply();
        finish();
    }

    public final void updateNextButton() {
        // n is the last page index. For example, with 3 pages the label switches to start on page
        // 2.
        final int n = pager.getAdapter().a() - 1;
        nextButton.setText(pager.getCurrentItem() == n ? R.string.onb_btn_start : R.string.onb_btn_next);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        androidx.activity.o_2.a(this);
        setContentView(NPFog.d(2112069297));

        MaterialToolbar toolbar = findViewById(NPFog.d(2111872122));
        toolbar.setNavigationOnClickListener(new OnboardingNavListener(this, 0));

        getOnBackPressedDispatcher().a(this, new androidx.fragment.app.L_2(this));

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
        pager.setPageTransformer(new SlideTransformer(20));

        // Attach the tab dots to the pager
        final androidx.room.z_2 tabLayoutMediator = new androidx.room.z_2(dots, pager, new callbacks.AckCallback(28));
        // Attach steps are done inline. They must run after setAdapter, and attaching twice
        // throws.
        if (tabLayoutMediator.a_3) {
            throw new IllegalStateException("TabLayoutMediator is already attached");
        }
        ViewPager2 viewPager2 = pager;
        tabLayoutMediator.d = viewPager2.getAdapter();
        if (tabLayoutMediator.d == null) {
            throw new IllegalStateException("TabLayoutMediator attached before ViewPager2 has an adapter");
        }
        tabLayoutMediator.a_3 = true;
        tabs.TabPageCallback pageCallback = new tabs.TabPageCallback(dots);
        ((ArrayList) viewPager2.c.b).add(pageCallback);
        tabs.PagerTabListener tabListener = new tabs.PagerTabListener(viewPager2);
        TabLayout tabLayout = dots;
        ArrayList arrayList = tabLayout.K;
        if (!arrayList.contains(tabListener)) arrayList.add(tabListener);
        tabs.MediatorObserver adapterObserver = new tabs.MediatorObserver(0, tabLayoutMediator);
        ((adapters.AnimationHandle) tabLayoutMediator.d).observable.registerObserver(adapterObserver);
        tabLayoutMediator.f();
        // Puts the dots on the pager's current page straight away.
        tabLayout.h(viewPager2.getCurrentItem(), 0.0f, true, true, true);

        skipButton.setOnClickListener(new OnboardingNavListener(this, 1));
        nextButton.setOnClickListener(new OnboardingNavListener(this, 2));

        ViewPager2 viewPager22 = pager;
        paging.PageChangeCallback pageChangeCallback = new paging.PageChangeCallback(this);
        ((ArrayList) viewPager22.c.b).add(pageChangeCallback);
        // Sets the label for the starting page. Later changes go through pageChangeCallback.
        updateNextButton();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (pager != null && pager.getAdapter() != null) {
            pager.getAdapter().d();
        }
    }
}
