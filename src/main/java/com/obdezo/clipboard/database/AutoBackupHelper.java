/*
 * Writes timestamped backups of the clipboard database into a document tree the user picked, and
 * keeps the enabled flag, folder URI, last-success time and failure flag in the
 * "clipboard_autobackup" preferences file. enableAutoBackup takes the folder grant, stores it and
 * calls scheduleAutoBackup, which enqueues a six-hourly WorkManager job. runAutoBackup checks that
 * the database is non-empty, calls backupToTree and records the outcome. backupToTree creates one
 * file per run, named after a short device tag and the local time. It exports the backup into that
 * file, then deletes this device's backups past the tenth in the order ClipComparator gives.
 */
package com.obdezo.clipboard.database;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.common.BackupListener;
import app.settings.DeviceIdentity;

import com.obdezo.clipboard.App;
import com.obdezo.clipboard.ClipComparator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Automatic backups of the clipboard database into a user-chosen document tree.
 * The enabled flag and the backup folder URI are kept in a dedicated
 * {@link SharedPreferences} file.
 */
public abstract class AutoBackupHelper {

    /**
     * 24 hours in milliseconds, which is 86,400,000.
     */
    public static final long freshMillis = TimeUnit.HOURS.toMillis(24L);

    /** Listener handed to the backup writer. */
    public static final BackupListener backupCallback = new BackupListener();

