package com.obdezo.clipboard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.obdezo.clipboard.database.ClippingItem;
import com.obdezo.clipboard.database.DatabaseManager;
import com.obdezo.clipboard.database.ParsedClip;
import com.obdezo.clipboard.database.SavedImage;

import importer.ImportResult;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Kind 0 (main thread, after a ClipMate XML export was read): stores its clips in the clipboard on the
 * database executor, then reports the count and tells the main list to reload.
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
            int saved = 0;
            for (ParsedClip clip : result.clips) {
                try {
                    if (clip.text != null) {
                        ClippingItem item = new ClippingItem("", clip.text, clip.timestamp, false, -1);
                        db.prepareForInsert(item);
                        db.insert(item);
                        saved++;
                    } else if (clip.image != null) {
                        File file = File.createTempFile("clipmate", ".img", activity.getCacheDir());
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            out.write(clip.image);
                        }
                        SavedImage image = db.importImage(Uri.fromFile(file));
                        file.delete();
                        if (image != null) {
                            db.insertImageClip(image.filePath, image.thumbPath, image.mime, image.hash,
                                    image.width, image.height, image.byteSize, clip.timestamp, -1);
                            saved++;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            int count = saved;
            activity.mainHandler.post(() -> {
                Toast.makeText(activity, activity.getString(R.string.clipmate_import_done, count,
                        result.skippedCount), Toast.LENGTH_LONG).show();
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("IMPORT_DONE", true));
            });
        });
    }
}
