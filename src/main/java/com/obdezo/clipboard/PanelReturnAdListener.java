/*
 * When the panel-return interstitial is shown, logs an analytics event with the install age and
 * records today's date in prefs under shown_date. A failure to show is only logged.
 */
package com.obdezo.clipboard;

import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Listens for panel-return interstitial events.
 */
public final class PanelReturnAdListener implements B2.c_2 {
    public final MainActivity activity;
    public final SharedPreferences prefs;

    public PanelReturnAdListener(MainActivity activity, SharedPreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public void a() {
        long fit = com.obdezo.clipboard.ClipboardUtils.getFirstInstallTime(activity);
        String age;
        if (fit <= 0) age = "?";
        else { long d = Math.max(0L, (System.currentTimeMillis() - fit) / 86400000L); age = (d >= 3L) ? "3+" : String.valueOf(d); }
        Analytics.log("ad_inter", "src", "panel_return", "age", age);

        // Record that the ad was shown this calendar day
        String dateKey = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(new Date());
        prefs.edit().putString("shown_date", dateKey).apply();
    }

    @Override
    public void c(B2.p_2 error) {
        Log.w("PanelReturnAd", "failed to show: " + error);
    }
}
