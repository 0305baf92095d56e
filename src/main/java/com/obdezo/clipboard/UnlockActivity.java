/*
 * Unlock screen for a limited feature. It offers an ad button and a purchase button priced from
 * ProManager, and it grants time-limited free passes. The "src" intent extra picks which pass
 * applies: image, overlay, group_limit, or app, which covers all three. Pass expiries live in
 * AppState's SharedPreferences and in MainActivity's image pass storage. loadAd, showAd and
 * handleAutoGrant share adRequested, autoGrant and interstitialAd, and autoGrant marks that a pass
 * should be granted when handleAutoGrant next runs. The screen closes whenever AppState reports
 * access.
 */
package com.obdezo.clipboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.events.TaskWrapper;

import com.android.billingclient.api.ProductDetails;
import com.google.android.material.button.MaterialButton;

import app.settings.AppState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Objects;

import np.NPFog;
import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Lifecycle;

public class UnlockActivity extends AppCompatActivity {
    /**
     * Default source when the intent has no "src". Any value other than image, overlay or
     * group_limit makes the pass checks cover all three passes.
     */
    private static final String SRC_APP           = "app";

    public static final int defaultFlags;

    public       ColorStateList defaultTextColors;
    public       TextView       titleView;
    public       TextView       messageView;
    public       Button         primaryButton;
    public       Button         secondaryButton;
    public       ImageButton    closeButton;
    public       ProgressBar    progressBar;
    public       J2.b_2 interstitialAd;
    /**
     * Set when a load starts so loadAd returns early; cleared again only by handleAutoGrant.
     */
    public       boolean        adRequested;
    public       boolean        adShown;
    /**
     * When true, handleAutoGrant grants a pass instead of only resetting the button label. It is
     * set by showAd when nothing is loaded and by onCreate for renew requests.
     */
    public       boolean        autoGrant;
    public       String         adUnitId;
    /**
     * True only when the intent asked to renew and the source is overlay or image.
     */
    public       boolean        renewRequest;
    public       String         source = SRC_APP;

    static {
        defaultFlags = 0;
    }

    /**
     * The source passed here is what readSource later reads back from the "src" extra.
     */
    public static Intent createIntent(Context context, String source) {
        return (new Intent(context, UnlockActivity.class)).putExtra("src", source);
    }

    /**
     * Ends a load attempt by clearing interstitialAd and adRequested, so loadAd may request again,
     * and by stopping the spinner.
     */
    public final void handleAutoGrant() {
        interstitialAd = null;
        adRequested = false;
        setLoading(false);
        // With no pending grant, only the primary label is reset.
        if (!autoGrant) {
            TextView primary = primaryButton;
            if (primary != null) {
                primary.setText(R.string.unlock_interstitial_button_ad);
            }
            return;
        }

        // autoGrant is cleared before the lifecycle check, so a grant skipped because the activity
        // is not resumed is not retried.
        autoGrant = false;

        if (getLifecycle().getCurrentState()
                .compareTo(Lifecycle.State.RESUMED) >= 0
                && !isFinishing()
                && !isDestroyed())
        {
            AppState store = AppState.getInstance();
            SharedPreferences prefs = (SharedPreferences) store.store;
            String lastGrantDate = prefs.getString("pref_auto_grant_date", "");
            boolean firstGrantToday = !AppState.todayDate().equals(lastGrantDate);

            if (firstGrantToday) {
                // The date is saved before granting, so a second call on the same day takes the
                // else branch.
                prefs.edit().putString("pref_auto_grant_date", AppState.todayDate()).apply();
                grantFreePass();

                View dialogView = getLayoutInflater().inflate(R.layout.dialog_app_styled, null, false);
                TextView dialogTitle   = dialogView.findViewById(NPFog.d(2111872442));
                TextView dialogMessage = dialogView.findViewById(NPFog.d(2111872443));
                MaterialButton dialogButton =
                        dialogView.findViewById(NPFog.d(2111872515));

                if (dialogTitle != null) dialogTitle.setText(R.string.unlock_interstitial_title);
                dialogMessage.setText(getString(NPFog.d(2113510980)));

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setView(dialogView);
                builder.setCancelable(true);

                AlertDialog dialog = builder.create();
                // The dismiss listener runs however the dialog closes, through its button or by
                // being cancelled.
                dialog.setOnDismissListener(new UnlockDismissListener(this, 0));

                if (dialogButton != null) {
                    dialogButton.setOnClickListener(new DismissClickListener(dialog, 0));
                }

                // Even when shown, a failure from a stale window is logged rather than thrown.
                if (!isFinishing() && !isDestroyed()) {
                    try {
                        dialog.show();
                    } catch (WindowManager.BadTokenException | IllegalStateException e) {
                        Log.w("UnlockActivity",
                                "showAutoGrantDialog failed: " + e.getMessage());
                    }
                }

            } else {
                if (primaryButton != null) {
                    primaryButton.setText(R.string.unlock_interstitial_button_pass);
                    primaryButton.setEnabled(true);
                }
                // A repeat request on the same day re-enables the button with the pass label and
                // shows a long toast.
                Toast.makeText(this, R.string.unlock_pass_already_used, 1).show();
            }
        }
    }

