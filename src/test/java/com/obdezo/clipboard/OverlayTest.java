/*
 * Exercises the floating clip panel. The MainActivity toolbar switch starts OverlayService, whose
 * OverlayPanel lists recent clips, copies a tapped row, shows image thumbnails and saves the
 * clipboard from its capture button. Further tests cover the periodic watchdog job in WorkManager,
 * the permission guide shown when the app may not draw overlays, and the free limit of 16 clips
 * with its upsell bar. setUp and tearDown reset process-wide singletons and stop the service, so
 * no test inherits another's pro state, work or panel.
 */
package com.obdezo.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;

import android.view.View;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.obdezo.clipboard.database.ClippingItem;
import com.obdezo.clipboard.database.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import app.settings.AppState;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    /**
     * Set only by startService. tearDown reads null as "no service was built in this test" and
     * skips stopping it.
     */
    private ServiceController<OverlayService> serviceController;

    @Before
    public void setUp() throws Exception {
        ProTestSupport.freshSingletons();
    }

    @After
    public void tearDown() throws Exception {
        if (serviceController != null) {
            // Turned off as the panel's close button does, so the watchdog cannot bring it back.
            OverlayService.stop(RuntimeEnvironment.getApplication());
            // Destroying after the stop, then idling the main looper, lets any work posted during
            // teardown run before the database is closed.
            serviceController.destroy();
            ShadowLooper.idleMainLooper();
        }
        TestSupport.closeDatabase();
        ProTestSupport.clearSingletons();
    }

    /** Lets the panel's executor and the database executor finish, then runs the main looper. */
    static void settlePanel() throws Exception {
        // Each round blocks on an empty task submitted to the panel's executor, then settles the
        // database executor and the main looper. Three rounds leave room for work that hops from
        // one to the next, for example a panel task, then a database query, then a main-thread
        // list update.
        for (int i = 0; i < 3; i++) {
            OverlayPanel.EXECUTOR.submit(() -> { }).get();
            MainActivityTest.settle();
        }
    }

    /** Turns the toolbar switch on in MainActivity; returns the activity. */
    static MainActivity toggleOverlayOn() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.settle();
        SwitchMaterial overlaySwitch = activity.findViewById(R.id.switch_overlay_toolbar);
        assertNotNull(overlaySwitch);
        // setChecked fires the switch's listener. With the permission it starts OverlayService;
        // without it, it opens the permission guide. The tests read either launch from the
        // activity's shadow.
        overlaySwitch.setChecked(true);
        return activity;
    }

    /**
     * Builds the service from the very intent the switch started, so its extras reach
     * onStartCommand as they would in the app. The panel is fetched only after settling, so its
     * first clip load has finished.
     */
    OverlayPanel startService(MainActivity activity) throws Exception {
        Intent started = Shadows.shadowOf(activity).getNextStartedService();
        assertNotNull(started);
        assertEquals(OverlayService.class.getName(), started.getComponent().getClassName());
        serviceController = Robolectric.buildService(OverlayService.class, started).create().startCommand(0, 1);
        settlePanel();
        return OverlayService.getOverlayView(serviceController.get());
    }

    @Test
    public void toolbarSwitchStartsTheServiceWhichShowsThePanelWithTheRecentClips() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ProTestSupport.makePaid();
        // Seventeen clips with timestamps 1001 to 1017: the newest, clip 17, must come first, and
        // the count is one more than the free limit.
        for (int i = 1; i <= 17; i++) MainActivityTest.addClip("clip " + i, 1000L + i);

        OverlayPanel panel = startService(toggleOverlayOn());

        assertTrue(panel.isAttached());
        // Pro lifts the free limit of 16 clips.
        assertEquals(17, panel.clipAdapter.getItemCount());
        assertEquals("clip 17", panel.clipAdapter.items.get(0).getContent());
        // selectionBar serves as the upsell bar, and a paid user must not see it.
        assertEquals(View.GONE, panel.selectionBar.getVisibility());
    }

    @Test
    public void attachingThePanelEnqueuesTheWatchdogAndSwitchingOffCancelsIt() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ProTestSupport.makePaid();
        WorkManager workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        // The unique work name must be empty before the switch, which proves the attach below is
        // what enqueues it.
        assertTrue(workManager.getWorkInfosForUniqueWork("clipboard_plus_overlay_watchdog").get().isEmpty());

        MainActivity activity = toggleOverlayOn();
        startService(activity);

        List<WorkInfo> watchdog = workManager.getWorkInfosForUniqueWork("clipboard_plus_overlay_watchdog").get();
        assertEquals(1, watchdog.size());
        assertTrue(watchdog.get(0).getTags().contains(OverlayRecovery.Watchdog.class.getName()));
        // 15 × 60,000 ms = 900,000 ms, the repeat interval of the periodic watchdog.
        assertEquals(15L * 60_000L, watchdog.get(0).getPeriodicityInfo().getRepeatIntervalMillis());

        // Switching the overlay off cancels it.
        ((SwitchMaterial) activity.findViewById(R.id.switch_overlay_toolbar)).setChecked(false);
        watchdog = workManager.getWorkInfosForUniqueWork("clipboard_plus_overlay_watchdog").get();
        // A cancelled job keeps its WorkInfo entry under the same name, now in state CANCELLED, so
        // index 0 is still valid.
        assertEquals(WorkInfo.State.CANCELLED, watchdog.get(0).getState());
        assertFalse(AppState.getInstance().isOverlayEnabled());
    }

    @Test
    public void tappingAPanelRowCopiesThatClip() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ProTestSupport.makePaid();
        MainActivityTest.addClip("older clip", 1000L);
        MainActivityTest.addClip("newer clip", 2000L);
        OverlayPanel panel = startService(toggleOverlayOn());

        // Rows run newest first: position 0 holds newer clip (2000) and position 1 holds older
        // clip (1000). Tapping position 1 must therefore put older clip on the clipboard.
        ClippingViewHolder row = (ClippingViewHolder) panel.clipList.findViewHolderForAdapterPosition(1);
        row.rowClickArea.performClick();
        settlePanel();

        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("older clip", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aPanelRowShowsItsImageClipDecoded() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ProTestSupport.makePaid();
        // The PNG is written into the app's images directory, so the stored path points at a real
        // 4 by 3 pixel file that can be decoded.
        File dir = DatabaseManager.getImagesDir(RuntimeEnvironment.getApplication());
        dir.mkdirs();
        File png = new File(dir, "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DatabaseManager db = App.getDatabaseManager();
        // The insert runs on the database executor and is awaited, so the clip exists before the
        // service loads its list. Width 4, height 3 and the file's byte length are stored with it.
        db.executor.submit(() -> db.insertImageClip(png.getAbsolutePath(), null, "image/png", "h1", 4, 3,
                png.length(), 1000L, -1)).get();
        OverlayPanel panel = startService(toggleOverlayOn());
        // The adapter decodes thumbnails on its own executor. An empty task awaited there, then
        // settlePanel, lets the decoded bitmap reach the row.
        panel.clipAdapter.executor.submit(() -> { }).get();
        settlePanel();

        ClippingViewHolder row = (ClippingViewHolder) panel.clipList.findViewHolderForAdapterPosition(0);
        // A width of 4 shows the row's drawable is the decoded 4 by 3 PNG.
        assertEquals(4, ((BitmapDrawable) row.thumbnailView.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void theCaptureButtonSavesTheClipboardAsAClipOnce() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ProTestSupport.makePaid();
        MainActivity activity = toggleOverlayOn();
        // Copied before the service listens to the clipboard, so only the button saves it.
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("label", "copied elsewhere"));
        // The service is built only after the copy, so its listener never sees this clip.
        OverlayPanel panel = startService(activity);

        capture(panel);
        assertEquals(1, clipCount());
        assertEquals("copied elsewhere", recentClips().get(0).getContent());

        // Copied while the service listens: the listener saves it, and the button finds it saved.
        clipboard.setPrimaryClip(ClipData.newPlainText("label", "copied while listening"));
        // Polls up to 50 times at 20 ms, about one second, for the listener's save, which happens
        // off the test thread. The loop stops early once a second clip exists.
        for (int i = 0; i < 50 && clipCount() < 2; i++) Thread.sleep(20);
        capture(panel);
        // Still two clips: capturing a clipboard that is already saved adds no duplicate row.
        assertEquals(2, clipCount());
        assertEquals("copied while listening", recentClips().get(0).getContent());
    }

    static void capture(OverlayPanel panel) throws Exception {
        // The capture action is bound to the field named deleteButton. The one-second idle runs
        // any delayed work the click posts before settling.
        panel.deleteButton.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settlePanel();
    }

    static List<ClippingItem> recentClips() throws Exception {
        // The query runs on the database executor while the test thread blocks on its result. At
        // most 10 clips come back, newest first, as the assertions on index 0 rely on.
        return App.getDatabaseManager().executor.submit(() -> App.getDatabaseManager().getRecentClips(10)).get();
    }

    static int clipCount() throws Exception {
        return recentClips().size();
    }

    @Test
    public void withoutThePermissionTheSwitchOpensThePermissionGuideWhoseGrantStartsTheService() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        ProTestSupport.makePaid();

        MainActivity activity = toggleOverlayOn();

        // Without the permission the switch launches the guide instead of the service and is left
        // unchecked.
        Intent guideIntent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionGuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        assertNull(Shadows.shadowOf(activity).getNextStartedService());
        assertFalse(((SwitchMaterial) activity.findViewById(R.id.switch_overlay_toolbar)).isChecked());

        // The guide opens the system screen for this package; back with the permission it
        // reports RESULT_OK, and MainActivity then starts the service.
        ActivityController<PermissionGuideActivity> guide =
                Robolectric.buildActivity(PermissionGuideActivity.class, guideIntent).setup();
        guide.get().findViewById(R.id.permission_guide_grant).performClick();
        Intent system = Shadows.shadowOf(guide.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, system.getAction());
        assertEquals("package:" + activity.getPackageName(), system.getDataString());
        ShadowSettings.setCanDrawOverlays(true);
        // Pausing and resuming stands in for coming back from the system screen. On resume the
        // guide sees the permission and finishes with RESULT_OK.
        guide.pause().resume();
        assertTrue(guide.get().isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(guide.get()).getResultCode());

        // The result is delivered by hand for the same guide intent, as the framework would on
        // return.
        Shadows.shadowOf(activity).receiveResult(guideIntent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        Intent started = Shadows.shadowOf(activity).getNextStartedService();
        assertEquals(OverlayService.class.getName(), started.getComponent().getClassName());
        assertTrue(AppState.getInstance().isOverlayEnabled());
    }

    @Test
    public void aFreeUserGetsSixteenClipsAndTheUpsellToTheUnlockScreenUnlessAPassIsActive() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // Twenty clips with timestamps 1000 to 1019, of which a free user sees only 16.
        for (int i = 0; i < 20; i++) MainActivityTest.addClip("clip " + i, 1000L + i);
        OverlayPanel panel = startService(toggleOverlayOn());

        assertEquals(16, panel.clipAdapter.getItemCount());
        assertEquals(View.VISIBLE, panel.selectionBar.getVisibility());
        // The upsell bar is the overlay's gate: it opens the unlock screen for the overlay pass.
        panel.selectionBar.performClick();
        // The unlock screen is started from the application context, so it is read from the
        // application's shadow rather than the activity's.
        Intent unlock = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), unlock.getComponent().getClassName());
        assertEquals("overlay", unlock.getStringExtra("src"));

        // A free pass (what UnlockActivity.grantFreePass writes) lifts the limit at the next load.
        ProTestSupport.prefs().edit().putLong("pref_overlay_expiry", System.currentTimeMillis() + 3_600_000L).commit();
        // Expiry one hour (3,600,000 ms) ahead. loadClips followed by settlePanel reloads the
        // list, so all 20 clips appear and the bar hides.
        panel.loadClips();
        settlePanel();
        assertEquals(20, panel.clipAdapter.getItemCount());
        assertEquals(View.GONE, panel.selectionBar.getVisibility());
    }
}
