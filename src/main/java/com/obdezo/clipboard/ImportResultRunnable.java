package com.obdezo.clipboard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.obdezo.clipboard.database.DatabaseManager;
import com.obdezo.clipboard.database.ExportEntry;
import com.obdezo.clipboard.database.ParsedClip;
import com.obdezo.clipboard.database.SavedImage;

import importer.ImportPayload;
import importer.ImportCounts;
import importer.ImportResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * Kind 0 (main thread, after a ClipMate XML export was read): on the database executor, saves its
 * images, then stores its clips in one transaction (BackgroundRunnable kind 2: each clip in the group
 * named by its collection, without clips already stored), then reports the counts and tells the main
 * list to reload.
 */
public final class ImportResultRunnable implements Runnable {
    public final SettingsActivity activity;
    public final ImportResult result;
    public final int kind;

    public ImportResultRunnable(SettingsActivity activity, ImportResult result, int kind) {
        this.activity = activity;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        DatabaseManager db = App.getDatabaseManager();
        db.execute(() -> {
            // Image clips are copied into the images folder first; BackgroundRunnable reads each
            // saved image from this map (title = path, content = thumbnail, contentHash = mime,
            // mime = SHA-256, timestamp = size).
            HashMap<ParsedClip, ExportEntry> images = new HashMap<>();
            for (ParsedClip clip : result.clips) {
                if (clip.text != null || clip.image == null) continue;
                File file = null;
                try {
                    file = File.createTempFile("clipmate", ".img", activity.getCacheDir());
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(clip.image);
                    }
                    SavedImage image = db.importImage(Uri.fromFile(file));
                    if (image != null) {
                        ExportEntry entry = new ExportEntry();
                        entry.title = image.filePath;
                        entry.content = image.thumbPath;
                        entry.contentHash = image.mime;
                        entry.mime = image.hash;
                        entry.width = image.width;
                        entry.height = image.height;
                        entry.timestamp = image.byteSize;
                        images.put(clip, entry);
                    }
                } catch (Exception ignored) {
                } finally {
                    if (file != null) file.delete();
                }
            }
            ImportCounts counts = new ImportCounts();
            try {
                db.runInTransaction(new BackgroundRunnable(db, new ImportPayload(result.clips, result.collections), counts, images,
                        new RuntimeException[1], 2));
            } catch (RuntimeException e) {
                activity.mainHandler.post(new SettingsErrorRunnable(activity, e, 1));
                return;
            }
            activity.mainHandler.post(() -> {
                Toast.makeText(activity, activity.getString(R.string.clipmate_import_done, counts.added,
                        counts.skipped + result.skippedCount), Toast.LENGTH_LONG).show();
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("IMPORT_DONE", true));
            });
        });
    }
}
