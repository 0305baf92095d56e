package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import app.drive.DriveAuth;
import app.settings.AppState;

import com.obdezo.clipboard.App;
import com.obdezo.clipboard.MainActivity;
import com.obdezo.clipboard.TestSupport;
import com.obdezo.clipboard.TwoDevices;
import com.obdezo.clipboard.database.ClippingItem;
import com.obdezo.clipboard.database.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.DriveServer;

/**
 * Drive sync between two devices through the Drive stand-in. Both devices are this one app: a
 * switch parks one device's database and sync/identity preferences and brings back the other's.
 * Sign-in (Play services) can't run here, so each run starts signed in, with a token in DriveAuth's
 * cache the way the sign-in leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveSyncTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TwoDevices devices = new TwoDevices(context);
    private DriveServer server;

    @Before
    public void signIn() throws Exception {
        server = DriveServer.start();
        System.setProperty("drive.base.url", server.baseUrl());
        server.acceptToken("token-1");
        giveToken("token-1");
        DriveAuth.getPrefs(context).edit().putBoolean("signed_in", true).putBoolean("consented", true)
                .putBoolean("pro_share", true).commit();
        // The user bought pro: the prefs ProManager writes after a purchase.
        ((SharedPreferences) AppState.getInstance().store).edit().putBoolean("pref_pro_active", true)
                .putLong("pref_pro_expiry", 0L).commit();
    }

    @After
    public void tearDown() throws Exception {
        ((SharedPreferences) AppState.getInstance().store).edit().remove("pref_pro_active").remove("pref_pro_expiry").commit();
        DriveAuth.cachedToken = null;
        DriveAuth.tokenTimeMillis = 0L;
        System.clearProperty("drive.base.url");
        server.close();
        TestSupport.closeDatabase();
    }

    private static void giveToken(String token) {
        DriveAuth.cachedToken = token;
        DriveAuth.tokenTimeMillis = System.currentTimeMillis();
    }

    @Test
    public void clipAddedOnOneDeviceAppearsOnTheOtherAndDeletionFollows() throws Exception {
        saveClip("copied on A");
        assertTrue(sync().enabled);

        devices.switchTo("B");
        assertTrue(sync().enabled);
        ClippingItem onB = liveClip("copied on A");
        assertNotNull(onB);

        db().executor.submit(() -> db().delete(Collections.singletonList(onB))).get();
        assertTrue(sync().enabled);

        devices.switchTo("A");
        assertNotNull(liveClip("copied on A"));
        assertTrue(sync().enabled);
        assertNull(liveClip("copied on A"));
    }

    @Test
    public void rejectedTokenIsDroppedAndTheSyncRetriedOnce() throws Exception {
        giveToken("stale-token");

        SyncOptions result = sync();

        // The first request is turned away; the retry asks for a fresh token, which only Play
        // services could give, so the cycle fails instead of retrying again with the stale one.
        assertFalse(result.enabled);
        assertFalse(result.retry);
        assertEquals(1, server.rejectedCount());
        assertNull(DriveAuth.cachedToken);
        assertFalse(DriveSync.syncRunning.get());
        assertTrue(DriveAuth.loadAuthState(context).signedIn);
    }

    // ---- helpers ----

    /** One sync cycle off the main thread, as the sync worker runs it. */
    private SyncOptions sync() throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(() -> DriveSync.syncNow(context, true)).get();
        } finally {
            worker.shutdown();
        }
    }

    private static DatabaseManager db() {
        return App.getDatabaseManager();
    }

    /** The app's own save path, as a copy reaches it; waits for the database executor. */
    private static void saveClip(String text) throws Exception {
        MainActivity.saveTextClipToDatabase(RuntimeEnvironment.getApplication(), text, -1);
        db().executor.submit(() -> { }).get();
    }

    private static ClippingItem liveClip(String content) throws Exception {
        return db().executor.submit(() -> {
            for (ClippingItem item : db().clippingDao.getAll()) {
                if (content.equals(item.getContent()) && !item.isDeleted()) return item;
            }
            return null;
        }).get();
    }
}
