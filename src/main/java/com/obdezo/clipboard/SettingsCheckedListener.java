/*
 * Handles check changes on settings switches, with mode choosing the setting: 0 text auto-save, 1
 * accessibility auto-save, 2 notification, 3 overlay, 4 merge-delete, 5 auto backup, any other
 * Drive sync. Modes 0, 2 and 4 store the checked value under their preference key at once; the
 * others act through the activity, WorkManager or services. Modes 1, 5 and the default first check
 * a suppress flag on the activity and do nothing while it is raised, which lets code set a switch
 * without running these handlers.
 */
package com.obdezo.clipboard;

import android.accessibilityservice.AccessibilityService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.work.WorkManager;


import app.drive.DriveAuth;
import app.settings.AppState;
import app.sync.SyncScheduling;


import np.NPFog;

public final class SettingsCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsActivity settingsActivity;
    public final int mode;

    public SettingsCheckedListener(SettingsActivity settingsActivity, int mode) {
        this.mode = mode;
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (mode) {
            case 0 -> {
                SettingsActivity activity = settingsActivity;
                ((SharedPreferences) AppState.getInstance().store).edit().putBoolean("pref_text_auto_save", checked).apply();
                // The status label and notification follow the new value right after it is stored.
                activity.updateMonitorStatus(checked);
                NotificationHelper.updateVisibility(activity.getApplicationContext());
                Toast.makeText(activity, activity.getString((checked) ? R.string.toast_autosave_on : NPFog.d(2113511152)), Toast.LENGTH_SHORT).show();
            }
            case 1 -> {
                SettingsActivity activity = settingsActivity;
                // The flag is raised around setChecked(false), so the nested callback returns here
                // at once. Trace: the user turns it on, the flag becomes true, setChecked(false)
                // re-enters with checked false and returns, the flag becomes false, and then the
                // intro opens.
                if (!activity.suppressToggle) {
                    if (checked) {
                        activity.suppressToggle = true;
                        // The switch goes back to off; turning the feature on is left to
                        // AutoSaveIntroActivity, launched with source "settings".
                        activity.autoSaveSwitch.setChecked(false);
                        activity.suppressToggle = false;
                        AutoSaveIntroActivity.launch(activity, "settings");
                    } else {
                        ((SharedPreferences) AppState.getInstance().store).edit().putBoolean("pref_a11y_auto_save", false).apply();
                        if (ClipboardUtils.markTelemetryOnce(activity, "autosave_disabled", "autosave_enabled")) {
                            ClipboardUtils.trackAutoSave("disabled");
                        }
                        // disableSelf is called only when a static service instance is set, and
                        // any Throwable is swallowed so the rest of the off path still runs.
                        AccessibilityService service = AutoSaveService.instance;
                        if (service != null) {
                            try {
                                service.disableSelf();
                            } catch (Throwable ignored) {
                            }
                        }
                        Context ctx = activity.getApplicationContext();
                        // Overlay and widget refreshes are each wrapped on their own, so a failure
                        // in one does not skip the other, the refresh or the toast.
                        try {
                            OverlayService.updateOverlay(ctx);
                        } catch (Throwable ignored) {
                        }
                        try {
                            ClipboardWidgetProvider.updateWidget(ctx);
                        } catch (Throwable ignored) {
                        }
                        activity.refreshAutoSave();
                        Toast.makeText(activity, R.string.toast_background_autosave_off, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            case 2 -> {
                SettingsActivity activity = settingsActivity;
                ((SharedPreferences) AppState.getInstance().store).edit().putBoolean("pref_show_notification", checked).apply();
                activity.updateNotificationStatus(checked);
                // Turning it on asks for notification permission before updating visibility;
                // turning it off cancels the notification posted with id 1002 directly.
                if (checked) {
                    activity.requestNotificationPermission();
                    NotificationHelper.updateVisibility(activity.getApplicationContext());
                } else {
                    Context ctx = activity.getApplicationContext();
                    if (ctx != null) {
                        Context appCtx = ctx.getApplicationContext();
                        try {
                            NotificationManager manager = (NotificationManager) appCtx.getSystemService(Context.NOTIFICATION_SERVICE);
                            if (manager != null) {
                                manager.cancel(1002);
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
            case 3 -> {
                SettingsActivity activity = settingsActivity;
                // The status text follows the checked value before the permission check.
                activity.overlayStatus.setText(checked ? R.string.overlay_active : R.string.overlay_inactive);
                if (checked) {
                    if (Settings.canDrawOverlays(activity)) {
                        AppState.getInstance().setOverlayEnabled(true);
                        activity.startForegroundService(new Intent(activity, OverlayService.class));
                    } else {
                        // Without overlay permission the switch is turned back off and
                        // PermissionGuideActivity opens with request code 1001; if starting it
                        // throws, a toast is shown instead. In both cases the guide view is made
                        // visible below.
                        activity.overlaySwitch.setChecked(false);
                        try {
                            activity.startActivityForResult(new Intent(activity, PermissionGuideActivity.class), 1001);
                        } catch (Throwable e) {
                            Toast.makeText(activity, R.string.need_overlay_permission, Toast.LENGTH_SHORT).show();
                        }
                    }
                    activity.overlayGuide.setVisibility(View.VISIBLE);
                } else {
                    // Turning it off stops the service and hides the guide; the AppState overlay
                    // flag is not changed here.
                    OverlayService.stop(activity);
                    activity.overlayGuide.setVisibility(View.GONE);
                }
            }
            case 4 -> {
                SettingsActivity activity = settingsActivity;
                ((SharedPreferences) AppState.getInstance().store).edit().putBoolean("pref_merge_delete_original", checked).apply();
                activity.mergeDeleteStatus.setText(checked ? R.string.merge_delete_on : R.string.merge_delete_off);
                Toast.makeText(activity, activity.getString(checked ? R.string.toast_merge_delete_on : NPFog.d(2113511340)), Toast.LENGTH_SHORT).show();
            }
            case 5 -> {
                SettingsActivity activity = settingsActivity;
                if (!activity.suppressBackupToggle) {
                    if (checked) {
                        // When launchBackupFolderPicker returns false, refreshAutoBackup brings
                        // the switch back in line with the stored state.
                        if (!activity.launchBackupFolderPicker()) {
                            activity.refreshAutoBackup();
                        }
                    } else {
                        // The enabled flag lives in the clipboard_autobackup preference file, not
                        // the app store. The same name is passed to cancelUniqueWork on the next line.
                        activity.getApplicationContext().getSharedPreferences("clipboard_autobackup", Context.MODE_PRIVATE).edit()
                                .putBoolean("enabled", false).apply();
                        WorkManager.getInstance(activity.getApplicationContext()).cancelUniqueWork("clipboard_autobackup");
                        // The switch and status are refreshed after the flag is cleared and the
                        // work is cancelled.
                        activity.refreshAutoBackup();
                    }
                }
            }
            default -> {
                SettingsActivity activity = settingsActivity;
                if (!activity.suppressDriveToggle) {
                    if (!checked) {
                        // stopRequested is raised before cancelling sync and saving auth state 2.
                        activity.stopRequested = true;
                        SyncScheduling.cancelSync(activity);
                        DriveAuth.saveAuthState(activity, 2);
                        activity.refreshDriveAccount();
                    } else if (!AppState.getInstance().hasAccess()) {
                        // Without access the switch is reverted, the "sync" limit is logged and
                        // the upgrade screen opens.
                        activity.driveSwitch.setChecked(false);
                        Analytics.logLimit("sync");
                        activity.openUpgradePro();
                    } else {
                        // stopRequested is cleared before sign-in starts; BackupProgressListener
                        // receives the sign-in outcome.
                        activity.stopRequested = false;
                        Toast.makeText(activity, R.string.drive_signing_in, Toast.LENGTH_SHORT).show();
                        activity.authManager.signIn(new BackupProgressListener(activity));
                    }
                }
            }
        }
    }
}
