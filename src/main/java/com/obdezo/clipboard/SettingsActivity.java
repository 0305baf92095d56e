package com.obdezo.clipboard;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.obdezo.clipboard.database.AutoBackupHelper;

import app.backup.DriveBackupHandler;
import app.drive.DispatchRunnable;
import app.drive.DriveAuth;
import app.drive.DriveAuthManager;
import app.settings.AppState;
import app.settings.StringUtils;
import app.settings.ViewTaskRunnable;
import pending.PendingAction;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import np.NPFog;

/**
 * The settings screen. Its rows and switches are wired to the shared listeners:
 * SettingsClickListener (one mode per row), SettingsCheckedListener (one mode per switch),
 * PreferenceToggleListener (plain preference switches) and SwitchToggleClickListener (a row that
 * flips its switch). Work off the main thread goes to ioExecutor; results come back through
 * mainHandler. After an import the result is RESULT_OK with the extra IMPORT_DONE, which the main
 * screen checks to reload its lists.
 */
public class SettingsActivity extends AppCompatActivity {

    /** Read by the listeners before they act; it carries no meaning of its own. */
    public static final int DEFAULT_FLAG_NONE = 0;

    /** Request code of the overlay permission guide (SettingsCheckedListener mode 3). */
    public static final int requestCode = 1001;

    /** A rate-limited Drive call is retried at most this often, with a growing delay. */
    private static final int MAX_RATE_LIMIT_RETRIES = 3;

    private static final long REFRESH_INTERVAL_MS = 60_000L;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();

    /** Interactive Drive sign-in; attached in onCreate so its launchers are registered in time. */
    public final DriveAuthManager authManager = new DriveAuthManager();
    /**
     * The Drive REST calls of backup, restore and sign-in. Kinds 10, 12, 18 and 20 of
     * DriveBackupHandler hold containers; any other kind holds the HTTP client these calls use.
     */
    public final DriveBackupHandler driveSyncQueue = new DriveBackupHandler(3);

