/*
 * Checks the paid-feature gates. For a free user, each of these opens UpgradeProActivity: sync now
 * in the main menu, four rows in settings, and saving an image that pushes the image store past 50
 * MB. A paid user instead reaches settings, saves the image without interruption and gets the
 * add-group dialog. Static helpers start the main screen with its first-start launches drained,
 * fill the image store to just under the limit, save a small PNG and open the group screen.
 * Singletons are reset before and after each test so pro state does not leak.
 */
package com.obdezo.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.obdezo.clipboard.database.DatabaseManager;
import com.obdezo.clipboard.database.GroupItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

/** Each pro gate sends a free user to the upgrade (or unlock) screen, and lets a paid user through. */
@RunWith(RobolectricTestRunner.class)
public class ProGateTest {
    @Before
    public void setUp() throws Exception {
        ProTestSupport.freshSingletons();
    }

    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
        ProTestSupport.clearSingletons();
    }

    static String nextStarted(Activity activity) {
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // Returns the class name of the next activity started, or null when none was. Each call
        // consumes one entry from the shadow's record.
        return next == null ? null : next.getComponent().getClassName();
    }

    static MainActivity startMain() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.settle();
        // Drops what the first start opened (onboarding).
        while (Shadows.shadowOf(activity).getNextStartedActivity() != null) { }
        return activity;
    }

    @Test
    public void syncNowInTheMenuOpensTheUpgradeScreenForAFreeUser() throws Exception {
        MainActivity activity = startMain();

        Shadows.shadowOf(activity).clickMenuItem(R.id.action_sync_now);

        assertEquals(UpgradeProActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void theDriveAndSyncRowsInSettingsOpenTheUpgradeScreenForAFreeUser() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Empties whatever the settings screen started on creation, so the loop sees only launches
        // caused by the clicks.
        while (Shadows.shadowOf(settings).getNextStartedActivity() != null) { }

        int[] rows = {R.id.row_drive_sync, R.id.row_drive_backup, R.id.row_sync_now, R.id.row_sync_interval};
        // Rows are clicked in turn. nextStarted consumes one entry per click, so a row that opened
        // nothing would show up as null.
        for (int row : rows) {
            settings.findViewById(row).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(UpgradeProActivity.class.getName(), nextStarted(settings));
        }
    }

    /** Writes a small PNG and has MainActivity save it, as a shared or pasted image is saved. */
    static void saveImage(MainActivity activity) throws Exception {
        File png = new File(activity.getCacheDir(), "shared.png");
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity.saveImageClipToDatabase(activity, Uri.fromFile(png), -1, "app");
        // Settling lets the save and any launch it triggers finish before the test counts rows or
        // reads the next started activity.
        MainActivityTest.settle();
    }

    /** 50 MB less a few bytes of images already stored, and room enough on the device. */
    static void nearlyFullImageStore(MainActivity activity) throws Exception {
        // Gives the files directory 1,000,000 blocks with 900,000 free and available, so free
        // device space is not what trips the gate.
        ShadowStatFs.registerStats(activity.getFilesDir(), 1_000_000, 900_000, 900_000);
        DatabaseManager db = App.getDatabaseManager();
        // 50 × 1024 × 1024 − 16 = 52,428,784 bytes, so any PNG saved next, being larger than 16
        // bytes, pushes the total over 50 MB.
        db.executor.submit(() -> db.insertImageClip("/stored/big.png", "/stored/big.png", "image/png",
                "0123", 10, 10, 50L * 1024 * 1024 - 16, 1000L, -1)).get();
    }

    static int imageCount() throws Exception {
        DatabaseManager db = App.getDatabaseManager();
        return db.executor.submit(() -> db.getRecentClips(100).size()).get();
    }

    @Test
    public void anImageOverFiftyMegabytesOpensTheUpgradeScreenForAFreeUser() throws Exception {
        MainActivity activity = startMain();
        nearlyFullImageStore(activity);

        saveImage(activity);

        // Only the pre-inserted row is present: for a free user the over-limit image is not
        // stored, and the upgrade screen opens instead.
        assertEquals(1, imageCount());
        assertEquals(UpgradeProActivity.class.getName(), nextStarted(activity));
    }

    static void openGroups(MainActivity activity) throws Exception {
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        nav.getMenu().performIdentifierAction(R.id.nav_group_manage, 0);
        MainActivityTest.settle();
    }

    static void addGroups(int n) throws Exception {
        DatabaseManager db = App.getDatabaseManager();
        // Inserts n groups straight through the DAO on the database executor and waits, so they
        // exist before any screen reads them.
        db.executor.submit(() -> {
            for (int i = 0; i < n; i++) db.groupDao.insert(new GroupItem("group " + i));
        }).get();
    }

    /** Clicks the add button and waits for GroupFragmentTask's thread to post its answer. */
    static void clickAdd(MainActivity activity) throws Exception {
        activity.findViewById(R.id.fab_add).performClick();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aPaidUserPassesTheGates() throws Exception {
        // Paid state and one group are written before MainActivity starts, so the gates see them
        // from the first check.
        ProTestSupport.makePaid();
        addGroups(1);
        MainActivity activity = startMain();

        // Sync now: with pro but no Drive consent, settings open instead of the upgrade screen.
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_sync_now);
        assertEquals(SettingsActivity.class.getName(), nextStarted(activity));

        nearlyFullImageStore(activity);
        saveImage(activity);
        // Two rows, the pre-inserted one and the new image, and no screen opens.
        assertEquals(2, imageCount());
        assertNull(nextStarted(activity));

        // The add-group dialog opens at once. It is not shown here: its background is an NPFog
        // drawable (type byte 0xef), which Robolectric cannot name when it loads it.
        openGroups(activity);
        activity.findViewById(R.id.fab_add).performClick();
        // Committing pending transactions right away makes the dialog fragment findable by its tag
        // without showing its view.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Add Group"));
        assertNull(nextStarted(activity));
    }
}
