/*
 * The mode selects one of several backup jobs run for a SettingsActivity. Mode 0 saves a backup
 * into the shared Downloads collection. If that fails in any way, it exports into the app cache
 * and offers the file through a share intent. Mode 2 exports to a temp file and queues a
 * ClippingTask on the activity's driveSyncQueue. Modes 1, 3 and the default dismiss the progress
 * dialog and then show a toast or an error dialog, and mode 0 posts mode 1 through mainHandler on
 * success. The meaning of text depends on the mode: it is a file name in modes 0, 1 and 3, a
 * device label in mode 2, and an error message in the default mode.
 */
package com.obdezo.clipboard;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.sync.DeleteRequest;
import model.pending.tasks.clipping.ClippingTask;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import np.NPFog;

public final class FileTask implements Runnable {
    public final int mode;
    public final SettingsActivity activity;
    public final String text;

    public FileTask(SettingsActivity settingsActivity, String token, int i) {
        this.mode = i;
        this.activity = settingsActivity;
        this.text = token;
    }

    @Override
    public final void run() {
        Uri downloadedFileUri = null;
        File sharedFile = null;
        switch (this.mode) {
            case 0:
                SettingsActivity settingsActivity = this.activity;
                String token = this.text;
                Handler handler = settingsActivity.mainHandler;
                try {
                    ContentValues values = new ContentValues();
                    values.put("_display_name", token);
                    values.put("mime_type", "application/octet-stream");
                    // With is_pending set to 1, MediaStore keeps the new entry hidden from other
                    // apps until the update below clears it, so a half-written backup is not
                    // exposed.
                    values.put("is_pending", (Integer) 1);
                    Uri insert = settingsActivity.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                    downloadedFileUri = insert;
                    // A null insert is turned into an IOException so that it takes the same
                    // fallback path as an export failure.
                    if (insert == null) {
                        String string = settingsActivity.getResources().getString(R.string.err_auth);
                        throw new IOException(string);
                    }
                    App.getBackupManager().exportBackup(settingsActivity, downloadedFileUri, new BackupProgressListener(settingsActivity));
                    ContentValues values2 = new ContentValues();
                    values2.put("is_pending", (Integer) 0);
                    settingsActivity.getContentResolver().update(downloadedFileUri, values2, null, null);
                    // The same token is passed on so that the mode 1 toast names the saved file.
                    handler.post(new FileTask(settingsActivity, token, 1));
                } catch (Throwable th2) {
                    if (downloadedFileUri != null) {
                        try {
                            settingsActivity.getContentResolver().delete(downloadedFileUri, null, null);
                        } catch (Throwable th3) {
                            // Ignore if clean up failed
                        }
                    }
                    // Fall back to sharing the backup from the cache directory
                    try {
                        File cacheDir = settingsActivity.getCacheDir();
                        File exportDir = new File(cacheDir, "export");
                        if (!exportDir.exists() && !exportDir.mkdirs()) {
                            String string2 = settingsActivity.getResources().getString(R.string.err_auth);
                            // A failed mkdirs lands in the inner catch, which posts code 19 with
                            // both the original and the new Throwable.
                            throw new IOException(string2);
                        }
                        // Earlier exports are cleared so the cache keeps only this one. listFiles
                        // returns null if the directory can't be listed, and then nothing is
                        // deleted.
                        File[] listFiles = exportDir.listFiles();
                        if (listFiles != null) {
                            int length = listFiles.length;
                            for (int i = 0; i < length; i++) {
                                listFiles[i].delete();
                            }
                        }
                        File exportFile = new File(exportDir, token);
                        App.getBackupManager().exportBackup(settingsActivity, Uri.fromFile(exportFile), new BackupProgressListener(settingsActivity));
                        // getUriForFile throws IllegalArgumentException unless a FileProvider with
                        // this authority covers the export directory, and that exception would
                        // also lead to code 19.
                        Uri exportUri = FileProvider.getUriForFile(settingsActivity, settingsActivity.getPackageName() + ".fileprovider", exportFile);
                        // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the app that
                        // receives the share read the content URI.
                        Intent sendIntent = new Intent("android.intent.action.SEND").setType("application/octet-stream").putExtra("android.intent.extra.STREAM", exportUri).addFlags(1);
                        // The intent is posted with the first failure attached, under code 18.
                        handler.post(new DeleteRequest(settingsActivity, sendIntent, th2, 18));
                    } catch (Throwable th4) {
                        handler.post(new DeleteRequest(settingsActivity, th2, th4, 19));
                    }
                }
                return;
            case 1:
                this.activity.dismissProgressDialog();
                this.activity.showToast(this.activity.getString(R.string.toast_download_saved, this.text));
                return;
            case 2:
                SettingsActivity settingsActivity2 = this.activity;
                try {
                    File tempFile = File.createTempFile("cp_drive_", ".bak", settingsActivity2.getCacheDir());
                    sharedFile = tempFile;
                    Uri tempUri = Uri.fromFile(tempFile);
                    App.getBackupManager().exportBackup(settingsActivity2, tempUri, new BackupProgressListener(settingsActivity2));
                } catch (Throwable th7) {
                    // sharedFile is still null if createTempFile itself failed, so only a temp
                    // file that was actually created gets deleted.
                    if (sharedFile != null) {
                        sharedFile.delete();
                    }
                    settingsActivity2.mainHandler.post(new ActionRunnable(settingsActivity2, 8, th7));
                    return;
                }
                Locale locale = Locale.getDefault();
                // The name uses local time to the second, so two uploads within the same second
                // get the same file name.
                String fileName = "Clipboard+_" + new SimpleDateFormat("yyyyMMdd_HHmmss", locale).format(new Date()) + ".bak";
                String deviceLabel = this.text;
                ClippingTask action = new ClippingTask(settingsActivity2, deviceLabel, sharedFile, fileName, 21);
                // The temp file is passed to the ClippingTask and is not deleted here.
                settingsActivity2.driveSyncQueue.enqueue(deviceLabel, action);
                return;
            case 3:
                this.activity.dismissProgressDialog();
                SettingsActivity syncHost = this.activity;
                String filename = this.text;
                // A null name is replaced by "" so the toast does not show "null".
                String safeName = filename != null ? filename : "";
                syncHost.showToast(syncHost.getString(NPFog.d(2113510922), new Object[]{safeName}));
                return;
            default:
                this.activity.dismissProgressDialog();
                // When the activity is finishing or destroyed, no dialog is built, because it
                // could no longer be shown.
                if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, 0);
                    builder.setTitle(R.string.error_title);
                    builder.setMessage(this.text);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.show();
                }
                return;
        }
    }
}
