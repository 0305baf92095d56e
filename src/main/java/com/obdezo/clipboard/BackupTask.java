/*
 * Runs a backup export or import off the UI thread for a SettingsActivity and reports back by
 * posting runnables to the activity's mainHandler. Mode 0 exports to the given Uri. Every other
 * mode reads the Uri's first bytes to choose between a ClipMate XML import and a regular backup
 * restore. On both paths an Exception is turned into a posted SettingsErrorRunnable. Code 2 is
 * posted when run returns normally and also when a non-Exception Throwable escapes.
 */
package com.obdezo.clipboard;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import importer.ClipMateXml;
import importer.ImportResult;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public final class BackupTask implements Runnable {
    /**
     * Mode 0 selects export, and any other value selects import.
     */
    public final int mode;
    public final SettingsActivity activity;
    public final Uri uri;

    public BackupTask(SettingsActivity activity, Uri uri, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                SettingsActivity activity = this.activity;
                Handler handler = activity.mainHandler;
                try {
                    try {
                        App.getBackupManager().exportBackup(activity, this.uri, new BackupProgressListener(activity));
                        // Code 1 is posted only after exportBackup returns without throwing, and
                        // code 2 follows it below.
                        handler.post(new SettingsActionTask(activity, 1));
                    } catch (Exception e) {
                        handler.post(new SettingsErrorRunnable(activity, e, 0));
                    }
                } catch (Throwable th) {
                    // Errors are not caught by the inner Exception catch, so this posts the same
                    // code 2 before rethrowing and the UI still gets it.
                    handler.post(new SettingsActionTask(activity, 2));
                    throw th;
                }
                handler.post(new SettingsActionTask(activity, 2));
                break;
            default:
                SettingsActivity activity2 = this.activity;
                Handler handler2 = activity2.mainHandler;
                try {
                    try {
                        InputStream open = activity2.getContentResolver().openInputStream(this.uri);
                        boolean isXml = false;
                        if (open != null) {
                            // Peek at the start of the file to detect a ClipMate XML export
                            try {
                                byte[] buffer = new byte[1024];
                                int totalRead = 0;
                                // A single read may return fewer bytes than asked for, so the loop
                                // keeps going until 1024 bytes are in or read returns 0 or -1. For
                                // example, reads of 300 and then 724 bytes fill the buffer and the
                                // loop stops.
                                while (totalRead < 1024) {
                                    int read = open.read(buffer, totalRead, 1024 - totalRead);
                                    if (read <= 0) {
                                        break;
                                    } else {
                                        totalRead += read;
                                    }
                                }
                                // ISO_8859_1 maps every byte to one char, so any input decodes
                                // without error and the ASCII marker can be matched. A marker that
                                // starts beyond the first 1024 bytes is missed, and the file then
                                // goes to restoreFromUri.
                                String start = new String(buffer, 0, totalRead, StandardCharsets.ISO_8859_1);
                                isXml = start.contains("<ClipMate_XML");
                            } catch (Throwable th) {
                                try {
                                    open.close();
                                } catch (Throwable th2) {
                                    th.addSuppressed(th2);
                                }
                                throw th;
                            }
                        }
                        // A null stream leaves isXml false, so the file is handed to
                        // restoreFromUri.
                        if (open != null) {
                            open.close();
                        }
                        if (isXml) {
                            // The peek used up the start of the first stream, so a fresh stream is
                            // opened to give ClipMateXml the whole file.
                            InputStream input = activity2.getContentResolver().openInputStream(this.uri);
                            ImportResult result;
                            try {
                                if (input == null) {
                                    // This IOException, or any parse failure, reaches the
                                    // Exception catch below and is reported with error code 1.
                                    throw new IOException("open failed");
                                }
                                result = ClipMateXml.read(input);
                            } catch (Throwable th3) {
                                if (input != null) {
                                    try {
                                        input.close();
                                    } catch (Throwable th4) {
                                        th3.addSuppressed(th4);
                                    }
                                }
                                throw th3;
                            }
                            input.close();
                            Analytics.log("clipmate_import", "n", ((ArrayList) result.clips).size());
                            handler2.post(new ImportResultRunnable(activity2, result, 0));
                        } else {
                            App.getBackupManager().restoreFromUri(activity2, this.uri, new BackupProgressListener(activity2));
                            handler2.post(new SettingsActionTask(activity2, 5));
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("IMPORT_DONE", true);
                            // The IMPORT_DONE result is set only on the restore path and not after
                            // a ClipMate XML import.
                            activity2.setResult(android.app.Activity.RESULT_OK, resultIntent);
                        }
                    } catch (Exception e2) {
                        // Code 1 marks an import failure, while the export path uses 0.
                        handler2.post(new SettingsErrorRunnable(activity2, e2, 1));
                    }
                } catch (Throwable th5) {
                    handler2.post(new SettingsActionTask(activity2, 2));
                    throw th5;
                }
                handler2.post(new SettingsActionTask(activity2, 2));
                break;
        }
    }
}