    /**
     * Moves the image, overlay and group passes to one shared expiry and records the grant in the
     * log preference.
     */
    public final void grantFreePass() {
        Analytics.log("pass_start", "h", 3);

        AppState store = AppState.getInstance();
        long imageExpiry = MainActivity.getImageFreePassExpiry(this);
        long overlayExpiry = store.getOverlayExpiry();
        SharedPreferences prefs = (SharedPreferences) store.store;
        long groupExpiry = prefs
                .getLong("pref_group_free_pass_expiry", 0L);

        // Example: with now 1,000, overlay 5,000, image 0 and group 2,000, the base is 5,000 and
        // the expiry is 5,000 + 10,800,000 ms. An unexpired pass is therefore extended rather than
        // reset.
        long baseTime = Math.max(
                System.currentTimeMillis(),
                Math.max(overlayExpiry, Math.max(imageExpiry, groupExpiry))
        );
        // The pass runs three hours past the latest current expiry
        long unifiedExpiry = baseTime + 10800000L;

        prefs
                .edit()
                .putLong("pref_overlay_expiry", unifiedExpiry)
                .apply();

        // The image expiry is stored through MainActivity, not written to prefs directly here.
        MainActivity.setImageFreePassExpiry(this, unifiedExpiry);

        prefs
                .edit()
                .putLong("pref_group_free_pass_expiry", unifiedExpiry)
                .apply();

        long now = System.currentTimeMillis();
        // Rebuilds the log as comma-separated millis from the timestamps getFreePassGrantsSince
        // returns, with now appended. For example, [100, 200] and now 300 give "100,200,300".
        ArrayList<Long> timestamps = (ArrayList<Long>) store.getFreePassGrantsSince(now);

        StringBuilder gb = new StringBuilder();
        for (Long ts : timestamps)
            gb.append(ts.longValue()).append(',');

        gb.append(now);

        prefs
                .edit()
                .putString("pref_free_pass_grant_log", gb.toString())
                .apply();

        OverlayService.updateOverlay(this);
    }

    /**
     * For "app" or any unknown source, all three passes must be active at once.
     */
    public final boolean hasFreePassFor(String source) {
        AppState store = AppState.getInstance();
        boolean imagePass = MainActivity.isImageFreePassUnlocked(this);
        boolean result;
        if ("image".equals(source)) {
            result = imagePass;
        } else if ("overlay".equals(source)) {
            result = AppState.isOverlayPassActive();
        } else if ("group_limit".equals(source)) {
            SharedPreferences prefs = (SharedPreferences) store.store;
            result = prefs.getLong("pref_group_free_pass_expiry", 0L)
                    > System.currentTimeMillis();
        } else {
            result = imagePass && AppState.isOverlayPassActive()
                    && ((SharedPreferences) store.store).getLong("pref_group_free_pass_expiry", 0L)
                    > System.currentTimeMillis();
        }

        return result;
    }

