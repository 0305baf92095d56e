/*
 * Backs up a clip from one simulated device to Drive and restores it into a second device, then
 * checks that the clip is back. Each test starts a local DriveServer that accepts token-1, puts
 * its base URL in a system property and marks pro as active. tearDown removes the preferences the
 * backup writes, the DriveAuth token cache and the property, and closes the server and the
 * database. Uploads and listings finish on other threads, so each step is clicked on the settings
 * screen and then awaited with waitFor.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import app.drive.DriveAuth;
import app.settings.AppState;

import com.obdezo.clipboard.App;
import com.obdezo.clipboard.MainActivity;
import com.obdezo.clipboard.R;
import com.obdezo.clipboard.SettingsActivity;
import com.obdezo.clipboard.ShadowHighTypeAssetManager;
import com.obdezo.clipboard.TestSupport;
import com.obdezo.clipboard.TwoDevices;
import com.obdezo.clipboard.database.ClippingItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import standin.DriveServer;

/**
 * Drive backup and restore from the settings screen through the Drive stand-in. Sign-in (Play
 * services) can't run here: each screen gets its token the way a finished sign-in hands it over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHighTypeAssetManager.class)
public class DriveBackupTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private DriveServer server;

    @Before
    public void setUp() throws Exception {
        server = DriveServer.start();
        System.setProperty("drive.base.url", server.baseUrl());
        // signedInSettings stores this same token, so the server accepts the screen's requests.
        server.acceptToken("token-1");
        // The user bought pro: the prefs ProManager writes after a purchase.
        settings().edit().putBoolean("pref_pro_active", true).putLong("pref_pro_expiry", 0L).commit();
    }

    @After
    public void tearDown() throws Exception {
        // The folder id and the last-backup markers are removed as well, so a later test starts
        // with no known backup folder.
        settings().edit().remove("pref_pro_active").remove("pref_pro_expiry").remove("pref_drive_folder_id")
                .remove("pref_drive_last_backup_at").remove("pref_drive_last_backup_email").commit();
        DriveAuth.getPrefs(context).edit().clear().commit();
        // DriveAuth's token cache is static and outlives the test, so it is reset here.
        DriveAuth.cachedToken = null;
        DriveAuth.tokenTimeMillis = 0L;
        System.clearProperty("drive.base.url");
        server.close();
        TestSupport.closeDatabase();
    }

    private static SharedPreferences settings() {
        return (SharedPreferences) AppState.getInstance().store;
    }

    @Test
    public void backupUploadedFromOneDeviceRestoresIntoAnEmptyOne() throws Exception {
        MainActivity.saveTextClipToDatabase(context, "kept in the backup", -1);
        // Waiting on an empty task lets the database executor get to the save queued before it, so
        // the backup can see the clip.
        App.getDatabaseManager().executor.submit(() -> { }).get();

        SettingsActivity first = signedInSettings();
        first.findViewById(R.id.row_drive_backup).performClick();
        // The last-backup time is written only once the upload has finished, so the folder id is
        // known after this wait and holds exactly one file.
        waitFor(() -> settings().getLong("pref_drive_last_backup_at", 0L) > 0L);
        String folder = settings().getString("pref_drive_folder_id", null);
        assertEquals(1, server.namesIn(folder).size());
        // The account email is recorded apart from the time, so it gets its own wait.
        waitFor(() -> "user@example.com".equals(settings().getString("pref_drive_last_backup_email", null)));

        new TwoDevices(context).switchTo("B");
        // A new device has not looked the backup folder up yet.
        settings().edit().remove("pref_drive_folder_id").commit();
        SettingsActivity second = signedInSettings();
        second.findViewById(R.id.row_drive_restore).performClick();
        // The restore row first lists the backups in a dialog; the positive button restores the
        // chosen row, which is the first one unless another is tapped.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> clip("kept in the backup") != null);
    }

    /** The settings screen after a sign-in that handed its token over (as the authorization result does). */
    private static SettingsActivity signedInSettings() {
        // setup() takes the activity through create, start and resume, so its views and
        // authManager are ready.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.authManager.storeToken("token-1");
        return activity;
    }

    private static ClippingItem clip(String content) throws Exception {
        // The query runs on the database executor and returns the first clip with this content
        // that is not deleted, or null.
        return App.getDatabaseManager().executor.submit(() -> {
            for (ClippingItem item : App.getDatabaseManager().clippingDao.getAll()) {
                if (content.equals(item.getContent()) && !item.isDeleted()) return item;
            }
            return null;
        }).get();
    }

    /** Runs the main looper while the HTTP calls and the settings screen's executor work. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // The deadline is ten seconds; each round runs the posted main-thread work and then sleeps
        // 20 ms, so background threads can make progress.
        long end = System.currentTimeMillis() + 10_000L;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20L);
        }
    }
}