    /** Export: the user picks where the backup file goes (SettingsResultCallback kind 0). */
    public final ActivityResultLauncher<String> documentPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.CreateDocument("application/octet-stream"), new SettingsResultCallback(this, 0));
    /** Import: the user picks a backup file (SettingsResultCallback kind 1). */
    public final ActivityResultLauncher<String[]> folderPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.OpenDocument(), new SettingsResultCallback(this, 1));
    /** Auto backup: the user picks the backup folder (SettingsResultCallback kind 2). */
    public final ActivityResultLauncher<Uri> backupFolderLauncher = registerForActivityResult(
            new ActivityResultContracts.OpenDocumentTree(), new SettingsResultCallback(this, 2));
    /** POST_NOTIFICATIONS on Android 13 and later (SettingsResultCallback kind 3). */
    public final ActivityResultLauncher<String> notificationPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), new SettingsResultCallback(this, 3));

    public SwitchMaterial textAutoSaveSwitch;
    /** Accessibility (background) autosave. */
    public SwitchMaterial autoSaveSwitch;
    public SwitchMaterial notificationSwitch;
    public SwitchMaterial overlaySwitch;
    public SwitchMaterial mergeDeleteSwitch;
    public SwitchMaterial autoBackupSwitch;
    public SwitchMaterial driveSwitch;
    public SwitchMaterial driveKeepSwitch;

    public TextView monitorStatus;
    public TextView a11yStatus;
    public TextView notificationStatus;
    public TextView overlayStatus;
    public View overlayGuide;
    public TextView mergeDeleteStatus;
    public TextView mergeSeparatorLabel;
    public TextView autoBackupStatus;
    public TextView driveAccountStatus;
    public TextView driveLastBackup;
    public TextView syncTimes;
    public TextView syncInterval;
    public TextView proStatus;
    public View unlockRow;
    public View driveCheckRow;
    /** Shown in place of the companion card once the card was dismissed. */
    public View fallbackCard;

    /** Set while code moves autoSaveSwitch, so its listener does nothing. */
    public boolean suppressToggle;
    /** Set while code moves autoBackupSwitch. */
    public boolean suppressBackupToggle;
    /** Set while code moves driveSwitch. */
    public boolean suppressDriveToggle;
    /** The user turned Drive off; late sign-in results then show no message. */
    public boolean stopRequested;
    /** Rate-limit retries of the current Drive action; reset before each token request. */
    public int rateLimitRetries;

    private SettingsCheckedListener overlayListener;
    private AlertDialog progressDialog;
    /** Repeats the overlay, sync and pro refreshes every 60 s while the screen is shown. */
    private final Runnable periodicRefresh = new ViewTaskRunnable(17, this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        authManager.attach(this);

        MaterialToolbar toolbar = findViewById(R.id.settings_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        SharedPreferences prefs = (SharedPreferences) AppState.getInstance().store;

        textAutoSaveSwitch = findViewById(R.id.switch_text_autosave);
        autoSaveSwitch = findViewById(R.id.switch_a11y_autosave);
        notificationSwitch = findViewById(R.id.switch_notification);
        overlaySwitch = findViewById(R.id.switch_overlay);
        mergeDeleteSwitch = findViewById(R.id.switch_merge_delete);
        autoBackupSwitch = findViewById(R.id.switch_auto_backup);
        driveSwitch = findViewById(R.id.switch_drive_sync);
        driveKeepSwitch = findViewById(R.id.switch_drive_keep);
        SwitchMaterial soundSwitch = findViewById(R.id.switch_sound);
        SwitchMaterial filterBarSwitch = findViewById(R.id.switch_filter_bar);
        SwitchMaterial panelCollapseSwitch = findViewById(R.id.switch_panel_collapse);

        monitorStatus = findViewById(R.id.text_monitor_status);
        a11yStatus = findViewById(R.id.text_a11y_status);
        notificationStatus = findViewById(R.id.text_notification_status);
        overlayStatus = findViewById(R.id.text_overlay_status);
        overlayGuide = findViewById(R.id.text_overlay_guide);
        mergeDeleteStatus = findViewById(R.id.text_merge_delete_status);
        mergeSeparatorLabel = findViewById(R.id.text_merge_separator);
        autoBackupStatus = findViewById(R.id.text_auto_backup_status);
        driveAccountStatus = findViewById(R.id.text_drive_account);
        driveLastBackup = findViewById(R.id.text_drive_last_backup);
        syncTimes = findViewById(R.id.text_sync_times);
        syncInterval = findViewById(R.id.text_sync_interval);
        proStatus = findViewById(R.id.text_pro_status);
        unlockRow = findViewById(R.id.row_unlock);
        driveCheckRow = findViewById(R.id.row_drive_check);
        fallbackCard = findViewById(R.id.row_companion);

        // Initial states are set before the listeners are attached, so they fire only for the
        // user's changes.
        boolean textAutoSave = AppState.getInstance().isTextAutoSave();
        textAutoSaveSwitch.setChecked(textAutoSave);
        updateMonitorStatus(textAutoSave);
        boolean showNotification = prefs.getBoolean("pref_show_notification", true);
        notificationSwitch.setChecked(showNotification);
        boolean mergeDelete = prefs.getBoolean("pref_merge_delete_original", false);
        mergeDeleteSwitch.setChecked(mergeDelete);
        mergeDeleteStatus.setText(mergeDelete ? R.string.merge_delete_on : R.string.merge_delete_off);
        soundSwitch.setChecked(prefs.getBoolean("sound_on_capture", false));
        filterBarSwitch.setChecked(prefs.getBoolean("pref_show_filter_bar", true));
        panelCollapseSwitch.setChecked(prefs.getBoolean("panel_auto_collapse", true));
        updateMergeSeparatorLabel();
        refreshAutoSave();
        refreshOverlayPermission();
        refreshAutoBackup();
        refreshDriveAccount();

        textAutoSaveSwitch.setOnCheckedChangeListener(new SettingsCheckedListener(this, 0));
        autoSaveSwitch.setOnCheckedChangeListener(new SettingsCheckedListener(this, 1));
        notificationSwitch.setOnCheckedChangeListener(new SettingsCheckedListener(this, 2));
        overlayListener = new SettingsCheckedListener(this, 3);
        overlaySwitch.setOnCheckedChangeListener(overlayListener);
        mergeDeleteSwitch.setOnCheckedChangeListener(new SettingsCheckedListener(this, 4));
        autoBackupSwitch.setOnCheckedChangeListener(new SettingsCheckedListener(this, 5));
        driveSwitch.setOnCheckedChangeListener(new SettingsCheckedListener(this, 6));
        soundSwitch.setOnCheckedChangeListener(new PreferenceToggleListener(0));
        filterBarSwitch.setOnCheckedChangeListener(new PreferenceToggleListener(1));
        panelCollapseSwitch.setOnCheckedChangeListener(new PreferenceToggleListener(2));

        // Rows whose switch is a plain toggle flip it on click.
        findViewById(R.id.row_text_autosave).setOnClickListener(new SwitchToggleClickListener(textAutoSaveSwitch, 0));
        findViewById(R.id.row_notification).setOnClickListener(new SwitchToggleClickListener(notificationSwitch, 1));
        findViewById(R.id.row_overlay).setOnClickListener(new SwitchToggleClickListener(overlaySwitch, 1));
        findViewById(R.id.row_merge_delete).setOnClickListener(new SwitchToggleClickListener(mergeDeleteSwitch, 2));
        findViewById(R.id.row_auto_backup).setOnClickListener(new SwitchToggleClickListener(autoBackupSwitch, 2));
        findViewById(R.id.row_sound).setOnClickListener(new SwitchToggleClickListener(soundSwitch, 2));
        findViewById(R.id.row_filter_bar).setOnClickListener(new SwitchToggleClickListener(filterBarSwitch, 2));
        findViewById(R.id.row_panel_collapse).setOnClickListener(new SwitchToggleClickListener(panelCollapseSwitch, 2));

        // The background autosave, Drive sync and Drive keep switches are driven by their rows
        // only (modes 11, 15 and 17), which run the intro, access and account checks first.
        autoSaveSwitch.setClickable(false);
        driveSwitch.setClickable(false);
        driveKeepSwitch.setClickable(false);
        findViewById(R.id.row_a11y_autosave).setOnClickListener(new SettingsClickListener(this, 11));
        findViewById(R.id.row_drive_sync).setOnClickListener(new SettingsClickListener(this, 15));
        findViewById(R.id.row_drive_keep).setOnClickListener(new SettingsClickListener(this, 17));

        findViewById(R.id.row_pro).setOnClickListener(new SettingsClickListener(this, -1));
        unlockRow.setOnClickListener(new SettingsClickListener(this, 0));
        findViewById(R.id.row_export).setOnClickListener(new SettingsClickListener(this, 1));
        findViewById(R.id.row_import).setOnClickListener(new SettingsClickListener(this, 2));
        findViewById(R.id.row_drive_backup).setOnClickListener(new SettingsClickListener(this, 3));
        findViewById(R.id.row_drive_restore).setOnClickListener(new SettingsClickListener(this, 4));
        findViewById(R.id.row_rate).setOnClickListener(new SettingsClickListener(this, 5));
        findViewById(R.id.row_share).setOnClickListener(new SettingsClickListener(this, 6));
        findViewById(R.id.row_feedback).setOnClickListener(new SettingsClickListener(this, 7));
        findViewById(R.id.row_privacy).setOnClickListener(new SettingsClickListener(this, 8));
        findViewById(R.id.row_help).setOnClickListener(new SettingsClickListener(this, 9));
        findViewById(R.id.row_consent).setOnClickListener(new SettingsClickListener(this, 10));
        findViewById(R.id.row_merge_separator).setOnClickListener(new SettingsClickListener(this, 12));
        notificationStatus.setOnClickListener(new SettingsClickListener(this, 13));
        findViewById(R.id.row_auto_backup_folder).setOnClickListener(new SettingsClickListener(this, 14));
        findViewById(R.id.row_drive_disconnect).setOnClickListener(new SettingsClickListener(this, 16));
        driveCheckRow.setOnClickListener(new SettingsClickListener(this, 18));
        findViewById(R.id.row_sync_now).setOnClickListener(new SettingsClickListener(this, 19));
        findViewById(R.id.row_sync_interval).setOnClickListener(new SettingsClickListener(this, 20));
        fallbackCard.setOnClickListener(new SettingsClickListener(this, 21));
        findViewById(R.id.row_sync_companion).setOnClickListener(new SettingsClickListener(this, 23));

        // The companion card shows until it is dismissed; then the smaller row takes its place.
        View card = findViewById(R.id.card_companion);
        card.setOnClickListener(new SettingsClickListener(this, 22));
        findViewById(R.id.button_card_dismiss).setOnClickListener(new ActionClickListener(this, prefs, card, 2));
        boolean cardDismissed = prefs.getBoolean("card_dismissed", false);
        card.setVisibility(cardDismissed ? View.GONE : View.VISIBLE);
        fallbackCard.setVisibility(cardDismissed ? View.VISIBLE : View.GONE);
        // The house-ad row: DispatchRunnable 25 picks a promo off the main thread, 26 shows it to a free user.
        ioExecutor.execute(new DispatchRunnable(this, 25, new PendingAction(this, findViewById(R.id.promo_container))));
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAutoSave();
        updateNotificationStatus(((SharedPreferences) AppState.getInstance().store).getBoolean("pref_show_notification", true));
        refreshAutoBackup();
        refreshDriveAccount();
        refreshSyncViews();
        refreshProExpiry();
        refreshOverlayPermission();
        mainHandler.removeCallbacks(periodicRefresh);
        mainHandler.postDelayed(periodicRefresh, REFRESH_INTERVAL_MS);
    }

    @Override
    protected void onPause() {
        mainHandler.removeCallbacks(periodicRefresh);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        mainHandler.removeCallbacksAndMessages(null);
        ioExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /** The overlay permission guide came back: turn the panel on if the permission is there now. */
    @Override
    protected void onActivityResult(int code, int resultCode, Intent data) {
        super.onActivityResult(code, resultCode, data);
        if (code != requestCode) return;
        if (Settings.canDrawOverlays(this)) {
            overlaySwitch.setChecked(true);
        } else {
            refreshOverlayPermission();
        }
    }

    // ---- messages ----

    /** Shows a blocking progress dialog, or changes the text of the one already shown. */
    public void showProgress(String message) {
        if (isFinishing() || isDestroyed()) return;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            return;
        }
        progressDialog = new AlertDialog.Builder(this).setMessage(message).setCancelable(false).create();
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        AlertDialog dialog = progressDialog;
        progressDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // The window was already gone.
            }
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** An error dialog with the error's message (its class name when it has none). */
    public void showError(Throwable error) {
        if (isFinishing() || isDestroyed()) return;
        new AlertDialog.Builder(this)
                .setTitle(R.string.error_title)
                .setMessage(DriveBackupHandler.getErrorMessage(error))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Resets the sync rows after a sync attempt ended. */
    public void resetUi() {
        refreshDriveAccount();
        refreshSyncViews();
    }

    // ---- navigation ----

    public void openUpgradePro() {
        StringUtils.startActivitySafely(this, new Intent(this, UpgradeProActivity.class));
    }

    /**
     * Opens the folder picker of the auto backup. Returns false when no picker could be started,
     * so the caller can put the switch back.
     */
    public boolean launchBackupFolderPicker() {
        try {
            backupFolderLauncher.launch(AutoBackupHelper.getBackupTreeUri(this));
            return true;
        } catch (Throwable e) {
            Toast.makeText(this, R.string.no_folder_picker, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            try {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                return;
            } catch (Throwable ignored) {
                // No permission screen: the status below stays "needs permission".
            }
        }
        updateNotificationStatus(notificationSwitch.isChecked());
    }

    // ---- Drive (token results of SettingsCallback) ----

    /** Drive backup with a fresh token: a backup file is written and uploaded (FileTask mode 2). */
    public static void runAsyncWithMessage(SettingsActivity activity, String token) {
        activity.mainHandler.post(new SettingsActionTask(activity, 6));
        activity.ioExecutor.execute(new FileTask(activity, token, 2));
    }

    /**
     * Drive restore with a fresh token: the backups on Drive are listed to pick one from
     * (SettingsTask mode 0). May be called from any thread.
     */
    public static void queueMessage(SettingsActivity activity, String token) {
        activity.mainHandler.post(new SettingsActionTask(activity, 4));
        activity.driveSyncQueue.listBackups(token, new SettingsTask(activity, token, 0));
    }

    /**
     * A failed Drive call. A rate limit ("HTTP 429", or reason rateLimitExceeded /
     * userRateLimitExceeded) reruns retry after 2, 4 and 8 s; any other error, or a fourth rate
     * limit, ends the action with an error dialog. May be called from any thread.
     */
    public static void handleDriveError(SettingsActivity activity, Throwable error, Runnable retry) {
        String message = DriveBackupHandler.getErrorMessage(error);
        boolean rateLimited = message != null && (message.contains("HTTP 429") || message.contains("ateLimitExceeded"));
        activity.mainHandler.post(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) return;
            if (rateLimited && activity.rateLimitRetries < MAX_RATE_LIMIT_RETRIES) {
                activity.rateLimitRetries++;
                activity.mainHandler.postDelayed(retry, 1000L << activity.rateLimitRetries);
                return;
            }
            activity.dismissProgressDialog();
            activity.showError(error);
        });
    }

    // ---- refreshes ----

    public void refreshAutoSave() {
        boolean on = AppState.getInstance().isA11yAutoSave() && AutoSaveService.isServiceEnabled(this);
        suppressToggle = true;
        autoSaveSwitch.setChecked(on);
        suppressToggle = false;
        a11yStatus.setText(on ? R.string.settings_a11y_autosave_on : R.string.settings_a11y_autosave_off);
    }

    public void refreshAutoBackup() {
        boolean enabled = AutoBackupHelper.isAutoBackupEnabled(this);
        suppressBackupToggle = true;
        autoBackupSwitch.setChecked(enabled);
        suppressBackupToggle = false;
        if (!enabled) {
            autoBackupStatus.setText(R.string.settings_auto_backup_off);
            return;
        }
        Uri tree = AutoBackupHelper.getBackupTreeUri(this);
        String folder = tree == null ? "" : String.valueOf(tree.getLastPathSegment());
        SharedPreferences backupPrefs = getSharedPreferences("clipboard_autobackup", MODE_PRIVATE);
        long lastOk = backupPrefs.getLong("last_ok_at", 0L);
        if (backupPrefs.getBoolean("failed", false)) {
            autoBackupStatus.setText(getString(R.string.settings_auto_backup_failed, folder));
        } else if (lastOk > 0L) {
            autoBackupStatus.setText(getString(R.string.settings_auto_backup_last, folder, formatTime(lastOk)));
        } else {
            autoBackupStatus.setText(getString(R.string.settings_auto_backup_folder, folder));
        }
    }

    /** Drive sync switch, account line and the Drive-keep rows. */
    public void refreshDriveAccount() {
        SharedPreferences prefs = (SharedPreferences) AppState.getInstance().store;
        suppressDriveToggle = true;
        driveSwitch.setChecked(AppState.getInstance().hasAccess() && DriveAuth.isConsented(this));
        suppressDriveToggle = false;
        String email = prefs.getString("pref_drive_last_backup_email", null);
        if (email == null) email = DriveAuth.getPinnedAccount(this);
        if (email != null) {
            driveAccountStatus.setText(getString(R.string.settings_drive_account, email));
        } else {
            driveAccountStatus.setText(R.string.settings_drive_not_signed_in);
        }
        boolean keep = DriveAuth.canUseDrive(this);
        driveKeepSwitch.setChecked(keep);
        findViewById(R.id.row_drive_keep).setVisibility(email != null ? View.VISIBLE : View.GONE);
        driveCheckRow.setVisibility(keep ? View.VISIBLE : View.GONE);
        refreshSyncTimes();
    }

    /** The Drive refreshes, but only while the screen is still alive. */
    public void refreshIfActive() {
        if (isFinishing() || isDestroyed()) return;
        refreshDriveAccount();
        refreshSyncViews();
        refreshProExpiry();
    }

    /** Interval label, last sync and last Drive backup. */
    public void refreshSyncTimes() {
        SharedPreferences prefs = (SharedPreferences) AppState.getInstance().store;
        int minutes = AppState.getInstance().getSyncIntervalMin();
        int[] values = {0, 15, 30, 60};
        // Same labels, in the same order, as the interval dialog (SettingsClickListener mode 20).
        String[] labels = {getString(NPFog.d(2113510598)), getString(NPFog.d(2113510594)),
                getString(NPFog.d(2113510593)), getString(NPFog.d(2113510592))};
        String label = labels[0];
        for (int i = 0; i < values.length; i++) {
            if (values[i] == minutes) label = labels[i];
        }
        syncInterval.setText(label);
        long lastSync = prefs.getLong("pref_sync_last_at", 0L);
        syncTimes.setText(lastSync > 0L ? getString(R.string.settings_sync_last, formatTime(lastSync)) : getString(R.string.settings_sync_never));
        long lastBackup = prefs.getLong("pref_drive_last_backup_at", 0L);
        driveLastBackup.setText(lastBackup > 0L ? getString(R.string.settings_drive_last_backup, formatTime(lastBackup)) : "");
        driveLastBackup.setVisibility(lastBackup > 0L ? View.VISIBLE : View.GONE);
    }

    /** Sync rows are usable with access and Drive consent; the rest leads to the upgrade. */
    public void refreshSyncViews() {
        boolean on = AppState.getInstance().hasAccess() && DriveAuth.isConsented(this);
        findViewById(R.id.row_sync_interval).setAlpha(on ? 1f : 0.5f);
        findViewById(R.id.row_sync_now).setAlpha(on ? 1f : 0.5f);
        findViewById(R.id.row_drive_disconnect).setVisibility(DriveAuth.loadAuthState(this).signedIn ? View.VISIBLE : View.GONE);
        refreshSyncTimes();
    }

    /**
     * The overlay switch follows the stored setting and the permission. Its listener is detached
     * meanwhile, so a refresh neither starts nor stops the panel service.
     */
    public void refreshOverlayPermission() {
        boolean permitted = Settings.canDrawOverlays(this);
        boolean on = permitted && AppState.getInstance().isOverlayEnabled();
        overlaySwitch.setOnCheckedChangeListener(null);
        overlaySwitch.setChecked(on);
        overlaySwitch.setOnCheckedChangeListener(overlayListener);
        if (!permitted && AppState.getInstance().isOverlayEnabled()) {
            overlayStatus.setText(R.string.settings_overlay_no_permission);
        } else {
            overlayStatus.setText(on ? R.string.overlay_active : R.string.overlay_inactive);
        }
        overlayGuide.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    /** Pro status line; the unlock row is for users without access only. */
    public void refreshProExpiry() {
        boolean access = AppState.getInstance().hasAccess();
        if (access) {
            long expiry = ((SharedPreferences) AppState.getInstance().store).getLong("pref_pro_expiry", 0L);
            proStatus.setText(expiry > 0L ? getString(R.string.settings_pro_active_until, formatTime(expiry)) : getString(R.string.settings_pro_active));
        } else {
            proStatus.setText(R.string.settings_pro_free);
        }
        unlockRow.setVisibility(access ? View.GONE : View.VISIBLE);
    }

    /** Newlines and tabs of the separator are shown as \n and \t, as in its edit dialog. */
    public void updateMergeSeparatorLabel() {
        String separator = ((SharedPreferences) AppState.getInstance().store).getString("pref_merge_separator", "\n");
        if (separator == null) separator = "\n";
        mergeSeparatorLabel.setText(separator.replace("\n", "\\n").replace("\t", "\\t"));
    }

    public void updateMonitorStatus(boolean on) {
        monitorStatus.setText(on ? R.string.settings_monitor_on : R.string.settings_monitor_off);
    }

    /** On, off, or on but without the notification permission (tap to ask). */
    public void updateNotificationStatus(boolean on) {
        boolean permitted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        if (on && !permitted) {
            notificationStatus.setText(R.string.settings_notification_needs_permission);
        } else {
            notificationStatus.setText(on ? R.string.settings_notification_on : R.string.settings_notification_off);
        }
    }

    private String formatTime(long millis) {
        if (System.currentTimeMillis() - millis < DateUtils.DAY_IN_MILLIS && millis <= System.currentTimeMillis()) {
            return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
        }
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(millis));
    }
}