    /**
     * Returns true only when there is no access, isOutsideRussia is true, and the overlay or image
     * pass ended 0 to 172,800,000 ms ago with its used-for marker equal to that expiry. For
     * example, expiry 1,000 and now 50,000 give a gap of 49,000, which counts if the marker is
     * 1,000. Other sources always return false.
     */
    public static boolean hasFreePass(Context ctx, String source) {
        AppState s = AppState.getInstance();
        if (s.hasAccess()
                || !ClipboardUtils.isOutsideRussia(ctx)) {
            return false;
        } else if ("overlay".equals(source)) {
            long expiry = s.getOverlayExpiry();
            long now = System.currentTimeMillis();
            long gap = now - expiry;
            // Only a pass that ended within the last two days counts
            if (expiry > 0 && gap >= 0 && gap
                    <= 172800000) {
                expiry = s.getOverlayExpiry();
                if (expiry > 0 && ((SharedPreferences) s.store)
                        .getLong("pref_overlay_pass_used_for", 0L)
                        == expiry) {
                    return true;
                }
            }
        } else if ("image".equals(source)) {
            long expiry = MainActivity.getImageFreePassExpiry(ctx);
            long now = System.currentTimeMillis();
            long gap = now - expiry;
            if (expiry > 0 && gap >= 0 && gap
                    <= 172800000) {
                if (expiry > 0 && ((SharedPreferences) s.store)
                        .getLong("pref_image_pass_used_for", 0L)
                        == expiry) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For the combined source it returns the earliest of the three expiries, the first pass to
     * lapse.
     */
    public final long getPassExpiry(String pass) {
        AppState bm = AppState.getInstance();
        long passFa = MainActivity.getImageFreePassExpiry(this);
        long expiry;
        if ("image".equals(pass)) {
            expiry = passFa;
        } else if ("overlay".equals(pass)) {
            expiry = bm.getOverlayExpiry();
        } else if ("group_limit".equals(pass)) {
            SharedPreferences prefs = (SharedPreferences) bm.store;
            expiry = prefs.getLong("pref_group_free_pass_expiry", 0L);
        } else {
            expiry = Math.min(passFa, Math.min(
                    bm.getOverlayExpiry(),
                    ((SharedPreferences) bm.store)
                            .getLong("pref_group_free_pass_expiry", 0L)));
        }
        return expiry;
    }

    public final void updatePassNotice() {
        if (messageView == null) return;
        // Only ever switches the message to the already-has text; otherwise the message set by the
        // caller stays.
        boolean hasPass = (hasFreePassFor(source) && AppState.isRecent(getPassExpiry(source)))
                || hasFreePass(this, source);
        if (hasPass)
            messageView.setText(R.string.unlock_pass_already_has);
    }

    public final void loadAd() {
        if (adRequested)
            return;

        // Without consent no request is made, and any pending grant is dropped.
        if (!ConsentManager.getInstance(this).isConsentObtained()) {
            autoGrant = false;
            setLoading(false);
            return;
        }

        // When isOutsideRussia is false, no request is made and handleAutoGrant runs at once, so a
        // pending autoGrant is honoured directly.
        if (!ClipboardUtils.isOutsideRussia(this)) {
            handleAutoGrant();
            return;
        }

        // Set before the asynchronous request, so repeated calls return early until
        // handleAutoGrant clears it.
        adRequested = true;
        setLoading(true);

        String adUnitId = this.adUnitId;
        Objects.requireNonNull(adUnitId, "adUnitId");
        // Only adUnitId carries data; the empty sets, maps and Bundle fill the remaining
        // constructor arguments.
        LinkedHashSet orderedSet = new LinkedHashSet<>();
        LinkedHashMap orderedMap = new LinkedHashMap<>();
        Bundle extras = new Bundle();
        HashSet hashSet = new HashSet<>();
        HashSet otherHashSet = new HashSet<>();
        LinkedHashMap otherOrderedMap = new LinkedHashMap<>();
        B2.h_2 request = new B2.h_2(adUnitId, orderedSet, null, orderedMap, extras,
                hashSet, otherHashSet, otherOrderedMap, null);

        // ActionRunnable code 21 carries the built object and is run by ConsentManager once it is
        // ready.
        ConsentManager.getInstance(this)
                .runWhenReady(new ActionRunnable(this, 21, request));
    }

    public final void showAd() {
        if (!checkBillingReady())
            return;

        J2.b_2 ads = interstitialAd;
        // With nothing loaded, autoGrant is set and a load starts, so a later handleAutoGrant call
        // grants a pass.
        if (ads == null) {
            Log.w("UnlockActivity", "Ad not ready yet, reloading");
            autoGrant = true;
            loadAd();
            return;
        }

        // adShown is reset before each show.
        adShown = false;

        // The callback hears the reward.
        AppState callback = new AppState(22, this);
        ads.show(this, callback);
    }

    /**
     * On failure it clears autoGrant, so no pending grant fires, and asks ConsentManager for consent.
     */
    public final boolean checkBillingReady() {
        // Readiness here is ConsentManager consent; on refusal, TaskWrapper(16) is handed to
        // requestConsent.
        if (ConsentManager.getInstance(this).isConsentObtained())
            return true;

        Toast.makeText(this, R.string.unlock_error_billing_unavailable, 1)
                .show();
        autoGrant = false;

        TaskWrapper cb = new TaskWrapper(16, this);
        ConsentManager.getInstance(this).requestConsent(this, cb);

        return false;
    }

    public final void setLoading(boolean loading) {
        // 0 is VISIBLE and 8 is GONE. Text color 0 is fully transparent, which hides the label
        // while loading, and the colors seen first are cached so the label can be restored.
        progressBar.setVisibility(loading ? 0 : 8);

        Button primary = primaryButton;
        if (primary != null) {
            if (defaultTextColors == null) {
                defaultTextColors = primary.getTextColors();
            }

            primaryButton.setEnabled(!loading);
            if (loading) {
                primaryButton.setTextColor(0);
                return;
            }
            primaryButton.setTextColor(defaultTextColors);
        }
    }

    public final void updateButtons() {
        AppState state = AppState.getInstance();
        View primary = primaryButton;
        int secondaryVisibility = 8;
        // Both buttons are GONE when AppState reports access and VISIBLE otherwise, and any
        // missing view is skipped.
        if (state.hasAccess()) {
            if (primary != null) {
                primary.setVisibility(secondaryVisibility);
            }

            View secondary = secondaryButton;
            if (secondary != null) {
                secondary.setVisibility(secondaryVisibility);
            }
        } else {
            if (primary != null) {
                primary.setVisibility(0);
            }

            View secondary = secondaryButton;
            if (secondary != null) {
                secondary.setVisibility(0);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(NPFog.d(2112069302));

        // 20 dp converted to pixels, for example 60 px at density 3.0, becomes the padding given
        // to InsetsPaddingListener for the list view.
        int bottomPadding = Math.round(20.0F *
                getResources().getDisplayMetrics().density);
        View listView = findViewById(NPFog.d(2111872206));

        InsetsPaddingListener listener = new InsetsPaddingListener(bottomPadding, 1);
        ViewCompat.setOnApplyWindowInsetsListener(listView, listener);

        adUnitId = getString(NPFog.d(2113511073));
        titleView = findViewById(NPFog.d(2111872416));
        messageView = findViewById(NPFog.d(2111872404));
        primaryButton = findViewById(NPFog.d(2111872522));

        secondaryButton = findViewById(NPFog.d(2111872531));
        closeButton = findViewById(NPFog.d(2111872747));
        progressBar = findViewById(NPFog.d(2111872222));

        // The source must be read first, because updatePassNotice and every check below depend on
        // it.
        readSource();
        titleView.setText(R.string.unlock_interstitial_title);
        messageView.setText(R.string.unlock_interstitial_message_pass);
        primaryButton.setText(R.string.unlock_interstitial_button_ad);

        updatePassNotice();
        updateButtons();

        // If access is already owned, the screen closes before any load or listener setup.
        if (AppState.getInstance().hasAccess()) {
            finish();
            return;
        }

        // Continues when no pass is active for the source, or when the active pass still counts as
        // recent. An active pass that is not recent shows a short unlock_pass_expired toast and
        // closes the screen.
        if (!hasFreePassFor(source) || AppState.isRecent(getPassExpiry(source))) {
            Analytics.log("paywall_view", "src", "unlock");

            // Limit analytics are logged only when no pass is active, and the app source logs
            // none.
            if (!hasFreePassFor(source)) {
                if ("image".equals(source)) {
                    Analytics.logLimit("image");
                } else if ("overlay".equals(source)) {
                    Analytics.logLimit("panel");
                } else if ("group_limit".equals(source)) {
                    Analytics.logLimit("groups");
                }
            }

            // A renew request sets autoGrant before loadAd, so the load path grants a pass when
            // handleAutoGrant is reached.
            if (renewRequest) {
                autoGrant = true;
            }

            loadAd();

            primaryButton.setOnClickListener(new UnlockClickListener(this, 0));
            secondaryButton.setOnClickListener(new UnlockClickListener(this, 1));
            closeButton.setOnClickListener(new UnlockClickListener(this, 2));
        } else {
            Toast.makeText(this, R.string.unlock_pass_expired, 0).show();
            finish();
        }
    }

    @Override
    public final void onNewIntent(Intent i) {
        super.onNewIntent(i);
        setIntent(i);
        readSource();
        titleView.setText(R.string.unlock_interstitial_title);
        messageView.setText(R.string.unlock_interstitial_message_pass);
        primaryButton.setText(R.string.unlock_interstitial_button_ad);

        updatePassNotice();
    }

    @Override
    public final void onResume() {
        super.onResume();
        OverlayService.collapsePanel(this);
        updateButtons();
        // The same close checks as onCreate run again, so access or a pass gained while away
        // closes the screen on return.
        if (AppState.getInstance().hasAccess()) {
            finish();
        } else if (hasFreePassFor(source) && !AppState.isRecent(getPassExpiry(source))) {
            finish();
        } else {
            if (secondaryButton != null) {
                String priceText = null;
                Throwable cause;

                try {
                    ProManager mgr = ((App) getApplication()).getBillingManager();
                    ProductDetails ld = mgr.lifetimeDetails;
                    // With no product details, ProManager is asked to notify and the default label
                    // is used. Any failure while reading the price also falls back to that label.
                    if (ld == null) {
                        mgr.notifyProChanged();
                    } else {
                        try {
                            ProductDetails.OneTimePurchaseOfferDetails oneTime =
                                    ld.getOneTimePurchaseOfferDetails();
                            if (oneTime != null) {
                                priceText = oneTime.getFormattedPrice();
                            }
                        } catch (Exception ex) {
                            cause = ex;
                        }
                    }
                } catch (Throwable t) {
                    cause = t;
                }
                secondaryButton.setText(priceText != null
                        ? getString(R.string.unlock_interstitial_button_pricing, priceText)
                        : getString(NPFog.d(2113510934)));
            }

            TextView dismissNote = findViewById(NPFog.d(2111872433));
            if (dismissNote != null) {
                AppState bm = AppState.getInstance();
                int count = bm.getFreePassGrantsSince(System.currentTimeMillis()).size();
                // The note shows only when getFreePassGrantsSince returns three or more grants,
                // with the count inserted into the text.
                if (count >= 3 && !AppState.getInstance().hasAccess()) {
                    dismissNote.setText(
                            getString(NPFog.d(2113510431), count));
                    dismissNote.setVisibility(0);
                } else {
                    dismissNote.setVisibility(8);
                }
            }
        }
    }

    public final void readSource() {
        Intent i = getIntent();
        String s = i != null ? i.getStringExtra("src") : null;
        // A missing extra or missing intent falls back to the app source.
        source = s == null ? SRC_APP : s;
        renewRequest = i != null && i.getBooleanExtra("renew", false)
                && ("overlay".equals(source) || "image".equals(source));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1001 with RESULT_OK (-1) closes the screen; any other result goes to the
        // superclass.
        if (requestCode == 1001 && resultCode == -1) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
