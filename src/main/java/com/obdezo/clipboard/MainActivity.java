/*
 * Runs the app's main screen and the shared pipeline that saves clipboard content. consumeClipData
 * turns each ClipData item into either an image save or a text save. saveImageClipToDatabase and
 * saveTextClipToDatabase queue saveImageClipNow and saveTextClipNow on the DatabaseManager
 * executor; after a save these refresh the visible fragment through the static instance, then the
 * widget, notification and overlay. The activity wires the toolbar, drawer, search header and
 * fragment container, and the current fragment receives search, sort, add, memo and refresh events
 * through the nested interfaces. Startup runs as a chain: onboarding, then the notification
 * permission, then the consent flow, then the auto-save prompt and ad loading. Each onResume
 * re-checks Pro state, ads and sync, and posts the review and update checks one second later.
 */
package com.obdezo.clipboard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import app.clipboard.UpdateController;
import app.clipboard.UpdateListener;
import app.drive.DriveAuth;
import app.drive.DriveAuthManager;
import app.drive.TaskDispatcher;
import app.events.DispatchTask;
import app.drive.DispatchRunnable;
import app.settings.AppState;
import app.settings.StringUtils;
import app.sync.DriveSync;
import app.sync.SyncOptions;
import app.sync.SyncScheduling;
import app.common.N5;

import com.obdezo.clipboard.database.ClippingItem;
import com.obdezo.clipboard.database.DatabaseManager;
import com.obdezo.clipboard.database.GroupItem;
import com.obdezo.clipboard.database.SavedImage;
import com.google.android.gms.internal.consent_sdk.p3_2;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import np.NPFog;
import receivers.ReceiverRegistry;

public class MainActivity extends AppCompatActivity {

    /**
     * Text longer than this is cut by StringUtils.truncate in saveTextClipNow, and the user is
     * told through notifyClipTruncated, which formats the number with the default locale's
     * grouping (for example 200,000 under a US locale).
     */
    public static final int MAX_CHARS = 200_000;

    // 패널 복귀 전면광고 직전 터치 보호 시간.
    private static final long INTERSTITIAL_TOUCH_GUARD_MS = 1000L;

    /**
     * Boolean extra read by handleOpenSearchIntent, which opens the search header and then removes
     * the extra so the same intent does not reopen search on a later pass.
     */
    public static final String EXTRA_OPEN_SEARCH = "open_search";
    /**
     * Boolean extra read in onResume. It is removed after the first read, so only the first resume
     * after arriving from the panel counts as a panel return.
     */
    public static final String EXTRA_FROM_PANEL = "from_panel";

    // 클립 저장 진입 경로. 저장 통계 키("save_" + 경로)로 쓰인다.
    static final String SAVE_SRC_LISTEN = "listen";
    static final String SAVE_SRC_WIDGET = "widget";
    static final String SAVE_SRC_MENU = "menu";
    static final String SAVE_SRC_AUTO = "auto";
    /**
     * Used by captureClipboardOnActivation, so clips captured when the app gains focus are counted
     * under the key "save_app".
     */
    static final String SAVE_SRC_APP = "app";
    static final String SAVE_SRC_PANEL = "panel";

    /**
     * 500 MiB, which is 524,288,000 bytes. isLowFreeSpace reports low space when free space drops
     * below this, whatever the device size.
     */
    public static final long MIN_DEVICE_FREE_BYTES = 500L * 1024 * 1024;

    /**
     * Second threshold in isLowFreeSpace. For example, a 64 GB volume with 2 GB free has a ratio
     * of about 0.03, below 0.05, so it is low even though 2 GB is above the 500 MiB floor.
     */
    public static final float MIN_DEVICE_FREE_RATIO = 0.05f;

    // 내부 앱 DB의 이미지 용량 상한. 무료 50MB / Pro 무제한.
    public static long getImageStorageLimit() {
        // Pro returns Long.MAX_VALUE and free users get 52,428,800 bytes. saveImageClipNow starts
        // from the same 50 MiB value and replaces it only when this returns a positive number.
        return AppState.getInstance().hasAccess() ? Long.MAX_VALUE : 50L * 1024 * 1024;
    }

    // 기기 여유 공간이 절대량 또는 전체 대비 비율 기준보다 적으면 true.
    public static boolean isLowFreeSpace(Context context) {
        // Both StatFs reads measure the volume holding the app's files directory. The total > 0
        // guard keeps a reported total of zero from dividing into the ratio, and then only the
        // absolute floor applies.
        File root = context.getFilesDir();
        long free = new android.os.StatFs(root.getAbsolutePath()).getAvailableBytes();
        long total = new android.os.StatFs(context.getFilesDir().getAbsolutePath()).getTotalBytes();
        return free < MIN_DEVICE_FREE_BYTES
                || (total > 0 && free / (float) total < MIN_DEVICE_FREE_RATIO);
    }

    // 앱 활성화 시 클립보드 캡처 최소 간격.
    private static final long CLIP_CAPTURE_MIN_INTERVAL_MS = 500L;

    /**
     * Bundle key under which onSaveInstanceState stores the toolbar title and
     * onRestoreInstanceState reads it back.
     */
    private static final String STATE_TOOLBAR_TITLE = "toolbar_title";

    /**
     * Most recently created activity, set in onCreate. onDestroy clears it only while it still
     * points at that activity. Static save code reads it and uses it only when it is not finishing
     * or destroyed.
     */
    public static MainActivity instance;
    /**
     * Runs consumeClipData jobs one at a time, in submission order, off the main thread, because
     * type lookups and coerceToText can read from content providers.
     */
    private static final ExecutorService CLIP_EXEC = Executors.newSingleThreadExecutor();
    // 용량 초과로 이미 안내한 이미지 해시 — 같은 이미지로 안내가 반복되지 않게 한다.
    private static final Set<String> blockedImageHashes = Collections.synchronizedSet(new HashSet<>());

