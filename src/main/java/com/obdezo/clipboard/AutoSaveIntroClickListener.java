/*
 * Handles the buttons of the auto-save intro screen, with behavior fixed by the mode passed to the
 * constructor. Modes 0 and 1 act the same: each records an "intro_later" event with the source and
 * closes the screen. Any other mode turns the auto-save preference on and records "intro_on". If
 * the accessibility service is already enabled, it then refreshes the overlay and widget. If not,
 * it opens the system accessibility settings aimed at the service. Both of these paths close the
 * screen afterwards.
 */
package com.obdezo.clipboard;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import app.settings.AppState;

/**
 * The source string is passed unchanged to every tracking call, and mode alone selects the branch
 * in onClick.
 */
public final class AutoSaveIntroClickListener implements View.OnClickListener {
    public final int mode;
    public final AutoSaveIntroActivity activity;
    public final String source;

    public AutoSaveIntroClickListener(AutoSaveIntroActivity activity, String source, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.source = source;
    }

    @Override
    public final void onClick(View v) {
        String source = this.source;
        AutoSaveIntroActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                activity.getClass();
                ClipboardUtils.trackAutoSaveFrom("intro_later", source);
                activity.finish();
                return;
            case 1:
                activity.getClass();
                ClipboardUtils.trackAutoSaveFrom("intro_later", source);
                activity.finish();
                return;
            // The preference is saved before the service check, whatever the service state, and
            // apply() writes it asynchronously.
            default:
                ((SharedPreferences) AppState.getInstance().store).edit().putBoolean("pref_a11y_auto_save", true).apply();

                ClipboardUtils.trackAutoSaveFrom("intro_on", source);
                if (AutoSaveService.isServiceEnabled(activity)) {
                    // The "enabled" event is sent only when markTelemetryOnce returns true for the
                    // "autosave_enabled" key.
                    if (ClipboardUtils.markTelemetryOnce(activity, "autosave_enabled", null)) {
                        ClipboardUtils.trackAutoSave("enabled");
                    }
                    Context applicationContext = activity.getApplicationContext();
                    // Each refresh has its own try, so a failure in the overlay update does not
                    // stop the widget update or the toast.
                    try {
                        OverlayService.updateOverlay(applicationContext);
                    } catch (Throwable ignored) {}
                    try {
                        ClipboardWidgetProvider.updateWidget(applicationContext);
                    } catch (Throwable ignored) {}

                    Toast.makeText(activity, 2131820545, Toast.LENGTH_SHORT).show();
                } else {
                    // The flattened component name goes both into a plain extra and into a Bundle
                    // under the settings fragment keys, which the system settings app reads to
                    // point at this service's entry.
                    String flatten = new ComponentName(activity, AutoSaveService.class).flattenToString();
                    // elapsedRealtime is a monotonic clock, so the stored time is unaffected by
                    // wall-clock changes.
                    AutoSaveService.lastUnbindTime = SystemClock.elapsedRealtime();
                    Bundle args = new Bundle();
                    args.putString(":settings:fragment_args_key", flatten);
                    // If no activity handles the settings intent, the exception is swallowed and
                    // the long toast still shows.
                    try {
                        Intent accessibilityIntent = new Intent("android.settings.ACCESSIBILITY_SETTINGS")
                                .putExtra(":settings:fragment_args_key", flatten)
                                .putExtra(":settings:show_fragment_args", args);
                        activity.startActivity(accessibilityIntent);
                    } catch (Throwable ignored) {}
                    Toast.makeText(activity, 2131820550, Toast.LENGTH_LONG).show();
                }
                // Reached on both the enabled and not-enabled paths.
                activity.finish();
        }
    }
}
