/*
 * Sets up process-wide state when the app starts: it installs a crash handler and creates the
 * shared DatabaseManager and BackupTransfer, which the static getters expose. It also registers
 * itself for process lifecycle and activity callbacks. User-scoped work (telemetry, sync and
 * backup scheduling, purchase query, overlay restore) runs in finishUserScopedInit, either at once
 * when AppState.init returns true or later from a receiver registered for ACTION_USER_UNLOCKED.
 * performStartupMaintenance is a separate cleanup pass reached through runStartupMaintenance; it
 * reads the static databaseManager, so onCreate must have run first. Each process foreground
 * raises pendingForSeq, and the next resumed MainActivity consumes it to call onAppActivated.
 */
package com.obdezo.clipboard;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.obdezo.clipboard.database.AppDatabase;
import com.obdezo.clipboard.database.AutoBackupHelper;
import com.obdezo.clipboard.database.BackupTransfer;
import com.obdezo.clipboard.database.ClippingDao;
import com.obdezo.clipboard.database.ClippingItem;
import com.obdezo.clipboard.database.DatabaseManager;

import app.common.CrashGuardHandler;
import app.drive.DriveAuth;
import app.events.EntitlementClient;
import app.settings.AppState;
import app.settings.DeviceIdentity;
import app.settings.StringUtils;
import app.sync.SyncMeta;
import app.sync.SyncScheduling;
import app.sync.SyncState;
import constraints.ConstraintBroadcastReceiver;
import receivers.ReceiverRegistry;
import tasks.TaskRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class App extends Application implements DefaultLifecycleObserver, Application.ActivityLifecycleCallbacks,
        Configuration.Provider {
    /**
     * Static and assigned only in onCreate, so getDatabaseManager and performStartupMaintenance
     * see null before then.
     */
    private static DatabaseManager databaseManager;
    private static BackupTransfer backupManager;
    private ProManager billingManager;
    public static final String ACTION_PRO_UPGRADED = "com.obdezo.clipboard.ACTION_PRO_UPGRADED";
    /**
     * Raised by onStart each time the process comes to the foreground and cleared by the first
     * MainActivity resume after that, so onAppActivated runs once per foreground entry.
     */
    private static volatile boolean pendingForSeq;
    public static DatabaseManager getDatabaseManager() { return databaseManager; }
    public static BackupTransfer getBackupManager() { return backupManager; }
    /**
     * The previous default handler is handed to CrashGuardHandler so that exceptions which are not
     * suppressed can still reach it; handleUncaughtException takes that same prev handler.
     */
    private void installA11yCrashGuard() {
        final Thread.UncaughtExceptionHandler prev = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashGuardHandler(this, prev, 1));
    }
    /**
     * True only for a NegativeArraySizeException whose stack has a frame from
     * TextView.populateCharacterBounds; any other exception type or stack returns false.
     */
    private boolean isFrameworkCharBoundsBug(Throwable t) {
        if (!(t instanceof NegativeArraySizeException)) return false;
        for (StackTraceElement el : t.getStackTrace()) {
            if ("android.widget.TextView".equals(el.getClassName())
                    && "populateCharacterBounds".equals(el.getMethodName())) return true;
        }
        return false;
    }
    /**
     * A matched crash is logged and goes no further. Anything else is forwarded to prev, and with
     * a null prev it is dropped.
     */
    private void handleUncaughtException(Thread.UncaughtExceptionHandler prev, Thread t, Throwable e) {
        if (isFrameworkCharBoundsBug(e)) {
            Log.w("A11yCrashGuard", "프레임워크 char-bounds 크래시 억제", e);
            return;
        }
        if (prev != null) prev.uncaughtException(t, e);
    }
    private void finishUserScopedInit() {
        try {
            Context context = getApplicationContext();
            UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            // A missing UserManager is treated as unlocked, so telemetry setup still runs.
            if (userManager == null || userManager.isUserUnlocked()) {
                Analytics.appContext = context;
                Analytics.appName = "clipboard";
                Analytics.appVersion = "10.23.0";
                SharedPreferences prefs = Analytics.prefs();
                String country = Locale.getDefault().getCountry();
                // A stored "cc" preference wins over the locale. Otherwise the locale country is
                // lower-cased, e.g. "DE" becomes "de".
                Analytics.countryCode = prefs.getString("cc", country == null ? "" : country.toLowerCase(Locale.ROOT));
                // A country code found in euCountryCodes turns telemetry off for the process and
                // removes the queued "q" entry.
                Analytics.disabled = Analytics.euCountryCodes.contains(Analytics.countryCode);
                if (Analytics.disabled) {
                    Analytics.prefs().edit().remove("q").apply();
                } else {
                    Analytics.executor.execute(new TaskRunnable(6));
                    SharedPreferences telemetryPrefs = Analytics.prefs();
                    long firstInstall = 0L;
                    try {
                        firstInstall = context.getPackageManager()
                                .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
                    } catch (Exception ignored) {}
                    // If firstInstallTime is 0 or the lookup failed, the current time is used, so
                    // the first run counts as new.
                    Analytics.startTime = firstInstall <= 0L ? System.currentTimeMillis() : firstInstall;
                    // "iid" is written only once, so the first_open or tele_start event goes out
                    // only on the first telemetry start. For example, an install 72 hours old
                    // gives 259200000 ms, which is not below 172800000, so tele_start is sent.
                    if (!telemetryPrefs.contains("iid")) {
                        // 설치 후 48시간 이내면 신규 설치로 본다
                        int isNew = System.currentTimeMillis() - Analytics.startTime < 172800000L ? 1 : 0;
                        telemetryPrefs.edit().putString("iid", UUID.randomUUID().toString().replace("-", "")).apply();
                        JSONObject payload = new JSONObject();
                        payload.put("new", isNew);
                        Analytics.enqueue(isNew != 0 ? "first_open" : "tele_start", payload);
                    }
                    Analytics.logActive();
                }
            }
        } catch (Exception e) {
            // Any failure above, including a JSONException from put, disables analytics; the
            // scheduling steps below still run.
            Analytics.disabled = true;
            Log.w("Telemetry", "init", e);
        }
        Analytics.proEnabled = AppState.getInstance().hasAccess();
        databaseManager.execute(new TaskRunnable(1));
        boolean hasPermission = AppState.getInstance().hasAccess();
        // Periodic sync is scheduled with KEEP only when access is granted and DriveAuth consent
        // is stored; otherwise any scheduled sync is cancelled.
        if (hasPermission && DriveAuth.getPrefs(this).getBoolean("consented", false)) SyncScheduling.schedulePeriodic(this, ExistingPeriodicWorkPolicy.KEEP);
        else SyncScheduling.cancelSync(this);
        if (AutoBackupHelper.isAutoBackupEnabled(this)) AutoBackupHelper.scheduleAutoBackup(this);
        getBillingManager().queryPurchases(false);
        EntitlementClient.scheduleAutoCheck(this);
        OverlayRestorer.restoreOverlay(this, null);
    }
    /**
     * Five independent passes, each in its own try block, so a failure in one does not stop the
     * ones after it.
     */
    private static void performStartupMaintenance() {
        // 파일이 사라진 이미지 항목과 참조되지 않는 파일 정리
        DatabaseManager manager = App.databaseManager;
        Context context = manager.context;
        boolean syncEnabled = DriveAuth.isConsented(context);
        try {
            HashSet<String> referencedFiles = new HashSet<>(2000);
            ArrayList<Long> brokenIds = new ArrayList<>(500);
            int offset = 0;
            List<ClippingItem> page;
            do {
                // Pages of 500 are read by offset until a page is short or empty. For example,
                // 1200 image items are read as 500, 500 and 200.
                page = manager.clippingDao.listImage(500, offset);
                if (page == null || page.isEmpty()) break;
                for (ClippingItem item : page) {
                    boolean missing = false;
                    String imagePath = item.getImagePath();
                    if (!TextUtils.isEmpty(imagePath)) {
                        File file = new File(imagePath);
                        // The path is recorded even when the file is missing, so the orphan sweep
                        // below treats every path in the database as referenced.
                        referencedFiles.add(file.getAbsolutePath());
                        if (!file.exists()) missing = true;
                    }
                    String thumbPath = item.getThumbPath();
                    if (!TextUtils.isEmpty(thumbPath)) {
                        File file = new File(thumbPath);
                        referencedFiles.add(file.getAbsolutePath());
                        if (!file.exists()) missing = true;
                    }
                    // An item with a missing file is kept when sync consent is on and it has a
                    // non-empty image SHA-256; otherwise its id is queued for deletion.
                    boolean restorable = syncEnabled && !item.getImageSha256().isEmpty();
                    if (missing && !restorable) brokenIds.add(item.getId());
                }
                offset += page.size();
            } while (page.size() == 500);
            // Five minutes before now; passed with the referenced set to deleteOrphanFiles for
            // both the image and thumbnail folders.
            long cutoff = System.currentTimeMillis() - 300000L;
            DatabaseManager.deleteOrphanFiles(DatabaseManager.getImagesDir(context), referencedFiles, cutoff);
            DatabaseManager.deleteOrphanFiles(DatabaseManager.getThumbnailsDir(context), referencedFiles, cutoff);
            if (!brokenIds.isEmpty()) {
                // All broken ids go to ActionRunnable inside one database transaction.
                ActionRunnable task = new ActionRunnable(manager, 23, brokenIds);
                AppDatabase.getInstance(manager.context).runInTransaction(task);
            }
        } catch (Throwable ignored) {}

        // 오래된 항목 정리
        DatabaseManager pruneManager = App.databaseManager;
        Context pruneContext = pruneManager.context;
        // Thirty days before now, used as the age cutoff for tombstone purging.
        long cutoff = System.currentTimeMillis() - 30 * 86400000L;
        try {
            SyncState state = SyncState.load(pruneContext);
            // With no sync history at all (no first sync, no head sequence, no saved manifest),
            // tombstones are purged by age alone, with no device id and zero bounds.
            if (!state.firstSyncDone && state.v2HeadSeq <= 0L && state.manifestSavedAt == 0L) {
                SyncMeta.purgeTombstones(pruneManager.context, cutoff, null, 0L, 0L);
            } else {
                // When a seal sequence is set, the lower of head and seal is used. For example,
                // head 120 and seal 100 give 100; seal 0 gives 120.
                long keepAfter = state.v2SealSeq > 0L ? Math.min(state.v2HeadSeq, state.v2SealSeq) : state.v2HeadSeq;
                // syncedUntil applies only after a sync has happened and the stored deviceId
                // equals SyncMeta.instanceId. Otherwise Long.MAX_VALUE is passed.
                boolean sameDevice = state.manifestSavedAt != 0L && SyncMeta.instanceId(pruneContext).equals(state.v2DbInstance);
                Context ctx = pruneManager.context;
                SyncMeta.purgeTombstones(ctx, cutoff, DeviceIdentity.getDeviceId(ctx), keepAfter, sameDevice ? state.publishedWatermark : Long.MAX_VALUE);
            }
        } catch (Exception ignored) {}

        // 이미지 SHA 누락분 채우기
        ClippingDao imageDao = App.databaseManager.clippingDao;
        try {
            // At most 200 items per startup. Items whose file is missing or whose hash comes back
            // empty are skipped and are left without a SHA.
            List<ClippingItem> items = imageDao.findImagesMissingSha(200);
            if (items != null && !items.isEmpty()) {
                for (ClippingItem item : items) {
                    if (item == null) continue;
                    File file = new File(item.getImagePath());
                    if (!file.exists()) continue;
                    String sha = StringUtils.hashFile(file);
                    if (StringUtils.isEmpty(sha)) continue;
                    imageDao.setImageSha(item.getId(), sha);
                }
            }
        } catch (Throwable ignored) {}

        // 텍스트 해시 누락분 채우기 (최대 5000개, 1.5초)
        DatabaseManager textManager = App.databaseManager;
        ClippingDao textDao = textManager.clippingDao;
        try {
            // Bounded by 1.5 seconds and 5000 ids. Each batch asks for at most 200, or fewer near
            // the cap: after 4900 it asks for 100.
            long deadline = System.currentTimeMillis() + 1500L;
            int processed = 0;
            while (processed < 5000 && System.currentTimeMillis() < deadline) {
                List<Long> ids = textDao.findTextsMissingHash(Math.min(200, 5000 - processed));
                if (ids == null || ids.isEmpty()) break;
                // updated starts at the running total and counts only successful writes. If it has
                // not moved by the end of a batch, the loop ends.
                int updated = processed;
                boolean timedOut = false;
                for (Long id : ids) {
                    if (id == null) continue;
                    if (System.currentTimeMillis() >= deadline) {
                        timedOut = true;
                        break;
                    }
                    String text = textManager.getText(id);
                    if (StringUtils.isEmpty(text)) continue;
                    String hash = StringUtils.hashText(text);
                    if (hash == null) continue;
                    textDao.setTextHash(id, hash);
                    updated++;
                }
                // 시간 초과이거나 이번 배치에서 진척이 없으면 중단
                if (timedOut || updated == processed) break;
                processed = updated;
            }
        } catch (Throwable ignored) {}

        // 텍스트 해시 재계산 (진행 위치를 저장해 이어서 처리)
        DatabaseManager rehashManager = App.databaseManager;
        ClippingDao rehashDao = rehashManager.clippingDao;
        try {
            SharedPreferences prefs = rehashManager.context.getSharedPreferences("db_maint", Context.MODE_PRIVATE);
            // A resumable cursor: the last handled id is stored, and -1 marks the pass as
            // finished, which skips it on later startups.
            long lastId = prefs.getLong("text_rehash_after_id_v1", 0L);
            if (lastId >= 0L) {
                long deadline = System.currentTimeMillis() + 1500L;
                while (System.currentTimeMillis() < deadline) {
                    List<Long> ids = rehashDao.listTextIdsAfter(lastId, 200);
                    if (ids == null || ids.isEmpty()) {
                        // Reaching the end of the ids stores -1 below, so this rehash does not run
                        // again while that value is kept.
                        lastId = -1L;
                        break;
                    }
                    for (Long id : ids) {
                        if (id == null) continue;
                        if (System.currentTimeMillis() >= deadline) break;
                        String text = rehashManager.getText(id);
                        String hash;
                        // A null text leaves the stored hash alone, and an empty text stores ""
                        // without hashing; both still advance the cursor.
                        if (text == null) {
                            hash = null;
                        } else if (text.isEmpty()) {
                            hash = "";
                        } else {
                            hash = StringUtils.hashText(text);
                        }
                        if (hash != null) rehashDao.fixTextHash(id, hash);
                        lastId = id;
                    }
                }
                // Saved even when the deadline cut a batch short, so the next startup resumes
                // after the last id handled.
                prefs.edit().putLong("text_rehash_after_id_v1", lastId).apply();
            }
        } catch (Throwable ignored) {}
    }
    @Override
    public void onCreate() {
        super.onCreate();
        FamilyPromoCache.scheduleRead(getApplicationContext());
        installA11yCrashGuard();
        // Must exist before finishUserScopedInit runs, because that method calls
        // databaseManager.execute.
        databaseManager = DatabaseManager.create(this);
        backupManager = new BackupTransfer();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        registerActivityLifecycleCallbacks(this);
        // 사용자 잠금 해제 전이면 USER_UNLOCKED 수신 후 초기화한다.
        if (AppState.init(this)) {
            finishUserScopedInit();
        } else {
            ReceiverRegistry.register(this, new ConstraintBroadcastReceiver(2, this), new IntentFilter(Intent.ACTION_USER_UNLOCKED));
        }
    }
    /** WorkManager starts on demand with this configuration (the manifest does not start it). */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
    /**
     * Lazily creates one ProManager, shared by finishUserScopedInit and onStart; synchronized so
     * concurrent callers get the same instance.
     */
    public synchronized ProManager getBillingManager() {
        if (billingManager == null) billingManager = new ProManager(this);
        return billingManager;
    }
    @Override
    public void onResume(LifecycleOwner owner) {}
    @Override
    public void onStart(LifecycleOwner owner) {
        if (!Analytics.disabled && Analytics.appContext != null) Analytics.logActive();
        pendingForSeq = true;
        ProManager pm = getBillingManager();
        if (pm != null) pm.queryPurchases(false);
        EntitlementClient.scheduleAutoCheck(this);
    }
    @Override
    public void onStop(LifecycleOwner owner) { Analytics.flush(false); }
    @Override public void onActivityCreated(Activity activity, Bundle bundle) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityResumed(Activity activity) {
        // Only a MainActivity clears the flag, so resuming any other activity leaves it set for a
        // later MainActivity.
        if (pendingForSeq && activity instanceof MainActivity) {
            pendingForSeq = false;
            ((MainActivity) activity).onAppActivated();
        }
    }
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
    @Override public void onActivityDestroyed(Activity activity) {}
    /**
     * Static entry points through which other classes reach the private init, maintenance and
     * crash-handling methods.
     */
    public static void startUserScopedInit(App app) { app.finishUserScopedInit(); }
    public static void runStartupMaintenance() { performStartupMaintenance(); }
    public static void dispatchUncaughtException(App app, Thread.UncaughtExceptionHandler prev, Thread t, Throwable e) { app.handleUncaughtException(prev, t, e); }
}