    /**
     * Takes a Context rather than the activity, so the notice also works when no screen is alive.
     * Any failure building or showing the toast is swallowed.
     */
    public static void notifyClipTruncated(Context appContext) {
        // 호출 스레드에 무관하게 토스트가 메인 루퍼를 타도록 강제 포스트.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Toast.makeText(appContext,
                        appContext.getString(R.string.clip_truncated,
                                NumberFormat.getInstance().format(MAX_CHARS)),
                        Toast.LENGTH_LONG).show();
            } catch (Throwable ignored) {
            }
        });
    }

    /**
     * Extra holding memo text for ACTION_ADD_MEMO and ACTION_ADD_MEMO_V2. handleExternalIntent
     * trims it, ignores it when it is empty, and removes it once it is used.
     */
    public static final String EXTRA_VALUE = "value";

    private A2.b_2 adView;
    private View btnDrawerPro;
    private DrawerLayout drawerLayout;
    private UpdateController inAppUpdate;
    /**
     * Uptime of the last ACTION_DOWN, written by dispatchTouchEvent and compared by touchedJustNow
     * against the 1000 ms guard.
     */
    private long lastTouchDownMs;
    private View layoutDrawerPro;
    private NavigationView navigationView;
    private ActivityResultLauncher<Intent> onboardingLauncher;
    private ActivityResultLauncher<Intent> overlayPermissionLauncher;
    private View proBadge;
    /**
     * Recomputed on every onResume from EXTRA_FROM_PANEL. While it is true,
     * checkPendingPromptsOnResume skips the in-app update check.
     */
    private boolean resumedFromPanel;
    private OnBackPressedCallback searchBackCallback;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    private ActivityResultLauncher<Intent> settingsLauncher;
    private SwitchMaterial swOverlayToolbar;
    private MaterialToolbar toolbar;
    private TextView tvDrawerProSummary;
    private TextView tvDrawerProTitle;
    /**
     * Set by replaceFragment to whether the new fragment is a ClippingsFragment.
     * onCreateOptionsMenu uses it to show or hide both the sort item and the overlay toolbar
     * switch.
     */
    private boolean showSortMenu = true;
    /**
     * Registered in a field initializer so the launcher exists before the activity starts, which
     * registerForActivityResult requires. Its result is only logged by logUpdateResult.
     */
    private final ActivityResultLauncher<IntentSenderRequest> updateLauncher =
            registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), MainActivity::logUpdateResult);
    /**
     * Attached in onCreate. onDestroy nulls its activity, client, callback and launchers so it
     * keeps no reference to a destroyed screen.
     */
    private final DriveAuthManager entitleAuth = new DriveAuthManager();
    /**
     * Pro-lock state captured when the menu was last built. onResume compares it with current
     * access to decide whether the lock icon needs redrawing.
     */
    private boolean menuSyncLocked = false;
    /**
     * True only while syncOverlayToolbarSwitch sets the switch, so onOverlayToolbarToggled ignores
     * changes made by code.
     */
    private boolean syncingOverlaySwitch = false;
    /**
     * Fires when the overlay is closed elsewhere, so the toolbar switch drops back to the real
     * overlay state.
     */
    private final BroadcastReceiver overlayClosedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            syncOverlayToolbarSwitch();
        }
    };
    /**
     * Posted one second after each resume and removed in onPause and before each repost, so at
     * most one review and update check is pending.
     */
    private final Runnable purchaseReviewRunnable = this::checkPendingPromptsOnResume;
    /**
     * Positive group id from last_group_id that waits for the drawer's group list before it opens.
     * Zero means nothing is pending.
     */
    private int pendingStartGroupId = 0;
    /**
     * Wall-clock time of the last onAppActivated call that passed the 500 ms throttle.
     */
    private long lastClipCaptureMs = 0L;
    /**
     * On the Pro-upgraded broadcast, redraws the drawer Pro section and the toolbar badge for the
     * new access state.
     */
    private final BroadcastReceiver proReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateDrawerProSection(AppState.getInstance().hasAccess());
            updateProBadge();
        }
    };

    private static final String PREFS_IMAGE_FREE_PASS = "pref_image_free_pass";
    private static final String KEY_IMAGE_FREE_PASS_EXPIRY = "pref_image_free_pass_expiry";

    /**
     * Returns 0 when the pass was never set, and isImageFreePassUnlocked then reports false.
     */
    public static long getImageFreePassExpiry(Context context) {
        return context.getSharedPreferences(PREFS_IMAGE_FREE_PASS, MODE_PRIVATE)
                .getLong(KEY_IMAGE_FREE_PASS_EXPIRY, 0L);
    }

    public static void setImageFreePassExpiry(Context context, long expiry) {
        context.getSharedPreferences(PREFS_IMAGE_FREE_PASS, MODE_PRIVATE).edit()
                .putLong(KEY_IMAGE_FREE_PASS_EXPIRY, expiry).apply();
    }

    /**
     * The pass counts only while its expiry is strictly later than the current wall-clock time.
     */
    public static boolean isImageFreePassUnlocked(Context context) {
        return getImageFreePassExpiry(context) > System.currentTimeMillis();
    }

    /**
     * Applies only to non-Pro users with an active pass. It stores that pass's expiry under
     * "pref_image_pass_used_for", so each pass is recorded once: repeat calls with the same expiry
     * write nothing, and a new expiry overwrites the old one.
     */
    public static void noteImagePassUse(Context context) {
        if (!AppState.getInstance().hasAccess() && isImageFreePassUnlocked(context)) {
            AppState appState = AppState.getInstance();
            long expiry = getImageFreePassExpiry(context);
            SharedPreferences prefs = (SharedPreferences) appState.store;
            if (prefs.getLong("pref_image_pass_used_for", 0L) != expiry) {
                prefs.edit().putLong("pref_image_pass_used_for", expiry).apply();
            }
        }
    }

    /**
     * Fallback notice used when no live activity exists. capMb is already in megabytes, for
     * example 50 for the free cap.
     */
    static void showImageSpaceToast(Context context, long capMb) {
        try {
            Toast.makeText(context,
                    context.getString(R.string.image_save_space_toast, capMb),
                    Toast.LENGTH_LONG).show();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Shows the toast and then opens UpgradeProActivity. Each step has its own try block, so a
     * failed toast does not stop the upgrade screen. Nothing happens without a live instance.
     */
    private static void showImageSpaceLimit(long capMb) {
        MainActivity activity = instance;
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            try {
                Toast.makeText(activity,
                        activity.getString(R.string.image_save_space_toast, capMb),
                        Toast.LENGTH_LONG).show();
            } catch (Throwable ignored) {
            }
            try {
                Analytics.logLimit("image_space");
                activity.startActivity(new Intent(activity, UpgradeProActivity.class));
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Runs on the main thread via runOnUiThread from saveImageClipNow. freeSpace is a preformatted
     * string such as "381MB".
     */
    private static void showLowStorageToast(MainActivity activity, String freeSpace) {
        try {
            Toast.makeText(activity, activity.getString(R.string.low_storage_toast, freeSpace),
                    Toast.LENGTH_SHORT).show();
        } catch (Throwable ignored) {
        }
    }

    public static final String ACTION_ADD_MEMO =
            "com.obdezo.clipboard.ADD_MEMO";
    public static final String ACTION_ADD_MEMO_V2 =
            "com.obdezo.clipboard.ADD_MEMO_V2";

    /**
     * Each item is handled separately, so a clip with several items can produce several saves. A
     * URI whose resolved type starts with "image/" goes to the image path. Every other item,
     * including a URI with a non-image type, is coerced to text. Empty or ignored text is skipped.
     * This runs on the caller's thread, while the saves themselves are queued on the database
     * executor.
     */
    public static void consumeClipData(Context context, ClipData clipData, int groupId, String source) {
        if (context == null || clipData == null) return;
        // 앱 자신이 복사한 클립은 다시 저장하지 않는다.
        ClipDescription description = clipData.getDescription();
        if (description != null) {
            // Description extras can be null. Only an explicit true FROM_SELF flag makes the whole
            // clip be skipped.
            BaseBundle extras = clipData.getDescription().getExtras();
            if (extras != null && extras.getBoolean("com.obdezo.clipboard.FROM_SELF", false)) return;
        }
        Context appContext = context.getApplicationContext();
        for (int i = 0; i < clipData.getItemCount(); i++) {
            ClipData.Item it = clipData.getItemAt(i);
            if (it == null) continue;
            Uri u = it.getUri();
            if (u != null) {
                String mime = null;
                try {
                    // Any failure here leaves mime null, so the item falls through and is handled
                    // as text.
                    mime = appContext.getContentResolver().getType(u);
                } catch (Throwable ignored) {
                }
                if (mime != null && mime.startsWith("image/")) {
                    saveImageClipToDatabase(appContext, u, groupId, source);
                    continue;
                }
            }
            CharSequence text = null;
            try {
                text = it.coerceToText(appContext);
            } catch (Throwable ignored) {
            }
            if (text == null || text.length() <= 0) continue;
            String value = text.toString();
            if (StringUtils.isIgnored(value)) continue;
            saveTextClipToDatabase(appContext, value, groupId, source);
        }
    }

    /**
     * Same work as consumeClipData, but on CLIP_EXEC, with the application context captured so the
     * job holds no activity reference.
     */
    public static void consumeClipDataAsync(Context context, ClipData clipData, int groupId, String source) {
        if (context == null || clipData == null) return;
        Context appContext = context.getApplicationContext();
        CLIP_EXEC.execute(() -> consumeClipData(appContext, clipData, groupId, source));
    }

    /**
     * A null source is not counted. For example, the source "panel" is logged as "save_panel".
     */
    private static void countSaveSource(String source) {
        if (source != null) {
            Analytics.logUse("save_".concat(source));
        }
    }

    /**
     * Counts a manual save when the auto-save preference is off or the auto-save service is not
     * enabled. The counter stops at 1000: 999 becomes 1000, and after that nothing is written. A
     * failure reading AppState returns silently.
     */
    private static void noteManualSaveIfNoAutoSave(Context context) {
        AppState appState;
        boolean autoSave;
        try {
            appState = AppState.getInstance();
            autoSave = appState.isA11yAutoSave();
        } catch (Throwable ignored) {
            return;
        }
        SharedPreferences prefs = (SharedPreferences) appState.store;
        try {
            if (!autoSave || !AutoSaveService.isServiceEnabled(context)) {
                int count = prefs.getInt("pref_manual_save_count", 0);
                if (count < 1000) {
                    prefs.edit().putInt("pref_manual_save_count", count + 1).apply();
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Relies on the static instance for a context. With no live activity the image is dropped.
     */
    @Deprecated
    public static void saveImageClipToDatabase(Uri uri, int groupId) {
        Context context = instance != null ? instance.getApplicationContext() : null;
        if (context == null) return;
        saveImageClipToDatabase(context, uri, groupId);
    }

    /**
     * Called by searchBackCallback, which expandSearch enables and collapseSearch disables.
     */
    private boolean onSearchBackPressed() {
        collapseSearch();
        return true;
    }

    @Deprecated
    public static void saveTextClipToDatabase(String content, int groupId) {
        Context context = instance != null ? instance.getApplicationContext() : null;
        if (context == null) return;
        saveTextClipToDatabase(context, content, groupId);
    }

    public static void saveTextClipToDatabase(Context context, String content, int groupId) {
        saveTextClipToDatabase(context, content, groupId, null);
    }

    /**
     * Null context or content is ignored. The work is queued on the DatabaseManager executor with
     * the application context.
     */
    public static void saveTextClipToDatabase(Context context, String content, int groupId, String source) {
        if (context == null || content == null) return;
        Context appContext = context.getApplicationContext();
        App.getDatabaseManager().execute(
                () -> saveTextClipNow(content, groupId, source, appContext));
    }

    /**
     * Runs on the database executor. It truncates, skips an immediate repeat, reuses an existing
     * row with the same hash in the group, otherwise inserts a new item, and then signals every
     * view. Any exception ends the save silently, and nothing is reported.
     */
    private static void saveTextClipNow(String content, int groupId, String source, Context context) {
        try {
            boolean truncated = content.length() > MAX_CHARS;
            if (truncated) {
                content = StringUtils.truncate(content);
            }
            // A null hash skips both duplicate checks, and such text is always inserted as a new
            // row.
            String hash = StringUtils.hashText(content);
            // 같은 그룹의 직전 클립과 같으면 무시.
            if (hash != null && hash.equals(App.getDatabaseManager().clippingDao.getLastContentHash(groupId))) {
                return;
            }
            Long existingId;
            if (hash == null) {
                existingId = null;
            } else {
                // For example, copying A, B, A into group -1: the third copy is not equal to the
                // last clip (B), so A's existing row is found and touched instead of duplicated.
                // Copying A twice in a row returns early above, with no sound and no refresh.
                existingId = App.getDatabaseManager().clippingDao.findTextIdByHash(hash, groupId);
            }
            if (existingId != null) {
                DatabaseManager databaseManager = App.getDatabaseManager();
                long id = existingId;
                long timestamp = System.currentTimeMillis();
                long updatedAt = System.currentTimeMillis();
                String deviceId = databaseManager.getDeviceId();
                // Only the timestamps and device id change on a touched row. Save-source and
                // manual-save counters run only for new rows.
                databaseManager.clippingDao.touchClip(id, timestamp, updatedAt, deviceId);
            } else {
                DatabaseManager databaseManager = App.getDatabaseManager();
                long timestamp = System.currentTimeMillis();
                ClippingItem item = new ClippingItem();
                item.setTitle("");
                item.setContent(content);
                item.setMime("text/plain");
                item.setTimestamp(timestamp);
                item.setTimestamp_order(timestamp);
                item.setPinned(false);
                item.setGroupid(groupId);
                databaseManager.prepareForInsert(item);
                databaseManager.insert(item);
                countSaveSource(source);
                noteManualSaveIfNoAutoSave(context);
            }
            // The optional capture sound plays for both a touched row and a new row. A failed
            // preference read counts as off.
            boolean playSound;
            try {
                playSound = ((SharedPreferences) AppState.getInstance().store).getBoolean("sound_on_capture", false);
            } catch (Throwable ignored) {
                playSound = false;
            }
            if (playSound) {
                ClipboardUtils.playBeep(false);
            }
            if (truncated) {
                notifyClipTruncated(context);
            }
            // The fragment is refreshed on the main thread, and only while the static instance is
            // alive.
            Activity activity = instance;
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.runOnUiThread(MainActivity::refreshVisibleClipList);
            }
            // Widget, notification and overlay are refreshed whether the row was touched or
            // inserted.
            ClipboardWidgetProvider.updateWidget(context);
            NotificationHelper.updateVisibility(context);
            OverlayService.updateOverlay(context);
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks the fragment in the container to reload when it implements OnRefreshListener. Other
     * fragments are left alone.
     */
    private static void refreshVisibleClipList() {
        MainActivity activity = instance;
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof OnRefreshListener) {
                ((OnRefreshListener) fragment).onRefresh();
            }
        }
    }

    /**
     * Pro users get any existing view removed and nothing loaded. For others, the old view is
     * removed before a new one is built, so repeated calls such as on configuration change do not
     * stack views. When ClipboardUtils.isOutsideRussia returns false, the container is hidden
     * instead.
     */
    private void loadAdView() {
        if (AppState.getInstance().hasAccess()) {
            removeAdView();
            return;
        }
        removeAdView();
        FrameLayout adContainerView = findViewById(NPFog.d(2111872758));
        if (adContainerView == null) return;

        if (!ClipboardUtils.isOutsideRussia(this)) {
            adContainerView.setVisibility(android.view.View.GONE);
            return;
        }

        adView = new A2.b_2(this);
        adContainerView.removeAllViews();
        adContainerView.setVisibility(android.view.View.VISIBLE);
        adContainerView.addView(adView);

        String adUnitId = getString(NPFog.d(2113511100));
        A2.a_2 adSize = getAdSize();
        List adSizes = j2.a_2.y(adSize);
        A2.e_2 adRequest = new A2.e_2(adUnitId, new LinkedHashSet<>(), null, new LinkedHashMap<>(),
                new Bundle(), new HashSet<>(), new HashSet<>(), new LinkedHashMap<>(), null, adSize,
                adSizes, null, false);
        // The view created for this request is captured so that requestAdLoad can drop the request
        // if adView has been replaced or cleared before consent is ready.
        final A2.b_2 targetView = this.adView;
        ConsentManager.getInstance(this).runWhenReady(() ->
                requestAdLoad(targetView, adRequest));
    }

    private void requestAdLoad(A2.b_2 targetView, A2.e_2 request) {
        // The request is dropped when the activity is finishing or destroyed, or when adView is no
        // longer the view the request was built for.
        if (isFinishing() || isDestroyed()) return;
        if (targetView != adView) return; // 그 사이 교체된 배너에는 적재하지 않는다.
        adView.d(request, new TaskDispatcher(19, this));
    }

    /**
     * Search counts as open by the header's visibility, which expandSearch and collapseSearch set,
     * rather than by the SearchView's iconified state.
     */
    private boolean isSearchExpanded() {
        return searchView != null && searchView.getVisibility() == android.view.View.VISIBLE;
    }

    private void setSearchMenuVisible(boolean visible) {
        if (searchMenuItem != null) searchMenuItem.setVisible(visible);
    }

    /**
     * The header is shown first and then expanded, the toolbar search item and Pro badge are
     * hidden, and back handling is enabled. Focus is posted so it runs after the header is laid
     * out.
     */
    private void expandSearch() {
        if (searchView == null) return;
        try {
            searchView.setVisibility(android.view.View.VISIBLE);
            searchView.setIconified(false);
            keepCloseButtonVisible();
            setSearchMenuVisible(false);
            if (proBadge != null) proBadge.setVisibility(android.view.View.GONE);
            if (searchBackCallback != null) searchBackCallback.setEnabled(true);
            searchView.post(this::focusSearchField);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Clears the query without submitting it, then hides the header, restores the menu item,
     * recomputes the badge and disables the search back callback. The fragment is also sent an
     * empty query directly, so its filter resets even when no text-change callback fires.
     */
    private void collapseSearch() {
        if (searchView == null) return;
        searchView.setQuery("", false);
        searchView.clearFocus();
        searchView.setVisibility(android.view.View.GONE);
        setSearchMenuVisible(true);
        updateProBadge();
        if (searchBackCallback != null) searchBackCallback.setEnabled(false);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof OnSearchListener) {
            ((OnSearchListener) fragment).onSearchTextChanged("");
        }
    }

    /**
     * Forces the close button visible when search opens. Its click handler from setupSearchView
     * collapses the header.
     */
    private void keepCloseButtonVisible() {
        if (searchView == null) return;
        android.view.View close = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        if (close != null) close.setVisibility(android.view.View.VISIBLE);
    }

    /**
     * Falls back to the SearchView itself when the inner text field is not found. Focus is
     * requested only once the view is attached to a window.
     */
    private void focusSearchField() {
        try {
            if (searchView == null) return;
            android.view.View editText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
            if (editText == null) editText = searchView;
            if (editText.isAttachedToWindow()) editText.requestFocus();
        } catch (Throwable ignored) {
        }
    }

    /**
     * The badge shows only for Pro users and only while search is closed.
     */
    private void updateProBadge() {
        if (proBadge == null) return;
        boolean showBadge = AppState.getInstance().hasAccess() && !isSearchExpanded();
        proBadge.setVisibility(showBadge ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    /**
     * Detaches adView from the container when the container exists, calls its c method, and clears
     * the field so loadAdView and onResume see that no view is present.
     */
    public void removeAdView() {
        FrameLayout adContainerView = findViewById(NPFog.d(2111872758));
        if (adView != null) {
            if (adContainerView != null) adContainerView.removeView(adView);
            adView.c();
            adView = null;
        }
    }

    /**
     * Converts the usable pixel width to dp and truncates, with a minimum of 1. For example, 1080
     * px at density 2.625 gives 411.
     */
    private A2.a_2 getAdSize() {
        float density = getResources().getDisplayMetrics().density;
        int adWidth = (int) (getWindowUsableWidth() / density);
        adWidth = Math.max(1, adWidth);
        return j2.a_2.b(this, adWidth, 0);
    }

    /**
     * Subtracts the left and right system-bar and cutout insets, ignoring visibility so hidden
     * bars still count. For example, a 2400 px landscape window with a 100 px cutout on the left
     * and a 126 px bar on the right gives 2174.
     */
    private int getWindowUsableWidth() {
        WindowMetrics metrics = getWindowManager().getCurrentWindowMetrics();
        Insets i = metrics.getWindowInsets().getInsetsIgnoringVisibility(
                WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
        return metrics.getBounds().width() - i.left - i.right;
    }

    /**
     * Rebuilds the ad view for the new width, or removes it for Pro users.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        loadAdView();
    }

    /**
     * RESULT_OK is logged as "accept", and every other code as "decline".
     */
    private static void logUpdateResult(ActivityResult result) {
        Analytics.log("upd", "a",
                result.getResultCode() == Activity.RESULT_OK ? "accept" : "decline");
    }

    public static boolean isProUser() {
        return AppState.getInstance().hasAccess();
    }

    /**
     * Static entry point so outside code can ask whether the panel-return interstitial may be
     * shown now.
     */
    public static boolean isResumedAndFocused(MainActivity activity) {
        return activity.canShowPanelInterstitial();
    }

    /**
     * Requires the RESUMED state, window focus, and no touch-down in the last 1000 ms.
     */
    private boolean canShowPanelInterstitial() {
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)
                && hasWindowFocus() && !touchedJustNow();
    }

    /**
     * For example, a touch at uptime 5000 and a check at 5600 differ by 600, which is under 1000,
     * so this is true and the interstitial is held back.
     */
    private boolean touchedJustNow() {
        return SystemClock.uptimeMillis() - lastTouchDownMs < INTERSTITIAL_TOUCH_GUARD_MS;
    }

    public static void saveImageClipToDatabase(Context context, Uri uri, int groupId) {
        saveImageClipToDatabase(context, uri, groupId, null);
    }

    /**
     * Null context or URI is ignored. The import and the checks run on the DatabaseManager
     * executor.
     */
    public static void saveImageClipToDatabase(Context context, Uri uri, int groupId, String source) {
        if (context == null || uri == null) return;
        Context appContext = context.getApplicationContext();
        App.getDatabaseManager().execute(
                () -> saveImageClipNow(appContext, uri, groupId, source));
    }

    /**
     * Order: a low-space check, then the import, then a duplicate check by hash, then the size-cap
     * check, then the insert and signals. Any exception ends the save silently.
     */
    private static void saveImageClipNow(Context context, Uri uri, int groupId, String source) {
        try {
            // Low device space stops the save before any import. The toast shows whole megabytes
            // by integer division, for example 400,000,000 bytes shows as "381MB".
            if (isLowFreeSpace(context)) {
                File filesDir = context.getFilesDir();
                String freeSpace = String.valueOf(
                        new StatFs(filesDir.getAbsolutePath()).getAvailableBytes() / 1048576L) + "MB";
                MainActivity activity = instance;
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.runOnUiThread(() -> showLowStorageToast(activity, freeSpace));
                }
                return;
            }
            SavedImage image = App.getDatabaseManager().importImage(uri);
            // A null result or an empty file path means nothing was imported, and the save ends
            // quietly.
            if (image == null || TextUtils.isEmpty(image.filePath)) return;
            DatabaseManager databaseManager = App.getDatabaseManager();
            String hash = image.hash;
            // The lookup uses only the hash, so an identical image in any group blocks the save.
            // Unlike text, a duplicate image is not touched: its newly imported files are deleted
            // and the save ends.
            boolean duplicate = !TextUtils.isEmpty(hash) && databaseManager.clippingDao.existsImageHash(hash) > 0;
            if (duplicate) {
                try {
                    new File(image.filePath).delete();
                } catch (Exception ignored) {
                }
                new File(image.thumbPath).delete();
                return;
            }
            long limit = 52428800L;
            try {
                long imageStorageLimit = getImageStorageLimit();
                if (imageStorageLimit > 0L) {
                    limit = imageStorageLimit;
                }
            } catch (Throwable ignored) {
            }
            // A failed or null total counts as zero used bytes.
            long usedBytes;
            try {
                Long totalImageBytes = App.getDatabaseManager().clippingDao.getTotalImageBytes();
                usedBytes = totalImageBytes != null ? totalImageBytes : 0L;
            } catch (Throwable ignored) {
                usedBytes = 0L;
            }
            long size = Math.max(0L, image.byteSize);
            // For example, a free user with 48 MiB used and a new 3 MiB image reaches 51 MiB,
            // which is over 50 MiB, so the imported files are deleted and nothing is inserted.
            if (usedBytes + size > limit) {
                try {
                    new File(image.filePath).delete();
                } catch (Exception ignored) {
                }
                try {
                    new File(image.thumbPath).delete();
                } catch (Exception ignored) {
                }
                // Each hash triggers the over-limit notice once. The set is cleared once it holds
                // more than 256 hashes so it stays bounded, and hashes seen before a clear can
                // trigger the notice again. A null hash notifies every time.
                if (image.hash != null) {
                    Set<String> hashes = blockedImageHashes;
                    if (hashes.size() > 256) {
                        hashes.clear();
                    }
                    if (!hashes.add(image.hash)) {
                        return;
                    }
                }
                // For example, 52,428,800 / 1,048,576 = 50.
                long limitMb = limit / 1048576L;
                Activity activity = instance;
                // With a live activity, the user gets the toast and is sent to the upgrade screen.
                // Otherwise only a toast is posted to the main looper with the application
                // context.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.runOnUiThread(() -> showImageSpaceLimit(limitMb));
                } else {
                    new Handler(Looper.getMainLooper()).post(() -> showImageSpaceToast(context, limitMb));
                }
            } else {
                // Negative width and height are stored as 0, and the insert time is the current
                // wall-clock time.
                App.getDatabaseManager().insertImageClip(image.filePath, image.thumbPath, image.mime,
                        image.hash, Math.max(0, image.width), Math.max(0, image.height), size,
                        System.currentTimeMillis(), groupId);
                countSaveSource(source);
                noteManualSaveIfNoAutoSave(context);
                boolean playSound;
                try {
                    playSound = ((SharedPreferences) AppState.getInstance().store).getBoolean("sound_on_capture", false);
                } catch (Throwable ignored) {
                    playSound = false;
                }
                if (playSound) {
                    // The argument is true here and false in the text save.
                    ClipboardUtils.playBeep(true);
                }
                Activity activity = instance;
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.runOnUiThread(MainActivity::refreshVisibleClipList);
                }
                ClipboardWidgetProvider.updateWidget(context);
                NotificationHelper.updateVisibility(context);
                OverlayService.updateOverlay(context);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Search is collapsed first, so the empty query reaches the outgoing fragment rather than
     * carrying over. The title is set at once even though commit runs asynchronously.
     * FragmentManager's commit throws if state is already saved, and openPendingStartGroup checks
     * isStateSaved before it calls this.
     */
    private void replaceFragment(Fragment fragment, String title) {
        if (searchView != null && searchView.getVisibility() == android.view.View.VISIBLE) {
            collapseSearch();
        }

        boolean isClippingList = fragment instanceof ClippingsFragment;
        setSortMenuVisible(isClippingList);

        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
          .replace(R.id.fragment_container, fragment)
          .commit();
        setTitle(title);
    }

    /**
     * Invalidating the menu makes onCreateOptionsMenu rerun, which applies the flag to both the
     * sort item and the overlay item.
     */
    public void setSortMenuVisible(boolean showSortMenu) {
        this.showSortMenu = showSortMenu;
        invalidateOptionsMenu();
    }

    /**
     * The onboarding result code is ignored. The startup chain goes on to the notification
     * permission and consent.
     */
    void onNotificationResultDone(ActivityResult result) {
        requestNotificationThenConsent();
    }

    /**
     * The list and the drawer's groups reload only when settings returns RESULT_OK with
     * IMPORT_DONE set.
     */
    void onSettingsResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null && data.getBooleanExtra("IMPORT_DONE", false)) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment instanceof OnRefreshListener) {
                    ((OnRefreshListener) fragment).onRefresh();
                }
                refreshGroupListInDrawer();
            }
        }
    }

    /**
     * Reads the permission again instead of trusting the result code. When it is granted, the
     * overlay is enabled and its service started, and the switch is synced in either case.
     */
    void onOverlayPermissionResult(ActivityResult result) {
        // 권한 화면에서 돌아오면 실제 권한 상태를 다시 확인한다.
        if (canDrawOverlays()) {
            Analytics.logOnce("perm_overlay");
            AppState.getInstance().setOverlayEnabled(true);
            startForegroundService(new Intent(this, OverlayService.class));
        }
        syncOverlayToolbarSwitch();
    }

    private boolean canDrawOverlays() {
        return Settings.canDrawOverlays(this);
    }

    /**
     * Returns true when a ClippingsFragment is already shown. Otherwise it replaces the content
     * with the all-clips list (group -1), checks the matching drawer item, and returns false.
     */
    private boolean ensureClipboardFragmentVisible() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (f instanceof ClippingsFragment) {
            return true;
        }

        ClippingsFragment cf = new ClippingsFragment();
        cf.setGroupId(-1);
        replaceFragment(cf, getResources().getString(R.string.nav_clip_list));
        try {
            NavigationView nav = this.navigationView;
            if (nav != null) nav.setCheckedItem(R.id.nav_clipboard_list);
        } catch (Throwable ignored) {
        }
        return false;
    }

    // 처리한 외부 인텐트(ACTION_ADD_MEMO 등)는 다시 처리되지 않도록 액션과 값을 지운다.
    private void handleExternalIntent(Intent intent, boolean clearIntent) {
        // Only the two memo actions are handled. Blank text returns before the intent is cleared,
        // so such an intent keeps its action and extra.
        if (intent == null) return;
        String action = intent.getAction();
        if (!ACTION_ADD_MEMO.equals(action) && !ACTION_ADD_MEMO_V2.equals(action)) return;
        String content = intent.getStringExtra(EXTRA_VALUE);
        if (content == null) content = "";
        content = content.trim();
        if (content.isEmpty()) return;
        intent.setAction(null);
        intent.removeExtra(EXTRA_VALUE);

        ensureClipboardFragmentVisible();

        final String memo = content;
        // The 500 ms delay gives the fragment replaced above time to become current before
        // deliverAddMemo looks it up.
        new Handler(Looper.getMainLooper()).postDelayed(() -> deliverAddMemo(memo), 500);
    }

    /**
     * When the current fragment does not implement OnAddMemoListener, the memo is dropped.
     */
    private void deliverAddMemo(String content) {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (f instanceof OnAddMemoListener) {
            ((OnAddMemoListener) f).onAddMemo(content);
        }
    }

    private void handleOpenSearchIntent(Intent intent) {
        if (intent == null || !intent.getBooleanExtra(EXTRA_OPEN_SEARCH, false)) return;

        expandSearch();
        intent.removeExtra(EXTRA_OPEN_SEARCH);
    }

    // 드로어 맨 아래 항목이 내비게이션 바 아래로 가려지지 않도록 하단 패딩에 시스템 바 인셋을 더한다.
    private void applyDrawerInsets() {
        final android.view.View nav = findViewById(R.id.drawer_container);
        if (nav == null) return;
        // The original bottom padding is read once, so each inset pass adds to it instead of
        // stacking. For example, 16 px base padding with a 48 px navigation bar gives 64 px on
        // every pass.
        final int basePadBottom = nav.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(nav,
                (view, windowInsets) -> applyBottomInset(basePadBottom, view, windowInsets));
    }

    private static WindowInsetsCompat applyBottomInset(int basePadBottom, View view, WindowInsetsCompat windowInsets) {
        int bottom = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                view.getPaddingRight(), basePadBottom + bottom);
        return windowInsets;
    }

    /**
     * The order of the labels must match the indices in onSortOptionChosen, from 0 (date,
     * descending) to 5 (content, descending).
     */
    private void showSortDialog() {
        String[] sortOptions = {
                getString(R.string.sort_date_desc),
                getString(R.string.sort_date_asc),
                getString(R.string.sort_title_asc),
                getString(R.string.sort_title_desc),
                getString(R.string.sort_content_asc),
                getString(R.string.sort_content_desc)
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.dialog_list_item, sortOptions);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.RoundedDialog);
        builder.setTitle(R.string.action_sort_menu);
        builder.setAdapter(adapter, this::onSortOptionChosen);
        builder.setNegativeButton(R.string.action_close, (d, which) -> d.dismiss());
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(d -> onSortDialogShow(dialog, d));
        dialog.show();
    }

    /**
     * Any index outside 1 to 5 falls back to DATE_DESC. The result goes only to a fragment
     * implementing OnSortListener.
     */
    void onSortOptionChosen(android.content.DialogInterface dialog, int which) {
        SortOrder sortOrder;
        switch (which) {
            case 1:  sortOrder = SortOrder.DATE_ASC; break;
            case 2:  sortOrder = SortOrder.TITLE_ASC; break;
            case 3:  sortOrder = SortOrder.TITLE_DESC; break;
            case 4:  sortOrder = SortOrder.CONTENT_ASC; break;
            case 5:  sortOrder = SortOrder.CONTENT_DESC; break;
            case 0:
            default: sortOrder = SortOrder.DATE_DESC; break;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof OnSortListener) {
            ((OnSortListener) fragment).onSort(sortOrder);
        }
    }

    /**
     * Applies the rounded background once the dialog's window exists, which is why it runs in the
     * show listener.
     */
    void onSortDialogShow(AlertDialog dialog, android.content.DialogInterface d) {
        android.view.Window window = dialog.getWindow();
        if (window != null) window.setBackgroundDrawable(getDrawable(R.drawable.rounded_dialog_bg));
    }

    private void onSearchCloseClicked(android.view.View v) {
        collapseSearch();
    }

    /**
     * On Android 13 and later, when the permission was never asked for and is not granted (0 is
     * PERMISSION_GRANTED), this requests it with code 1002 and stops. onRequestPermissionsResult
     * then continues the chain. Otherwise it goes straight to the notification update and the
     * consent flow.
     */
    private void requestNotificationThenConsent() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU
                && !((SharedPreferences) AppState.getInstance().store).getBoolean(
                        "pref_notif_permission_asked", false)
                && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != 0) {
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.POST_NOTIFICATIONS"}, 1002);
            return;
        }
        startClipboardNotificationService();
        startConsentFlow();
    }

    private void startClipboardNotificationService() {
        NotificationHelper.updateVisibility(getApplicationContext());
    }

    /**
     * Starts consent collection. Success and failure both reach onConsentFlowDone through the
     * router that wraps this activity.
     */
    private void startConsentFlow() {
        ConsentManager consentManager = ConsentManager.getInstance(this);
        // The router only carries this activity; ConsentManager.initializeAds reports back
        // through onConsentFlowDone(router.activity, obtained).
        MainActivityResultRouter onConsentDone = new MainActivityResultRouter(this, 5);
        N5 params = new N5();
        com.google.android.gms.internal.consent_sdk.c1_2 consentInformation = consentManager.consentInfo;
        DispatchTask onSuccess = new DispatchTask(consentManager, this, onConsentDone, 5);
        ConsentFormCallback onFailure = new ConsentFormCallback(consentManager, onConsentDone, 9);
        synchronized (consentInformation.d) {
            consentInformation.g = true;
        }
        consentInformation.i = params;
        ((Queue) consentInformation.f.f.get()).add(System.currentTimeMillis());
        com.google.android.gms.internal.consent_sdk.b_2 requester = consentInformation.b;
        p3_2 request = new p3_2(requester, this, params, onSuccess, onFailure, 0);
        ((com.google.android.gms.internal.consent_sdk.G_2) requester.c).execute(request);
    }

    /**
     * First step of the startup chain. While onboarding is unfinished, its screen is launched and
     * the chain resumes in onNotificationResultDone.
     */
    private void startFirstLaunchFlow() {
        if (!OnboardingActivity.isOnboardingDone(this)) {
            onboardingLauncher.launch(new Intent(this, OnboardingActivity.class), null);
            return;
        }
        requestNotificationThenConsent();
    }

    /**
     * Static bridge used by the consent callbacks, which hold the activity rather than calling it
     * directly.
     */
    static void onConsentFlowDone(MainActivity activity, boolean loadAd) {
        activity.onConsentFlowDone(loadAd);
    }

    /**
     * The auto-save prompt is checked every time. An ad is loaded only when the flow allows it and
     * no ad view exists yet.
     */
    private void onConsentFlowDone(boolean loadAd) {
        maybeAskAutoSave();
        if (loadAd && adView == null) {
            loadAdView();
        }
    }

    // 온보딩을 마친 뒤 한 번만 자동 저장을 권한다. 이미 켜져 있으면 표시만 해 둔다.
    private void maybeAskAutoSave() {
        // The prompted flag is written before the intro is launched, so the intro appears at most
        // once even if the launch fails. Users who already have auto-save enabled are marked as
        // prompted without seeing it.
        AppState appState = AppState.getInstance();
        if (((SharedPreferences) appState.store).getBoolean(
                "pref_a11y_prompted", false)) return;
        if (!OnboardingActivity.isOnboardingDone(this)) return;
        boolean autoSave = appState.isA11yAutoSave();
        SharedPreferences prefs = (SharedPreferences) appState.store;
        if (autoSave
                && AutoSaveService.isServiceEnabled(this)) {
            prefs.edit()
                    .putBoolean("pref_a11y_prompted", true).apply();
            return;
        }
        if (isFinishing() || isDestroyed()) return;
        prefs.edit()
                .putBoolean("pref_a11y_prompted", true).apply();
        AutoSaveIntroActivity.launch(this, "first");
    }

    /**
     * Runs one second after resume and only while still resumed. The review time is read first so
     * the update check below can tell whether a review was shown in this pass.
     */
    private void checkPendingPromptsOnResume() {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) return;
        long lastShown = ReviewPrompter.getPrefs(this).getLong("last_shown_time", 0L);
        if (!isFinishing() && !isDestroyed()) {
            SharedPreferences reviewPrefs = getSharedPreferences("review_prefs", MODE_PRIVATE);
            // A pending-purchase review is cleared and acted on only with focus and finished
            // onboarding. Otherwise the flag stays set for a later resume.
            if (reviewPrefs.getBoolean("review_pending_purchase", false) && hasWindowFocus()
                    && OnboardingActivity.isOnboardingDone(this)) {
                reviewPrefs.edit().putBoolean("review_pending_purchase", false).apply();
                if (!ReviewPrompter.requested.get() && ReviewPrompter.isReviewDue(this)) {
                    ReviewPrompter.requestReview(this);
                }
            }
        }
        if (!isFinishing() && !isDestroyed()) {
            SharedPreferences reviewPrefs = getSharedPreferences("review_prefs", MODE_PRIVATE);
            if (reviewPrefs.getBoolean("review_pending_success", false) && hasWindowFocus()
                    && OnboardingActivity.isOnboardingDone(this)) {
                reviewPrefs.edit().putBoolean("review_pending_success", false).apply();
                if (ReviewPrompter.shouldPromptReview(this)) {
                    ReviewPrompter.requestReview(this);
                }
            }
        }
        // 리뷰 창이 이번에 뜨지 않았을 때만 업데이트를 확인한다.
        if (inAppUpdate != null && !isFinishing() && !resumedFromPanel && hasWindowFocus()
                && OnboardingActivity.isOnboardingDone(this)
                && ReviewPrompter.getPrefs(this).getLong("last_shown_time", 0L) == lastShown) {
            UpdateController controller = inAppUpdate;
            SharedPreferences updatePrefs = controller.activity.getSharedPreferences("in_app_update", Context.MODE_PRIVATE);
            long now = System.currentTimeMillis();
            long elapsed = now - updatePrefs.getLong("checked_at", 0L);
            AppUpdateManager appUpdateManager = controller.appUpdateManager;
            // 259,200,000 ms is three days. Within three days of the last recorded check, the
            // update info is fetched without touching checked_at. Otherwise the current time is
            // stored first. A missing checked_at reads as 0, so the first check always takes the
            // second branch.
            if (elapsed < 259200000L) {
                Task<AppUpdateInfo> task = appUpdateManager.getAppUpdateInfo();
                task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new UpdateListener(controller, 1));
                return;
            }
            updatePrefs.edit().putLong("checked_at", now).apply();
            Task<AppUpdateInfo> task = appUpdateManager.getAppUpdateInfo();
            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new UpdateListener(controller, 0));
        }
    }

    /**
     * Non-Pro users are sent to the upgrade screen. Users without Drive consent are sent to
     * settings. Everyone else gets a toast and a background sync.
     */
    private void onSyncNowClicked() {
        if (!AppState.getInstance().hasAccess()) {
            Analytics.logLimit("sync");
            StringUtils.startActivitySafely(this, new Intent(this, UpgradeProActivity.class));
            return;
        }
        if (!DriveAuth.getPrefs(this).getBoolean("consented", false)) {
            settingsLauncher.launch(new Intent(this, SettingsActivity.class), null);
            return;
        }
        Toast.makeText(this, R.string.sync_in_progress_toast, Toast.LENGTH_SHORT).show();
        new Thread(this::runSyncNow, "sync-now-menu").start();
    }

    /**
     * Runs on the "sync-now-menu" thread. The result is classified there, and the toast is posted
     * back to the main thread.
     */
    private void runSyncNow() {
        SyncOptions result = DriveSync.syncNow(this, true);
        SyncScheduling.classifyResult(this, result);
        new Handler(Looper.getMainLooper()).post(() -> showSyncResultToast(result));
    }

    /**
     * result.enabled selects the changed message, result.retry the unchanged one, and anything
     * else the failure message. Nothing is shown once the activity is finishing or destroyed.
     */
    public void showSyncResultToast(SyncOptions result) {
        if (isFinishing() || isDestroyed()) return;
        Toast.makeText(this,
                result.enabled ? R.string.sync_changed_toast
                        : result.retry ? R.string.sync_unchanged_toast : R.string.sync_failed_toast,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * The floating add button acts only when the current fragment implements OnAddClickListener.
     */
    private void onAddClicked(View view) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof OnAddClickListener) {
            ((OnAddClickListener) fragment).onAddClick();
        }
    }

    private void onProClicked(View view) {
        openProScreen();
    }

    /**
     * Pro users go to the management screen and everyone else to the upgrade screen. Both launches
     * go through StringUtils.startActivitySafely.
     */
    private void openProScreen() {
        if (AppState.getInstance().hasAccess()) {
            StringUtils.startActivitySafely(this, new Intent(this, ManageProActivity.class));
            return;
        }
        StringUtils.startActivitySafely(this, new Intent(this, UpgradeProActivity.class));
    }

    private void setupDrawerBack() {
        if (drawerLayout == null) return;
        // 기본 뒤로가기보다 먼저 드로어부터 닫도록 드로어 전용 콜백을 둔다.
        OnBackPressedCallback cb = new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() {
                drawerLayout.closeDrawers();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, cb);
        // 드로어가 열려 있을 때만 콜백을 켠다.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override public void onDrawerOpened(android.view.View v) { cb.setEnabled(true); }
            @Override public void onDrawerClosed(android.view.View v) { cb.setEnabled(false); }
        });
        // Posted so that the callback's first enabled state matches whether the drawer is actually
        // open once layout has run, for example a drawer restored open.
        drawerLayout.post(() -> updateBackCallbackEnabled(cb));
    }

    /**
     * The title, summary and button are looked up inside the Pro section. When the section is
     * missing, none of them are set and updateDrawerProSection returns early.
     */
    private void initDrawerProSection() {
        layoutDrawerPro = findViewById(R.id.layout_drawer_pro);
        if (layoutDrawerPro == null) return;

        tvDrawerProTitle = layoutDrawerPro.findViewById(R.id.tv_drawer_pro_title);
        tvDrawerProSummary = layoutDrawerPro.findViewById(R.id.tv_drawer_pro_summary);
        btnDrawerPro = layoutDrawerPro.findViewById(R.id.btn_drawer_pro);
        updateDrawerProSection(AppState.getInstance().hasAccess());

        // One handler serves both the whole section and its button, opening the Pro screen and
        // closing the drawer.
        View.OnClickListener onClick = this::onDrawerProClicked;
        layoutDrawerPro.setOnClickListener(onClick);
        if (btnDrawerPro != null) btnDrawerPro.setOnClickListener(onClick);
    }

    private void onDrawerProClicked(android.view.View view) {
        openProScreen();
        if (drawerLayout != null) drawerLayout.closeDrawers();
    }

    /**
     * Rebuilds the group submenu from scratch. Each item id is the group id cast to int, which is
     * why onNavItemSelected treats any id it does not recognize as a group id. Runs on the main
     * thread after loadGroupsIntoDrawer reads the list.
     */
    void populateGroupMenu(List<GroupItem> groups) {
        NavigationView nav = findViewById(R.id.navigation_view);
        if (nav == null) return;
        MenuItem gitem = nav.getMenu().findItem(R.id.nav_group_list);
        if (gitem == null || gitem.getSubMenu() == null) return;
        Menu smenu = gitem.getSubMenu();
        smenu.clear();
        for (GroupItem group : groups) {
            MenuItem mi = smenu.add(Menu.NONE, (int) group.getId(), Menu.NONE, group.getName());
            mi.setIcon(R.drawable.ic_menu_folder);
            mi.setCheckable(true);
        }
        openPendingStartGroup(nav, groups);
    }

    /**
     * The pending id is cleared before the checks, so it is used at most once. When a fragment is
     * already shown or state is saved, the pending group is dropped.
     */
    private void openPendingStartGroup(NavigationView nav, List<GroupItem> groups) {
        int gid = pendingStartGroupId;
        if (gid <= 0) return;
        pendingStartGroupId = 0;
        if (getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) != null
                || getSupportFragmentManager().isStateSaved()) return;
        for (GroupItem group : groups) {
            if ((int) group.getId() == gid) {
                nav.setCheckedItem(gid);
                ClippingsFragment cf = new ClippingsFragment();
                cf.setGroupId(gid);
                replaceFragment(cf, group.getName());
                return;
            }
        }
        // 저장된 그룹이 사라졌으면 기본 '전체 클립' 목록을 연다.
        nav.setCheckedItem(R.id.nav_clipboard_list);
        ClippingsFragment cf = new ClippingsFragment();
        cf.setGroupId(-1);
        replaceFragment(cf, getResources().getString(R.string.nav_clip_list));
    }

    /**
     * Reads the groups on the thread started by refreshGroupListInDrawer and hands the list to the
     * main thread.
     */
    private void loadGroupsIntoDrawer() {
        if (isFinishing() || isDestroyed()) return;
        final List<GroupItem> items = App.getDatabaseManager().groupDao.getAll();
        runOnUiThread(() -> populateGroupMenu(items));
    }

    public void refreshGroupListInDrawer() {
        new Thread(this::loadGroupsIntoDrawer).start();
    }

    /**
     * Pro users see only a benefit line, with the summary, button and launcher divider hidden.
     * Others see the pitch title, summary and button. Returns early until initDrawerProSection has
     * found its views.
     */
    private void updateDrawerProSection(boolean isPro) {
        if (layoutDrawerPro == null || tvDrawerProTitle == null || tvDrawerProSummary == null) return;
        final android.view.View launcherDivider = findViewById(R.id.divider_drawer_launchers);
        if (launcherDivider != null) launcherDivider.setVisibility(isPro ? android.view.View.GONE : android.view.View.VISIBLE);
        if (isPro) {
            tvDrawerProTitle.setText(R.string.pro_benefit_line1);
            tvDrawerProTitle.setTextColor(
                    resolveColorAttr(R.attr.colorOnSurface,
                            android.R.color.black));
            if (tvDrawerProSummary != null) {
                tvDrawerProSummary.setVisibility(android.view.View.GONE);
            }
            if (btnDrawerPro != null) {
                btnDrawerPro.setVisibility(android.view.View.GONE);
            }
        } else {
            tvDrawerProTitle.setText(R.string.drawer_pro_title);
            tvDrawerProTitle.setTextColor(
                    resolveColorAttr(R.attr.colorOnSurface,
                            android.R.color.black));
            if (tvDrawerProSummary != null) {
                tvDrawerProSummary.setText(R.string.drawer_pro_summary);
                tvDrawerProSummary.setVisibility(android.view.View.VISIBLE);
            }
            if (btnDrawerPro != null) {
                btnDrawerPro.setVisibility(android.view.View.VISIBLE);
            }
        }
    }

    /**
     * A color resource reference is loaded through getColor, a literal color is returned from
     * value.data, and an attribute that does not resolve falls back to the given color resource.
     */
    private int resolveColorAttr(int attr, int fallbackColorRes) {
        TypedValue value = new TypedValue();
        if (getTheme().resolveAttribute(attr, value, true)) {
            int resourceId = value.resourceId;
            if (resourceId != 0) {
                return getColor(resourceId);
            }
            return value.data;
        }
        return getColor(fallbackColorRes);
    }

    /**
     * Text and hint colors come from the theme, and each query change is forwarded to the current
     * fragment if it implements OnSearchListener. The back callback starts disabled. Because the
     * drawer callback is added later in onCreate, the dispatcher tries it first when both are
     * enabled.
     */
    private void setupSearchView() {
        searchView = findViewById(R.id.search_header);
        if (searchView == null) return;

        searchView.setQueryHint(getString(R.string.action_search));

        EditText searchEdit = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        if (searchEdit != null) {
            android.util.TypedValue tv = new android.util.TypedValue();
            getTheme().resolveAttribute(R.attr.colorOnSurface, tv, true);
            searchEdit.setTextColor(tv.data);
            tv = new android.util.TypedValue();
            getTheme().resolveAttribute(R.attr.colorOnSurfaceVariant, tv, true);
            searchEdit.setHintTextColor(tv.data);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String query) { return false; }
            @Override public boolean onQueryTextChange(String newText) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (fragment instanceof OnSearchListener) {
                    ((OnSearchListener) fragment).onSearchTextChanged(newText);
                }
                return true;
            }
        });

        // The AppCompat close button is preferred. SearchView's own close listener is used only
        // when that button cannot be found.
        android.view.View searchClose = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        if (searchClose != null) {
            searchClose.setOnClickListener(this::onSearchCloseClicked);
        } else {
            searchView.setOnCloseListener(() -> {
                collapseSearch();
                return true;
            });
        }

        searchBackCallback = new OnBackPressedCallback(false) {
            @Override
            public void handleOnBackPressed() {
                onSearchBackPressed();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, searchBackCallback);
    }

    /**
     * Enables the drawer back callback only while the start drawer is open.
     */
    public void updateBackCallbackEnabled(OnBackPressedCallback cb) {
        boolean w = drawerLayout.isDrawerOpen(GravityCompat.START);
        cb.setEnabled(w);
    }

    /**
     * Fixed items match on both id and title. Anything else is treated as a group. last_group_id
     * stores -1 for all clips, 0 for trash, or the group id, and group management is not stored. A
     * null title throws.
     */
    private boolean onNavItemSelected(MenuItem item) {
        int id = item.getItemId();
        CharSequence title = item.getTitle();
        Objects.requireNonNull(title);
        String menuTitle = title.toString();

        if (id == R.id.nav_clipboard_list && menuTitle.equals(getResources().getString(R.string.nav_clip_list))) {
            ClippingsFragment fragment = new ClippingsFragment();
            fragment.setGroupId(-1);
            replaceFragment(fragment, menuTitle);
            ((SharedPreferences) AppState.getInstance().store).edit()
                    .putInt("last_group_id", -1).apply();
        } else if (id == R.id.nav_trash && menuTitle.equals(getResources().getString(R.string.nav_trash))) {
            ClippingsFragment fragment = new ClippingsFragment();
            fragment.setGroupId(0);
            replaceFragment(fragment, menuTitle);
            ((SharedPreferences) AppState.getInstance().store).edit()
                    .putInt("last_group_id", 0).apply();
        } else if (id == R.id.nav_group_manage
                && menuTitle.equals(getResources().getString(NPFog.d(2113511335)))) {
            GroupListFragment fragment = new GroupListFragment();
            replaceFragment(fragment, menuTitle);
        } else {
            ClippingsFragment fragment = new ClippingsFragment();
            fragment.setGroupId(id);
            replaceFragment(fragment, menuTitle);
            ((SharedPreferences) AppState.getInstance().store).edit().putInt("last_group_id", id).apply();
        }
        DrawerLayout drawer = this.drawerLayout;
        if (drawer != null) drawer.closeDrawers();
        return true;
    }

    /**
     * The snackbar sits above the add button while that button is visible, so it does not cover
     * it.
     */
    private void showOverlayToggleFeedback(boolean enabled) {
        View view = findViewById(android.R.id.content);
        if (view == null) return;
        int messageRes = enabled ? R.string.overlay_toolbar_on : R.string.overlay_toolbar_off;
        CharSequence text = view.getResources().getText(messageRes);
        // Snackbar.make walks up from the content view. A CoordinatorLayout wins at once.
        // Otherwise the android.R.id.content frame is used, or failing that the outermost
        // FrameLayout seen. Throws if there is none.
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT);
        View anchor = findViewById(R.id.fab_add);
        if (anchor != null && anchor.getVisibility() == View.VISIBLE) {
            snackbar.setAnchorView(anchor);
        }
        snackbar.show();
    }

    /**
     * Turning the switch off stops the overlay service. Turning it on without permission puts the
     * switch back to the real state and opens the permission guide, whose result goes to
     * onOverlayPermissionResult.
     */
    private void onOverlayToolbarToggled(boolean enabled) {
        if (syncingOverlaySwitch) {
            return;
        }
        if (!enabled) {
            OverlayService.stop(this);
            showOverlayToggleFeedback(false);
            return;
        }
        if (!canDrawOverlays()) {
            syncOverlayToolbarSwitch();
            requestOverlayPermission();
            return;
        }
        AppState.getInstance().setOverlayEnabled(true);
        startForegroundService(new Intent(this, OverlayService.class));
        showOverlayToggleFeedback(true);
    }

    /**
     * Nothing is launched until onCreate has registered the launcher, and launch failures are
     * ignored.
     */
    private void requestOverlayPermission() {
        ActivityResultLauncher<Intent> launcher = this.overlayPermissionLauncher;
        if (launcher != null) {
            try {
                launcher.launch(new Intent(this, PermissionGuideActivity.class), null);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * The switch shows on only when the preference is on and the permission is granted. The
     * listener is removed while the value is set and then attached again, which also installs it
     * the first time after the menu is built.
     */
    private void syncOverlayToolbarSwitch() {
        if (swOverlayToolbar == null) {
            return;
        }
        boolean checked = AppState.getInstance().isOverlayEnabled() && canDrawOverlays();
        // 프로그램에서 바꾸는 동안 토글 콜백이 동작하지 않게 한다.
        syncingOverlaySwitch = true;
        try {
            swOverlayToolbar.setOnCheckedChangeListener(null);
            swOverlayToolbar.setChecked(checked);
            swOverlayToolbar.setOnCheckedChangeListener(
                    (button, isChecked) -> onOverlayToolbarToggled(isChecked));
        } finally {
            syncingOverlaySwitch = false;
        }
    }

    /**
     * Appends two spaces and puts a 16 dp icon over the last one. For example, at density 3.0 the
     * icon is 48 px square. Without the lock drawable, the text is returned unchanged.
     */
    private CharSequence withLockIcon(CharSequence text) {
        Drawable drawable = getDrawable(R.drawable.ic_lock);
        if (drawable == null) {
            return text;
        }
        Drawable icon = drawable.mutate();
        int size = Math.round(getResources().getDisplayMetrics().density * 16.0F);
        icon.setBounds(0, 0, size, size);
        SpannableStringBuilder builder = new SpannableStringBuilder(text).append("  ");
        builder.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_CENTER), builder.length() - 1, builder.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * Runs only when text auto-save is on. The current primary clip is saved to the all-clips
     * group (-1) on CLIP_EXEC under the "app" source. Android 10 and later let only a focused
     * foreground app read the clipboard, and this is reached from the focus callback.
     */
    private void captureClipboardOnActivation() {
        try {
            if (AppState.getInstance().isTextAutoSave()) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null && clipboard.hasPrimaryClip()) {
                    ClipData primaryClip = clipboard.getPrimaryClip();
                    if (primaryClip != null && primaryClip.getItemCount() != 0) {
                        Context appContext = getApplicationContext();
                        CLIP_EXEC.execute(() -> consumeClipData(appContext, primaryClip, -1, SAVE_SRC_APP));
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Records only the first finger down of each gesture, then passes the event on unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastTouchDownMs = SystemClock.uptimeMillis();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Calls less than 500 ms apart collapse into one. For example, focus at 1000 and again at 1300
     * is skipped, while 1600 is accepted. The capture is then delayed another 500 ms.
     */
    public void onAppActivated() {
        long now = System.currentTimeMillis();
        if (now - lastClipCaptureMs < CLIP_CAPTURE_MIN_INTERVAL_MS) {
            return;
        }
        lastClipCaptureMs = now;
        new Handler(Looper.getMainLooper()).postDelayed(this::captureClipboardOnActivation, 500L);
    }

    /**
     * Result launchers are registered here, before the activity starts. startFirstLaunchFlow runs
     * before the settings and overlay launchers exist and uses only onboardingLauncher. The first
     * fragment is chosen only when there is no saved state, because a recreated activity gets its
     * fragments back from the FragmentManager.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        entitleAuth.attach(this);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);
        applyDrawerInsets();
        instance = this;
        setSupportActionBar(toolbar = findViewById(R.id.toolbar));
        View badge = findViewById(R.id.pro_badge);
        proBadge = badge;
        if (badge != null) {
            badge.setOnClickListener(this::onProClicked);
            updateProBadge();
        }
        navigationView = findViewById(R.id.navigation_view);
        View drawerView = findViewById(R.id.drawer_layout);
        if (drawerView instanceof DrawerLayout) {
            drawerLayout = (DrawerLayout) drawerView;
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.addDrawerListener(toggle);
            toggle.syncState();
        } else {
            drawerLayout = null;
        }
        initDrawerProSection();
        findViewById(R.id.fab_add).setOnClickListener(this::onAddClicked);
        navigationView.setNavigationItemSelectedListener(this::onNavItemSelected);
        if (bundle == null) {
            int lastGroupId = ((SharedPreferences) AppState.getInstance().store).getInt("last_group_id", -1);
            // last_group_id 0 opens trash at once. A positive id waits for the group list.
            // Anything else opens the all-clips list.
            if (lastGroupId == 0) {
                navigationView.setCheckedItem(R.id.nav_trash);
                ClippingsFragment fragment = new ClippingsFragment();
                fragment.setGroupId(0);
                replaceFragment(fragment, getResources().getString(R.string.nav_trash));
            } else if (lastGroupId > 0) {
                // 그룹 목록을 읽은 뒤 openPendingStartGroup 에서 연다.
                pendingStartGroupId = lastGroupId;
            } else {
                navigationView.setCheckedItem(R.id.nav_clipboard_list);
                ClippingsFragment fragment = new ClippingsFragment();
                replaceFragment(fragment, getResources().getString(NPFog.d(2113511356)));
            }
        }
        refreshGroupListInDrawer();
        inAppUpdate = new UpdateController(this, updateLauncher);
        onboardingLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onNotificationResultDone);
        startFirstLaunchFlow();
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSettingsResult);
        overlayPermissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onOverlayPermissionResult);
        ReceiverRegistry.register(this, overlayClosedReceiver, new IntentFilter("com.obdezo.clipboard.OVERLAY_CLOSED"));
        IntentFilter filter = new IntentFilter("com.obdezo.clipboard.ACTION_PRO_UPGRADED");
        ReceiverRegistry.register(this, proReceiver, filter);
        setupSearchView();
        setupDrawerBack();
        // On a fresh launch this also handles a memo intent delivered at startup.
        handleExternalIntent(getIntent(), bundle == null);
        handleOpenSearchIntent(getIntent());
    }

    /**
     * menuSyncLocked records whether the lock was drawn, for onResume to compare against. The
     * overlay switch is found inside the item's action view and synced every time the menu is
     * rebuilt.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        MenuItem syncItem = menu.findItem(R.id.action_sync_now);
        menuSyncLocked = !AppState.getInstance().hasAccess();
        if (syncItem != null) {
            CharSequence syncTitle = getString(R.string.action_sync_now);
            syncItem.setTitle(menuSyncLocked ? withLockIcon(syncTitle) : syncTitle);
        }
        MenuItem sortItem = menu.findItem(R.id.action_sort);
        if (sortItem != null) {
            sortItem.setVisible(showSortMenu);
        }
        searchMenuItem = menu.findItem(R.id.action_search);
        setSearchMenuVisible(!isSearchExpanded());
        MenuItem overlayItem = menu.findItem(R.id.action_overlay_toolbar);
        if (overlayItem != null) {
            overlayItem.setVisible(showSortMenu);
        }
        SwitchMaterial overlaySwitch = null;
        View actionView;
        if (overlayItem != null) {
            actionView = overlayItem.getActionView();
        } else {
            actionView = null;
        }
        if (actionView != null) {
            overlaySwitch = actionView.findViewById(R.id.switch_overlay_toolbar);
        }
        swOverlayToolbar = overlaySwitch;
        if (actionView != null && overlaySwitch != null) {
            TooltipCompat.setTooltipText(overlaySwitch, getString(R.string.overlay_toolbar_desc));
        }
        syncOverlayToolbarSwitch();
        return true;
    }

    /**
     * Clears the auth references, unregisters the update listener, and clears instance only if it
     * still points here, so a newer activity stays reachable. Unregistering a receiver fails
     * quietly.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DriveAuthManager auth = this.entitleAuth;
        auth.activity = null;
        auth.authClient = null;
        auth.callback = null;
        auth.pickerLauncher = null;
        auth.authLauncher = null;
        UpdateController controller = this.inAppUpdate;
        if (controller != null) {
            try {
                controller.appUpdateManager.unregisterListener(controller.installStateListener);
            } catch (Exception ignored) {
            }
        }
        if (instance == this) {
            instance = null;
        }
        A2.b_2 banner = this.adView;
        if (banner != null) {
            banner.c();
        }
        try {
            unregisterReceiver(proReceiver);
        } catch (Throwable ignored) {
        }
        try {
            unregisterReceiver(overlayClosedReceiver);
        } catch (Throwable ignored) {
        }
    }

    /**
     * setIntent lets onResume read this intent's EXTRA_FROM_PANEL. The memo and search extras are
     * handled here as well.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleExternalIntent(intent, false);
        handleOpenSearchIntent(intent);
    }

    /**
     * Search, sort, sync, settings and help are handled here. Everything else goes to the
     * superclass, including the drawer toggle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            expandSearch();
            return true;
        }
        if (item.getItemId() == R.id.action_sort) {
            showSortDialog();
            return true;
        }
        if (item.getItemId() == R.id.action_sync_now) {
            onSyncNowClicked();
            return true;
        }
        if (item.getItemId() == R.id.action_settings) {
            settingsLauncher.launch(new Intent(this, SettingsActivity.class), null);
            return true;
        }
        if (item.getItemId() == R.id.action_help) {
            startActivity(new Intent(this, HelpActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes the pending review and update check, so it does not run while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        getWindow().getDecorView().removeCallbacks(purchaseReviewRunnable);
    }

    /**
     * The asked flag is stored only when results are present, since an interrupted request
     * delivers an empty array. Consent starts whether or not the permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1002) {
            if (grantResults.length > 0) {
                ((SharedPreferences) AppState.getInstance().store).edit()
                        .putBoolean("pref_notif_permission_asked", true).apply();
            }
            if (grantResults.length > 0 && grantResults[0] == 0) {
                startClipboardNotificationService();
            }
            startConsentFlow();
        }
    }

    /**
     * An IllegalArgumentException from restoring view state is ignored, so the saved toolbar title
     * is still applied.
     */
    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        try {
            super.onRestoreInstanceState(bundle);
        } catch (IllegalArgumentException ignored) {
        }
        CharSequence title = bundle.getCharSequence(STATE_TOOLBAR_TITLE);
        if (title != null) {
            setTitle(title);
        }
    }

    /**
     * Steps: refresh purchases, show the entitlement-loss notice once, run the entitlement prompt
     * check, add or remove ads, redraw the Pro UI, sync on open, and post the delayed prompt
     * check. Last comes the panel-return interstitial.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((App) getApplication()).getBillingManager().queryPurchases(true);
        try {
            AppState appState = AppState.getInstance();
            if (((SharedPreferences) appState.store).getBoolean("pref_entitle_loss_notice", false)) {
                appState.setEntitleLossNotice(false);
                if (!appState.hasAccess()) {
                    Toast.makeText(this, R.string.entitlement_lost_notice, Toast.LENGTH_LONG).show();
                }
            }
        } catch (RuntimeException ignored) {
        }
        // Shows the entitlement prompt when one is pending.
        new DispatchRunnable(this, 3, entitleAuth).run();
        boolean isPro = AppState.getInstance().hasAccess();
        if (isPro) {
            removeAdView();
        } else if (adView == null && ConsentManager.getInstance(this).canRequestAds) {
            loadAdView();
        }
        updateDrawerProSection(isPro);
        updateProBadge();
        // 메뉴를 만든 뒤 Pro 상태가 바뀌었으면 잠금 아이콘을 다시 그린다.
        if (menuSyncLocked == isPro) {
            invalidateOptionsMenu();
        }
        SyncScheduling.syncOnOpen(this);
        getWindow().getDecorView().removeCallbacks(purchaseReviewRunnable);
        getWindow().getDecorView().postDelayed(purchaseReviewRunnable, 1000L);
        Intent intent = getIntent();
        resumedFromPanel = intent != null && intent.getBooleanExtra(EXTRA_FROM_PANEL, false);
        if (intent != null && intent.getBooleanExtra(EXTRA_FROM_PANEL, false)) {
            intent.removeExtra(EXTRA_FROM_PANEL);
            ConsentManager consentManager = ConsentManager.getInstance(this);
            String unitId = getString(NPFog.d(2113511074));
            // Requires a configured unit id, no interstitial already pending, a non-Pro user, ad
            // consent, and ClipboardUtils.isOutsideRussia returning true.
            if (!TextUtils.isEmpty(unitId) && !ClipboardUtils.interstitialPending && !isProUser()
                    && consentManager.canRequestAds && ClipboardUtils.isOutsideRussia(this)) {
                SharedPreferences prefs = getSharedPreferences("panel_return_interstitial", Context.MODE_PRIVATE);
                // 하루 한 번, 첫 사용 후 3일이 지난 경우에만.
                if (!new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())
                        .equals(prefs.getString("shown_date", ""))
                        && System.currentTimeMillis() - ClipboardUtils.getFirstInstallTime(this) >= 259200000L
                        && ClipboardUtils.getFirstInstallTime(this) > 0L) {
                    // The pending flag blocks a second request, and it is reset after 10 seconds
                    // whether or not the ad loaded.
                    ClipboardUtils.interstitialPending = true;
                    long requestedAt = SystemClock.uptimeMillis();
                    Handler handler = new Handler(Looper.getMainLooper());
                    consentManager.runWhenReady(new AdLoadTask(unitId, handler, requestedAt, this,
                            new ActivityFlagSupplier(), new MainActivityBooleanSupplier(this), prefs));
                    handler.postDelayed(() -> ClipboardUtils.interstitialPending = false, 10000L);
                }
            }
        }
    }

    /**
     * The toolbar title is stored so that onRestoreInstanceState can put back the label of the
     * restored screen.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        Toolbar currentToolbar = this.toolbar;
        if (currentToolbar != null) {
            bundle.putCharSequence(STATE_TOOLBAR_TITLE, currentToolbar.getTitle());
        }
    }

    /**
     * Starts the overlay if it is enabled, syncs the switch, and adds one to open_count on every
     * start, including returns from other screens.
     */
    @Override
    public void onStart() {
        super.onStart();
        OverlayService.startIfEnabled(getApplicationContext());
        syncOverlayToolbarSwitch();
        SharedPreferences preferences = ReviewPrompter.getPrefs(this);
        preferences.edit().putInt("open_count", preferences.getInt("open_count", 0) + 1).apply();
    }

    /**
     * When an update is ready and the stop is not caused by a configuration change, a TaskRunnable
     * for the controller is posted 1.5 seconds later.
     */
    @Override
    public void onStop() {
        super.onStop();
        UpdateController controller = this.inAppUpdate;
        if (controller != null && controller.installReady && !controller.activity.isChangingConfigurations()) {
            new Handler(Looper.getMainLooper()).postDelayed(new app.clipboard.TaskRunnable(0, controller), 1500L);
        }
    }

    /**
     * Only gaining focus matters here, and it starts the throttled clipboard capture.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            onAppActivated();
        }
    }

    /**
     * Implemented by the current fragment to filter its list. collapseSearch sends an empty
     * string.
     */
    public interface OnSearchListener {
        void onSearchTextChanged(String query);
    }

    /**
     * Implemented by the current fragment to handle the floating add button.
     */
    public interface OnAddClickListener {
        void onAddClick();
    }

    /**
     * Implemented by the current fragment to receive memo text from external intents, delivered
     * after a 500 ms delay.
     */
    public interface OnAddMemoListener {
        void onAddMemo(String content);
    }

    /**
     * Implemented by the current fragment to reload after saves or imports.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Implemented by the current fragment to apply the order chosen in the sort dialog.
     */
    public interface OnSortListener {
        void onSort(SortOrder sortOrder);
    }
}
