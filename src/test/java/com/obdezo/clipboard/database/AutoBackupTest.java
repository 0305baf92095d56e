/*
 * Checks automatic backup into a folder the user picks. A test documents provider serves a cache
 * directory as the picked tree; choosing it in settings turns the switch on, enqueues the unique
 * work and writes one backup at once. The test then plants ten older backups of this device and
 * one of another device, moves the last success 25 hours back, and runs the worker made by the
 * app's own factory, expecting only this device's newest ten to remain.
 */
package com.obdezo.clipboard.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import com.obdezo.clipboard.App;
import com.obdezo.clipboard.BackupTest;
import com.obdezo.clipboard.R;
import com.obdezo.clipboard.SettingsActivity;
import com.obdezo.clipboard.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import kotlin.coroutines.EmptyCoroutineContext;

@RunWith(RobolectricTestRunner.class)
public class AutoBackupTest {
    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    static Uri folderTree(File folder) {
        folder.mkdirs();
        // The provider's folder is static, so it is set before the provider is registered, and the
        // provider then serves this directory under the document id used for the tree.
        FolderDocumentsProvider.folder = folder;
        Robolectric.setupContentProvider(FolderDocumentsProvider.class, FolderDocumentsProvider.AUTHORITY);
        return DocumentsContract.buildTreeDocumentUri(FolderDocumentsProvider.AUTHORITY, "folder");
    }

    static List<String> names(File folder) {
        List<String> names = Arrays.asList(folder.list());
        // Sorted, so the order does not depend on how the file system lists names.
        Collections.sort(names);
        return names;
    }

    @Test
    public void thePickedFolderGetsABackupAndTheWorkerKeepsTheNewestTen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File(app.getCacheDir(), "backups");
        Uri tree = folderTree(folder);
        BackupTest.addClip("worth keeping", -1L, false);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        BackupTest.pick(settings, R.id.row_auto_backup_folder, tree);
        assertTrue(settings.autoBackupSwitch.isChecked());
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("clipboard_autobackup").get();
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        List<String> first = names(folder);
        assertEquals(1, first.size());
        // Dropping the timestamp, which is as long as the pattern text (19 characters), leaves
        // this device's file-name prefix.
        String mine = first.get(0).substring(0, first.get(0).length() - "yyyyMMdd_HHmmss.bak".length());

        // Days 10 to 19 of January 2019 give ten backups, all older than the fresh one.
        for (int day = 10; day < 20; day++) new File(folder, mine + "201901" + day + "_120000.bak").createNewFile();
        new File(folder, "clipboard_autobackup_otherdev_20190101_120000.bak").createNewFile();
        app.getSharedPreferences("clipboard_autobackup", 0).edit()
                .putLong("last_ok_at", System.currentTimeMillis() - 25 * 3600_000L).commit();
        // The worker as WorkManager makes it from the stored class name, with the app's configuration.
        WorkerFactory factory = ((App) app).getWorkManagerConfiguration().getWorkerFactory();
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, 0, Runnable::run, EmptyCoroutineContext.INSTANCE,
                null, factory, null, null);
        ListenableWorker worker = factory.createWorkerWithDefaultFallback(app,
                "com.obdezo.clipboard.database.AutoBackup$BackupWorker", params);
        // WorkManager runs doWork() on a background thread.
        assertEquals(ListenableWorker.Result.success(),
                Executors.newSingleThreadExecutor().submit(((AutoBackup.BackupWorker) worker)::doWork).get());

        List<String> after = names(folder);
        // This device ends with 1 fresh + 10 planted + 1 written by the worker = 12 files, of
        // which ten are kept, so days 10 and 11 go; with the other device's file that makes 11.
        assertEquals(11, after.size());
        assertTrue(after.contains("clipboard_autobackup_otherdev_20190101_120000.bak"));
        assertTrue(after.containsAll(first));
        assertTrue(!after.contains(mine + "20190110_120000.bak") && !after.contains(mine + "20190111_120000.bak"));
        assertTrue(after.contains(mine + "20190112_120000.bak"));
        // The backup written at picking time has content.
        assertTrue(new File(folder, first.get(0)).length() > 0);
    }
}