    /** Takes persistent access to the folder, enables auto backup and schedules it. */
    public static void enableAutoBackup(Context context, Uri treeUri) {
        Context appCtx = context.getApplicationContext();
        // The new grant is taken before the old one is released. If the same folder is chosen
        // again, the equality check skips the release, so the grant that was just taken stays in
        // place.
        context.getContentResolver().takePersistableUriPermission(treeUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Uri old = getBackupTreeUri(context);
        if (old != null && !old.equals(treeUri)) {
            try {
                // A SecurityException here means the old grant is already gone, so it is ignored.
                context.getContentResolver().releasePersistableUriPermission(old,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (SecurityException ignored) {
            }
        }
        appCtx.getSharedPreferences("clipboard_autobackup", Context.MODE_PRIVATE).edit()
                .putBoolean("enabled", true)
                .putString("tree_uri", treeUri.toString())
                .apply();
        // The job is enqueued with the KEEP policy, so if it is already scheduled, enabling again
        // leaves its timing as it was.
        scheduleAutoBackup(context);
    }

    public static Uri getBackupTreeUri(Context context) {
        String uri = context.getApplicationContext().getSharedPreferences(
                "clipboard_autobackup", Context.MODE_PRIVATE).getString("tree_uri", null);
        return uri == null ? null : Uri.parse(uri);
    }

    /** True when enabled AND a backup folder is configured on this device. */
    public static boolean isAutoBackupEnabled(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
                "clipboard_autobackup", Context.MODE_PRIVATE);
        return prefs.getBoolean("enabled", false)
                && getBackupTreeUri(context) != null;
    }

    /**
     * Runs one automatic backup and records whether it failed.
     *
     * @return 1 when a backup was written, 2 when there was nothing to back up,
     *         3 on failure or when no backup folder is set.
     */
    public static int runAutoBackup(Context context) {
        Context appCtx = context.getApplicationContext();
        Uri treeUri = getBackupTreeUri(appCtx);
        if (treeUri == null) {
            // With no folder set, the method returns early and does not touch the "failed" flag or
            // "last_ok_at".
            return 3;
        }
        int result = 3;
        try {
            // The database counts as empty only when both the clipboard clippings and the groups
            // count zero.
            boolean empty = App.getDatabaseManager().clippingDao.countClipboard() == 0
                    && App.getDatabaseManager().groupDao.count() == 0;
            if (empty) {
                result = 2;
            } else if (backupToTree(appCtx, treeUri)) {
                result = 1;
            }
        } catch (Throwable ignored) {
        }
        SharedPreferences.Editor ed = appCtx.getSharedPreferences("clipboard_autobackup",
                Context.MODE_PRIVATE).edit().putBoolean("failed", result == 3);
        // "last_ok_at" moves only on a real write. An empty database clears "failed" but keeps the
        // previous success time.
        if (result == 1) {
            ed.putLong("last_ok_at", System.currentTimeMillis());
        }
        ed.apply();
        return result;
    }

    /** Enqueues the periodic backup job, repeating every 6 hours. */
    public static void scheduleAutoBackup(Context context) {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(AutoBackup.BackupWorker.class,
                6L, TimeUnit.HOURS)
                .setInitialDelay(6L, TimeUnit.HOURS)
                .build();
        WorkManager.getInstance(context.getApplicationContext()).enqueueUniquePeriodicWork("clipboard_autobackup",
                ExistingPeriodicWorkPolicy.KEEP, request);
    }

    /** Writes one backup file into the backup tree and prunes this device's older ones. */
    public static boolean backupToTree(Context ctx, Uri treeUri) {
        ContentResolver cr = ctx.getContentResolver();
        Uri docUri;
        String nick = DeviceIdentity.getDeviceName(ctx);
        StringBuilder deviceTag = new StringBuilder();
        // The tag keeps only ASCII letters and digits, lowercased, up to 8 of them. For example,
        // "Pixel 7 Pro" becomes "pixel7pr". A null name, or one with no such characters, falls
        // back to "phone".
        if (nick != null) {
            for (int i = 0; i < nick.length() && deviceTag.length() < 8; i++) {
                char c = nick.charAt(i);
                if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                    deviceTag.append(Character.toLowerCase(c));
                }
            }
        }
        String device = deviceTag.length() > 0 ? deviceTag.toString() : "phone";

        Uri dirUri = DocumentsContract.buildDocumentUriUsingTree(treeUri,
                DocumentsContract.getTreeDocumentId(treeUri));

        // The time is the local time, formatted with Locale.US so the digits are always ASCII.
        String ts = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String fileName = new StringBuilder()
                .append("clipboard_autobackup_")
                .append(device)
                .append('_')
                .append(ts)
                .append(".bak")
                .toString();
        try {
            docUri = DocumentsContract.createDocument(cr, dirUri, "application/octet-stream", fileName);
            if (docUri == null) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        try {
            App.getBackupManager().exportBackup(ctx, docUri, backupCallback);
        } catch (Throwable t) {
            try {
                // The partly written document is removed so that a failed export is not counted
                // among this device's backups during pruning.
                DocumentsContract.deleteDocument(cr, docUri);
            } catch (Exception ignored) {
            }
            return false;
        }

        // --- keep only the first 10 backups of THIS device in sorted order ---
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri,
                DocumentsContract.getTreeDocumentId(treeUri));
        // The two lists are filled in step, one entry per cursor row, so the same index finds a
        // file's ID and its display name.
        List<String> docIds = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        try {
            try (Cursor cursor = cr.query(childrenUri,
                    new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME},
                    null, null, null)) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        docIds.add(cursor.getString(0));
                        names.add(cursor.getString(1));
                    }
                }
            }
        } catch (Exception e) {
            return true; // listing failed: the new file is there, pruning can wait
        }
        // The trailing underscore keeps a tag such as "phone" from matching another device's
        // "phonex" files.
        String myPrefix = new StringBuilder()
                .append("clipboard_autobackup_")
                .append(device)
                .append('_')
                .toString();
        // mine holds indexes into names and docIds, not the names themselves.
        List<Integer> mine = new ArrayList<Integer>();
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            if (name != null && name.startsWith(myPrefix) && name.endsWith(".bak")) {
                mine.add(i);
            }
        }
        Collections.sort(mine, new ClipComparator(1, names));
        // After sorting, every entry from position 10 onward is deleted. For example, 13 matching
        // files lead to 3 deletions.
        List<Integer> stale = mine.size() <= 10
                ? new ArrayList<Integer>()
                : new ArrayList<Integer>(mine.subList(10, mine.size()));
        for (Integer idx : stale) {
            try {
                // A failed delete is skipped, and the method still reports success because the new
                // backup was written.
                DocumentsContract.deleteDocument(cr,
                        DocumentsContract.buildDocumentUriUsingTree(treeUri, docIds.get(idx)));
            } catch (Exception ignored) {
            }
        }
        return true;
    }
}
