/*
 * Help screen with a collapsible section, rating options and, for users without access, an ad view
 * placed in a container. onCreate sets up the toolbar and click handlers and restores whether the
 * section is open. It then either creates the ad view and defers its loading to ConsentManager, or
 * hides the container. onResume rebuilds the rating options and drops the ad view once access is
 * granted, and onDestroy drops it as well.
 */
package com.obdezo.clipboard;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import actions.AccessibilityAction;
import app.settings.AppState;
import app.sync.SyncRunnable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import np.NPFog;

public class HelpActivity extends AppCompatActivity {
    /**
     * Set in onCreate when an ad view is created and reset to null by removeAdView, which treats
     * null as nothing to remove.
     */
    public A2.b_2 adView;
    /**
     * Mirrors whether the section is expanded; setWhyOpen updates it and onSaveInstanceState
     * stores it under "why_open".
     */
    public boolean whyOpen;

    /**
     * Can run more than once. After the first call the field is null, so later calls from onResume
     * or onDestroy return at once.
     */
    public final void removeAdView() {
        if (this.adView == null) {
            return;
        }
        FrameLayout frameLayout = (FrameLayout) findViewById(NPFog.d(2111872758));
        if (frameLayout != null) {
            frameLayout.removeView(this.adView);
            frameLayout.setVisibility(View.GONE);
        }
        this.adView.c();
        this.adView = null;
    }

    /**
     * Expanded shows the section and turns the arrow by 180 degrees. Collapsed hides it and resets
     * the rotation.
     */
    public final void setWhyOpen(boolean open) {
        this.whyOpen = open;
        findViewById(NPFog.d(2111872482)).setVisibility(open ? View.VISIBLE : View.GONE);
        findViewById(NPFog.d(2111872481)).setRotation(open ? 180.0f : 0.0f);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EdgeToEdge.enable(this);
        setContentView(NPFog.d(2112069260));
        Toolbar toolbar = (Toolbar) findViewById(NPFog.d(2111872122));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.label_help);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // HelpClickListener kind 0 handles the toolbar navigation icon and kind 1 handles the
        // section header, which also gets an accessibility delegate.
        toolbar.setNavigationOnClickListener(new HelpClickListener(this, 0));
        View findViewById = findViewById(NPFog.d(2111872480));
        findViewById.setOnClickListener(new HelpClickListener(this, 1));
        ViewCompat.setAccessibilityDelegate(findViewById, new AccessibilityAction(3, this));
        // On first creation the bundle is null, so the section starts collapsed; after recreation
        // it comes back in its saved state.
        setWhyOpen(bundle != null && bundle.getBoolean("why_open"));
        if (!AppState.getInstance().hasAccess()) {
            FrameLayout frameLayout = (FrameLayout) findViewById(NPFog.d(2111872758));
            if (ClipboardUtils.isOutsideRussia(this)) {
                A2.b_2 bannerAdView = new A2.b_2(this);
                this.adView = bannerAdView;
                if (frameLayout != null) {
                    frameLayout.addView(bannerAdView);
                }
                String string = getString(NPFog.d(2113511101));
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int widthPixels = displayMetrics.widthPixels;
                // Available width in dp for the adaptive banner size.
                int width = (int) (getWindowManager().getCurrentWindowMetrics().getBounds().width() / displayMetrics.density);
                // Example: window bounds 1080 px wide at density 2.625 give 411.43, and the int
                // cast passes 411 here.
                A2.a_2 adaptiveSize = j2.a_2.b(this, width, 0);
                List sizes = j2.a_2.y(adaptiveSize);
                LinkedHashSet keywords = new LinkedHashSet<>();
                LinkedHashMap parameters = new LinkedHashMap<>();
                Bundle extras = new Bundle();
                HashSet set1 = new HashSet<>();
                HashSet set2 = new HashSet<>();
                LinkedHashMap map1 = new LinkedHashMap<>();
                // Every collection passed in is newly created and empty; only the string resource,
                // adaptiveSize and sizes carry values.
                A2.e_2 request = new A2.e_2(string, keywords, null, parameters, extras, set1, set2, map1, null, adaptiveSize, sizes, null, false);
                A2.b_2 currentAdView = this.adView;
                // The request is not loaded directly. It is handed to ConsentManager.runWhenReady
                // together with the view and container.
                ConsentManager.getInstance(this).runWhenReady(new SyncRunnable(this, currentAdView, request, frameLayout, 2));
                return;
            }
            // Reached when ClipboardUtils.isOutsideRussia returns false: no ad view is created,
            // and the empty container is hidden.
            if (frameLayout != null) {
                frameLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onDestroy() {
        removeAdView();
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // A match on this id calls onBackPressed and consumes the event; any other item goes to
        // the superclass.
        if (menuItem.getItemId() == 16908332) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ClipboardUtils.buildRatingOptions((LinearLayout) findViewById(NPFog.d(2111872245)));
        // The ad view created in onCreate is removed if access has been granted by the time the
        // activity resumes.
        if (AppState.getInstance().hasAccess()) {
            removeAdView();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("why_open", this.whyOpen);
    }
}
