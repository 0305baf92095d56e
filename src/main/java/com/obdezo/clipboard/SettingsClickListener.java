/*
 * Single click handler for the settings screen, where mode picks one action per button. The
 * actions cover backups, Drive sync, store and unlock screens, sharing, support mail, consent, and
 * dialogs for the merge separator and the sync interval. It works through fields of the
 * SettingsActivity: the document and folder launchers, ioExecutor and mainHandler, authManager for
 * Drive tokens, and the screen's switches. Several modes first check
 * AppState.getInstance().hasAccess() and, without access, call Analytics.logLimit and
 * openUpgradePro instead. Dialogs get ActionClickListener2 for the choice and DialogShowListener
 * kind 1 when shown.
 */
package com.obdezo.clipboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;

import app.drive.DriveAuth;
import app.drive.DriveAuthManager;
import app.events.ActionClickListener2;
import app.events.EntitlementClient;
import listeners.AcknowledgeListener;
import app.settings.AppState;
import app.settings.StringUtils;
import app.sync.SyncScheduling;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import np.NPFog;

public final class SettingsClickListener implements View.OnClickListener {

    /**
     * Values 0 to 23 select a case; any other value opens ManageProActivity or UpgradeProActivity.
     */
    public final int mode;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity settingsActivity, int mode) {
        this.mode = mode;
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                Context activity = this.activity;
                // The action is the package name plus ".ACTION_OPEN_UNLOCK" and the "src" extra is
                // "app"; the start goes through startActivitySafely.
                StringUtils.startActivitySafely(activity, new Intent(activity, UnlockActivity.class).putExtra("src", "app").setAction(activity.getPackageName() + ".ACTION_OPEN_UNLOCK"));
                return;
            case 1:
                SettingsActivity settingsActivity = this.activity;
                // The name joins "Clipboard+_", a local timestamp in yyyyMMdd_HHmmss form and
                // ".bak", so backups started in different seconds get different names.
                String fileName = "Clipboard+_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".bak";
                try {
                    settingsActivity.documentPickerLauncher.launch(fileName, null);
                    return;
                } catch (Throwable unused) {
                    Resources resources = settingsActivity.getResources();
                    settingsActivity.showProgress(resources.getString(NPFog.d(2113510551)));
                    settingsActivity.ioExecutor.execute(new FileTask(settingsActivity, fileName, 0));
                    return;
                }
            case 2:
                SettingsActivity settingsActivity2 = this.activity;
                settingsActivity2.getClass();
                try {
                    settingsActivity2.folderPickerLauncher.launch(new String[]{"*/*"}, null);
                    return;
                } catch (Throwable unused2) {
                    Toast.makeText(settingsActivity2, R.string.no_folder_picker, Toast.LENGTH_SHORT).show();
                    return;
                }
            case 3:
                SettingsActivity settingsActivity3 = this.activity;
                // Without access, the backup action stops at the upgrade screen after logging the
                // "backup" limit.
                if (!AppState.getInstance().hasAccess()) {
                    Analytics.logLimit("backup");
                    settingsActivity3.openUpgradePro();
                    return;
                } else {
                    // rateLimitRetries is set to 0 before the token fetch, and SettingsCallback
                    // kind 0 receives the result.
                    settingsActivity3.rateLimitRetries = 0;
                    settingsActivity3.showProgress(settingsActivity3.getString(R.string.syncing));
                    settingsActivity3.authManager.fetchToken(new SettingsCallback(settingsActivity3, 0));
                    return;
                }
            case 4:
                SettingsActivity settingsActivity4 = this.activity;
                // Same steps as mode 3, but with no access check and with SettingsCallback kind 1.
                settingsActivity4.rateLimitRetries = 0;
                settingsActivity4.showProgress(settingsActivity4.getString(R.string.syncing));
                settingsActivity4.authManager.fetchToken(new SettingsCallback(settingsActivity4, 1));
                return;
            case 5:
                Context activity2 = this.activity;
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + activity2.getPackageName()));
                    // Setting the store app's package makes startActivity throw
                    // ActivityNotFoundException when that app is absent, which sends control to
                    // the web fallback below.
                    intent.setPackage("com.android.vending");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity2.startActivity(intent);
                } catch (Exception unused3) {
                    Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + activity2.getPackageName()));
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    StringUtils.startActivitySafely(activity2, intent2);
                }
                return;
            case 6:
                SettingsActivity settingsActivity5 = this.activity;
                settingsActivity5.getClass();
                ClipboardUtils.shareApp(settingsActivity5, "app_share");
                return;
            case 7:
                SettingsActivity settingsActivity6 = this.activity;
                settingsActivity6.getClass();
                String androidVersion = Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")";
                String device = Build.MANUFACTURER + " " + Build.MODEL;
                Resources resources = settingsActivity6.getResources();
                // The subject is a string resource followed by a parenthesised app version, the
                // Android release with its SDK level, and the manufacturer and model.
                String subject = resources.getString(NPFog.d(2113511002)) + " (10.23.0 (185), Android " + androidVersion + ", " + device + ")";
                // The mailto Uri carries "to" and "subject" query parameters and is sent with
                // ACTION_SENDTO inside a chooser; an exception from startActivity is dropped.
                Uri build = new Uri.Builder().scheme("mailto").appendQueryParameter("to", "contact@support.example").appendQueryParameter("subject", subject).build();
                Intent intent3 = new Intent("android.intent.action.SENDTO", build);
                int chooserTitle = NPFog.d(2113511202);
                try {
                    settingsActivity6.startActivity(Intent.createChooser(intent3, settingsActivity6.getString(chooserTitle)));
                    return;
                } catch (Exception unused4) {
                    return;
                }
            case 8:
                Context activity3 = this.activity;
                activity3.getClass();
                try {
                    // Opens the URL stored in a string resource; any exception while starting it
                    // is ignored.
                    Intent intent4 = new Intent("android.intent.action.VIEW", Uri.parse(activity3.getString(NPFog.d(2113511013))));
                    intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity3.startActivity(intent4);
                    return;
                } catch (Exception unused5) {
                    return;
                }
            case 9:
                Context activity4 = this.activity;
                activity4.getClass();
                activity4.startActivity(new Intent(activity4, HelpActivity.class));
                return;
            case 10:
                SettingsActivity activity5 = this.activity;
                ConsentManager.getInstance(activity5).requestConsent(activity5, null);
                return;
            case 11:
                // toggle() flips the checked state, so the switch's change listener runs just as
                // it would on a direct tap.
                this.activity.autoSaveSwitch.toggle();
                return;
            case 12:
                SettingsActivity activity6 = this.activity;
                View inflate = LayoutInflater.from(activity6).inflate(R.layout.dlg_single_edittext, null);
                TextInputEditText editText = (TextInputEditText) inflate.findViewById(NPFog.d(2111872922));
                // A null result also falls back to a single newline, so the replace calls below
                // never see null.
                String string3 = ((SharedPreferences) AppState.getInstance().store).getString("pref_merge_separator", "\n");
                if (string3 == null) {
                    string3 = "\n";
                }
                // Real newlines and tabs are shown as the two-character escapes \n and \t so they
                // are visible. For example, a separator of newline, "---", newline is displayed as
                // \n---\n. ActionClickListener2 kind 7 receives the edit text when OK is pressed.
                editText.setText(string3.replace("\n", "\\n").replace("\t", "\\t"));
                // Puts the cursor at the end of the text, or at 0 if getText returns null.
                editText.setSelection(editText.getText() == null ? 0 : editText.getText().length());
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity6, 0);
                alertDialogBuilder.setTitle(R.string.pref_merge_separator_title);
                alertDialogBuilder.setView(inflate);
                alertDialogBuilder.setPositiveButton(android.R.string.ok, new ActionClickListener2(activity6, 7, editText));
                alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
                AlertDialog create = alertDialogBuilder.create();
                create.setOnShowListener(new DialogShowListener(activity6, create, 1));
                create.show();
                return;
            case 13:
                this.activity.requestNotificationPermission();
                return;
            case 14:
                this.activity.launchBackupFolderPicker();
                return;
            case 15:
                SettingsActivity settingsActivity7 = this.activity;
                // If sync is already on, the click only turns the switch off.
                if (settingsActivity7.driveSwitch.isChecked()) {
                    settingsActivity7.driveSwitch.setChecked(false);
                    return;
                }
                // A consented user without access has scheduled sync cancelled before being sent
                // to the upgrade screen.
                if (DriveAuth.isConsented(settingsActivity7) && !AppState.getInstance().hasAccess()) {
                    SyncScheduling.cancelSync(settingsActivity7);
                }
                if (!AppState.getInstance().hasAccess()) {
                    Analytics.logLimit("sync");
                    settingsActivity7.openUpgradePro();
                    return;
                } else {
                    settingsActivity7.driveSwitch.setChecked(true);
                    return;
                }
            case 16:
                SettingsActivity settingsActivity8 = this.activity;
                // Disconnect runs in this order: set stopRequested, cancel scheduled sync and
                // clear the token, then wipe the cached token and its time, save auth state code 5
                // and remove the stored account names. Finally it posts SettingsActionTask kind 7
                // to mainHandler.
                settingsActivity8.stopRequested = true;
                SyncScheduling.cancelSync(settingsActivity8);
                DriveAuthManager driveAuthManager = settingsActivity8.authManager;
                driveAuthManager.clearToken();
                Context context = driveAuthManager.activity;
                // If the auth manager has no context, only the flag, the sync cancel, the token
                // clear and the posted task happen.
                if (context != null) {
                    Context applicationContext = context.getApplicationContext();
                    DriveAuth.cachedToken = null;
                    DriveAuth.tokenTimeMillis = 0L;
                    DriveAuth.saveAuthState(applicationContext, 5);
                    SharedPreferences.Editor editor = applicationContext.getApplicationContext().getSharedPreferences("drive_auth", Context.MODE_PRIVATE).edit();
                    // The value checked is null, so TextUtils.isEmpty is true and the account_name
                    // key is removed; pinned_account below is handled the same way.
                    if (TextUtils.isEmpty(null)) {
                        editor.remove("account_name");
                    } else {
                        editor.putString("account_name", null);
                    }
                    editor.apply();
                    SharedPreferences.Editor editor2 = DriveAuth.getPrefs(applicationContext).edit();
                    if (TextUtils.isEmpty(null)) {
                        editor2.remove("pinned_account");
                    } else {
                        editor2.putString("pinned_account", null);
                    }
                    editor2.apply();
                    EntitlementClient.resetOnCode(applicationContext, 5);
                }
                settingsActivity8.mainHandler.post(new SettingsActionTask(settingsActivity8, 7));
                return;
            case 17:
                SettingsActivity settingsActivity9 = this.activity;
                // If Drive can be used, auth state code 4 is saved, the entitlement code is reset
                // and lastCode is set to -1 before refreshing. Otherwise the keep switch is turned
                // on and a reminder is scheduled with SettingsResultCallback kind 4 as its state
                // callback.
                if (DriveAuth.canUseDrive(settingsActivity9)) {
                    Context appContext = settingsActivity9.getApplicationContext();
                    DriveAuth.saveAuthState(appContext, 4);
                    EntitlementClient.resetOnCode(appContext, 4);
                    EntitlementClient.lastCode = -1;
                    settingsActivity9.refreshIfActive();
                    return;
                } else {
                    settingsActivity9.driveKeepSwitch.setChecked(true);
                    settingsActivity9.refreshDriveAccount();
                    EntitlementClient.scheduleReminder(settingsActivity9, settingsActivity9.authManager, new SettingsResultCallback(settingsActivity9, 4));
                    settingsActivity9.refreshDriveAccount();
                    return;
                }
            case 18:
                SettingsActivity settingsActivity10 = this.activity;
                // The button is disabled before the asynchronous check starts, so further taps
                // cannot start another check while it stays disabled; AcknowledgeListener kind 12
                // receives the view.
                view.setEnabled(false);
                EntitlementClient.checkAsync(settingsActivity10, new AcknowledgeListener(settingsActivity10, 12, view));
                settingsActivity10.refreshDriveAccount();
                return;
            case 19:
                SettingsActivity settingsActivity11 = this.activity;
                // Manual sync also requires access and logs the "sync" limit without it.
                if (!AppState.getInstance().hasAccess()) {
                    Analytics.logLimit("sync");
                    settingsActivity11.openUpgradePro();
                    return;
                } else if (!DriveAuth.getPrefs(settingsActivity11).getBoolean("consented", false)) {
                    settingsActivity11.driveSwitch.setChecked(true);
                    return;
                } else {
                    settingsActivity11.showProgress(settingsActivity11.getString(NPFog.d(2113510970)));
                    settingsActivity11.ioExecutor.execute(new SettingsActionTask(settingsActivity11, 3));
                    return;
                }
            case 20:
                SettingsActivity settingsActivity12 = this.activity;
                if (!AppState.getInstance().hasAccess()) {
                    Analytics.logLimit("sync");
                    settingsActivity12.openUpgradePro();
                    return;
                }
                // Minute values line up with the labels by index, and the loop checks the index of
                // the stored interval. For example, a stored 30 checks index 2, while a value not
                // in the list, such as 45, leaves index 0 checked.
                int[] intervals = {0, 15, 30, 60};
                CharSequence[] labels = {settingsActivity12.getString(NPFog.d(2113510598)), settingsActivity12.getString(NPFog.d(2113510594)), settingsActivity12.getString(NPFog.d(2113510593)), settingsActivity12.getString(NPFog.d(2113510592))};
                int syncIntervalMin = AppState.getInstance().getSyncIntervalMin();
                int checked = 0;
                int i = 0;
                while (true) {
                    if (i >= 4) {
                        break;
                    } else if (intervals[i] == syncIntervalMin) {
                        checked = i;
                        break;
                    } else {
                        i++;
                    }
                }
                AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(settingsActivity12, 0);
                alertDialogBuilder2.setTitle(R.string.drive_interval);
                // ActionClickListener2 kind 8 gets the minute array, so the chosen list index maps
                // back to a value in minutes.
                ActionClickListener2 dialogInterfaceOnClickListenerC = new ActionClickListener2(settingsActivity12, 8, intervals);
                alertDialogBuilder2.setSingleChoiceItems(labels, checked, dialogInterfaceOnClickListenerC);
                alertDialogBuilder2.setNegativeButton(android.R.string.cancel, null);
                AlertDialog create2 = alertDialogBuilder2.create();
                create2.setOnShowListener(new DialogShowListener(settingsActivity12, create2, 1));
                create2.show();
                return;
            case 21:
                SettingsActivity settingsActivity13 = this.activity;
                settingsActivity13.getClass();
                // Modes 21 to 23 differ only in the source tag passed to showStoreSheet:
                // "settings", "card" or "sync".
                ClipboardUtils.showStoreSheet(settingsActivity13, "settings");
                return;
            case 22:
                SettingsActivity settingsActivity14 = this.activity;
                settingsActivity14.getClass();
                ClipboardUtils.showStoreSheet(settingsActivity14, "card");
                return;
            case 23:
                SettingsActivity settingsActivity15 = this.activity;
                settingsActivity15.getClass();
                ClipboardUtils.showStoreSheet(settingsActivity15, "sync");
                return;
            default:
                SettingsActivity settingsActivity16 = this.activity;
                // Users with access go to ManageProActivity and all others go to
                // UpgradeProActivity.
                StringUtils.startActivitySafely(settingsActivity16, new Intent(settingsActivity16, AppState.getInstance().hasAccess() ? ManageProActivity.class : UpgradeProActivity.class));
                return;
        }
    }
}
