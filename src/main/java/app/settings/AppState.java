package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.UserManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.bumptech.glide.load.model.DataUrlLoader;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import com.obdezo.clipboard.ActionRunnable;
import com.obdezo.clipboard.BackupProgressListener;
import com.obdezo.clipboard.BillingRunnable;
import com.obdezo.clipboard.GroupCallback;
import com.obdezo.clipboard.ProManager;
import com.obdezo.clipboard.SettingsActionTask;
import com.obdezo.clipboard.SettingsRefreshTask;
import com.obdezo.clipboard.database.GroupItem;

import app.clipboard.TaskRunnable;
import app.drive.DriveResultCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's settings and pro state, kept in the default shared preferences, reached through
 * {@link #getInstance()} once {@link #init(Context)} has succeeded.
 *
 * <p>The same class also serves as a callback chosen by kind, with its target kept in
 * {@link #store}: 17 billing connection of a ProManager, 18 "add group" dialog of a
 * GroupListFragment, 19 token callback of a BackupProgressListener, 20 Drive upload follow-up of a
 * DriveBackupHandler, 22 rewarded-ad reward of an UnlockActivity (read by the ad code and
 * TaskRunnable 26), 29 Glide loader factory for data: URLs.
 */
public final class AppState implements BillingClientStateListener, GroupCallback, DriveResultCallback,
        ModelLoaderFactory {

    /** Kind of the settings singleton; its store is the SharedPreferences. */
    public static final int KIND_SETTINGS = 0;

    /** An active pass can be renewed once no more than this is left of it. */
    private static final long RENEW_WINDOW_MS = 60L * 60_000L;

    /** Free pass grants are counted over this window, ending at the time asked about. */
    private static final long GRANT_WINDOW_MS = 24L * 60L * 60_000L;

    private static volatile AppState instance;

    private static Handler mainHandler;

    public final int kind;

    /**
     * The settings singleton holds its SharedPreferences here; a callback holds its target.
     */
    public final Object store;

    public AppState(int kind, Object target) {
        this.kind = kind;
        this.store = target;
    }

    /** For a kind that has no target, e.g. 29. */
    public AppState(int kind, byte unused) {
        this.kind = kind;
        this.store = null;
    }

    /**
     * Opens the settings store. Returns false, and opens nothing, while the user is still locked
     * (direct boot); the caller retries after ACTION_USER_UNLOCKED.
     */
    public static synchronized boolean init(Context context) {
        if (instance != null) return true;
        Context app = context.getApplicationContext();
        if (app == null) app = context;
        UserManager userManager = (UserManager) app.getSystemService(Context.USER_SERVICE);
        if (userManager != null && !userManager.isUserUnlocked()) return false;
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        instance = new AppState(KIND_SETTINGS, prefs);
        return true;
    }

    /** Throws IllegalStateException until init has succeeded. */
    public static AppState getInstance() {
        AppState state = instance;
        if (state == null) throw new IllegalStateException("AppState is not initialised");
        return state;
    }

    private SharedPreferences settings() {
        return (SharedPreferences) store;
    }

    // ---- pro access (written by ProManager.grantProAccess) ----

    /** The one pro check: a lifetime purchase, or a pro entitlement that is still valid. */
    public boolean hasAccess() {
        return settings().getBoolean("pref_lifetime_purchased", false) || isEntitlementValid();
    }

    /** pref_pro_active is set and pref_pro_expiry is either unset (0) or still ahead. */
    public boolean isEntitlementValid() {
        SharedPreferences prefs = settings();
        if (!prefs.getBoolean("pref_pro_active", false)) return false;
        long expiry = prefs.getLong("pref_pro_expiry", 0L);
        return expiry <= 0L || expiry > System.currentTimeMillis();
    }

    /** The free tier: no pro access. */
    public boolean isFreeAccess() {
        return !hasAccess();
    }

    public void setEntitleLossNotice(boolean pending) {
        settings().edit().putBoolean("pref_entitle_loss_notice", pending).apply();
    }

    // ---- capture settings ----

    /** Accessibility autosave, turned on only from the autosave intro. */
    public boolean isA11yAutoSave() {
        return settings().getBoolean("pref_a11y_auto_save", false);
    }

    /** Text autosave: the clipboard is read when the app gains focus or the clip changes. */
    public boolean isTextAutoSave() {
        return settings().getBoolean("pref_text_auto_save", true);
    }

    public boolean isOverlayEnabled() {
        return settings().getBoolean("pref_overlay_enabled", false);
    }

    public void setOverlayEnabled(boolean enabled) {
        settings().edit().putBoolean("pref_overlay_enabled", enabled).apply();
    }

    /** Drive sync interval in minutes; 0 or less means no scheduled sync. */
    public int getSyncIntervalMin() {
        return settings().getInt("pref_sync_interval_min", 60);
    }

    // ---- free passes ----

    /** Expiry of the overlay pass in epoch millis, 0 if none was granted. */
    public long getOverlayExpiry() {
        return settings().getLong("pref_overlay_expiry", 0L);
    }

    public static boolean isOverlayPassActive() {
        return isActive(getInstance().getOverlayExpiry());
    }

    /** True while the expiry lies ahead of now. */
    public static boolean isActive(long expiry) {
        return expiry > System.currentTimeMillis();
    }

    /** True when at most RENEW_WINDOW_MS is left before the expiry, or it has passed. */
    public static boolean isRecent(long expiry) {
        return expiry - System.currentTimeMillis() <= RENEW_WINDOW_MS;
    }

    /** Local date as yyyy-MM-dd, e.g. for pref_auto_grant_date. */
    public static String todayDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Grant times from pref_free_pass_grant_log (comma-separated epoch millis) that fall within
     * GRANT_WINDOW_MS up to now, oldest first. Unreadable entries are skipped.
     */
    public List<Long> getFreePassGrantsSince(long now) {
        ArrayList<Long> grants = new ArrayList<>();
        String log = settings().getString("pref_free_pass_grant_log", "");
        if (log == null || log.isEmpty()) return grants;
        for (String part : log.split(",")) {
            long time;
            try {
                time = Long.parseLong(part.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (time <= now && now - time < GRANT_WINDOW_MS) grants.add(time);
        }
        return grants;
    }

    /**
     * Records that a free user has used the current overlay pass (scrolling the panel list or
     * copying an older clip), as pref_overlay_pass_used_for = its expiry. Written once per pass.
     */
    public void syncOverlayPassUsage() {
        if (hasAccess() || !isOverlayPassActive()) return;
        long expiry = getOverlayExpiry();
        SharedPreferences prefs = settings();
        if (prefs.getLong("pref_overlay_pass_used_for", 0L) != expiry) {
            prefs.edit().putLong("pref_overlay_pass_used_for", expiry).apply();
        }
    }

    // ---- callback kinds ----

    private static synchronized Handler mainHandler() {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }

    /** Kind 17: once connected, products and purchases are queried again; otherwise reconnect. */
    @Override
    public void onBillingSetupFinished(BillingResult result) {
        if (kind != 17) return;
        ProManager manager = (ProManager) store;
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            manager.mainHandler.post(new TaskRunnable(18, this));
            manager.queryPurchases(false);
        } else {
            manager.mainHandler.post(new BillingRunnable(manager, 8));
        }
    }

    /** Kind 17: reconnect with backoff. */
    @Override
    public void onBillingServiceDisconnected() {
        if (kind != 17) return;
        ProManager manager = (ProManager) store;
        manager.mainHandler.post(new BillingRunnable(manager, 8));
    }

    /** Kind 18: the new group is added off the main thread (ActionRunnable kind 3). */
    @Override
    public void onGroupResult(GroupItem item, String name) {
        if (kind != 18) return;
        new Thread(new ActionRunnable(this, 3, name)).start();
    }

    /**
     * Kind 19: the Drive token was kept; the account row is refreshed. Kind 20: the upload is
     * done and result is the account email, kept as pref_drive_last_backup_email.
     */
    @Override
    public void onSuccess(Object result) {
        switch (kind) {
            case 19: {
                BackupProgressListener listener = (BackupProgressListener) store;
                mainHandler().post(new SettingsActionTask(listener.settings, 10));
                return;
            }
            case 20: {
                if (result instanceof String && !((String) result).isEmpty()) {
                    getInstance().settings().edit().putString("pref_drive_last_backup_email", (String) result).apply();
                }
                mainHandler().post(new SettingsRefreshTask(this, 0));
                return;
            }
            default:
                return;
        }
    }

    /**
     * Kind 19: the failure goes to the listener on the main thread. Kind 20: the upload itself
     * already succeeded, only the account email is missing, so the screen is finished as on
     * success.
     */
    @Override
    public void onError(Throwable error) {
        switch (kind) {
            case 19: {
                BackupProgressListener listener = (BackupProgressListener) store;
                mainHandler().post(() -> listener.onError(error));
                return;
            }
            case 20:
                mainHandler().post(new SettingsRefreshTask(this, 1));
                return;
            default:
                return;
        }
    }

    /** Kind 29: Glide's loader for data: URLs (String and Uri models to InputStream). */
    @Override
    public ModelLoader build(MultiModelLoaderFactory multiFactory) {
        return new DataUrlLoader.StreamFactory<Object>().build(multiFactory);
    }

    @Override
    public void teardown() {
    }
}
