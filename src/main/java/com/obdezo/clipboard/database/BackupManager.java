/*
 * Holds the data types and file helpers that backup export and restore share, and keeps no state
 * of its own. On export a ClippingItem becomes a ManifestV2.ClipEntry without its id or file
 * paths. On restore, toClippingItem turns the entry back into a row: it rebuilds an image clip's
 * path from the images folder and the entry's SHA-256, then fills the NOT NULL defaults.
 * BackupUtils copies a picked document into the cache and clears the image and thumbnail folders,
 * while Progress and JsonKind are only declared here.
 */
package com.obdezo.clipboard.database;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** The types of the backup file formats that BackupTransfer writes and reads. */
public final class BackupManager {
    private BackupManager() {
    }

    /** Receives the progress of an export or import. */
    public interface Progress {
        void onCount(String label, long done, long total);

        void onStep(String step);
    }

    /** What a JSON backup file holds: this app's own backup, a Clipper v3 export, or neither. */
    public enum JsonKind {
        CLIPBOARD_PLUS,
        CLIPPER_V3,
        UNKNOWN
    }

    /** manifest.json of a ZIP backup (format version 2): the groups, the clips and the image files. */
    public static final class ManifestV2 {
        public String format;
        public int version;
        public long createdAt;
        public String device;
        /**
         * These start as an empty count and empty lists, so a manifest built with new has no nulls
         * here.
         */
        public Counts counts = new Counts();
        public List<GroupItem> groups = new ArrayList<>();
        public List<ClipEntry> clips = new ArrayList<>();
        public List<ImageRef> images = new ArrayList<>();

        public static final class Counts {
            public int clips;
            public int groups;
            public int images;
        }

        /** An image stored once in the ZIP as images/&lt;sha256&gt;. */
        public static final class ImageRef {
            public String sha256;
            public String mime;
            public int width;
            public int height;
            public long bytes;
        }

        /** A clip without its file paths; an image clip names its image by imageSha256. */
        public static final class ClipEntry {
            public String title;
            public String content;
            public long timestamp;
            public long timestamp_order;
            public boolean pinned;
            public long groupid;
            public String uid;
            public String groupUid;
            public long updatedAt;
            public boolean deleted;
            public String lastEditor;
            public String imageSha256;
            public String extraJson;
            public String mime;
            public String contentHash;
            public int width;
            public int height;
            public long sizeBytes;

            /**
             * Copies every field except id, imagePath, thumbPath and imageSha256, so imageSha256
             * stays null unless the caller sets it afterwards.
             */
            public static ClipEntry from(ClippingItem c) {
                ClipEntry e = new ClipEntry();
                e.title = c.getTitle();
                e.content = c.getContent();
                e.timestamp = c.getTimestamp();
                e.timestamp_order = c.getTimestamp_order();
                e.pinned = c.isPinned();
                e.groupid = c.getGroupid();
                e.uid = c.getUid();
                e.groupUid = c.getGroupUid();
                e.updatedAt = c.getUpdatedAt();
                e.deleted = c.isDeleted();
                e.lastEditor = c.getLastEditor();
                e.extraJson = c.getExtraJson();
                e.mime = c.getMime();
                e.contentHash = c.getContentHash();
                e.width = c.getWidth();
                e.height = c.getHeight();
                e.sizeBytes = c.getSizeBytes();
                return e;
            }

            /**
             * A null uid and an empty uid both count as missing.
             */
            public boolean hasUid() {
                return uid != null && !uid.isEmpty();
            }

            /** The clip to store; an image clip points at its restored file, which also serves as thumbnail. */
            public ClippingItem toClippingItem(Context context) {
                ClippingItem c = new ClippingItem();
                c.setTitle(title);
                c.setContent(content);
                c.setTimestamp(timestamp);
                c.setTimestamp_order(timestamp_order);
                c.setPinned(pinned);
                c.setGroupid(groupid);
                // Without a uid the item keeps the random UUID that new ClippingItem() gave it, so
                // such entries each get a uid of their own instead of sharing one.
                if (hasUid()) c.setUid(uid);
                c.setGroupUid(groupUid);
                c.setUpdatedAt(updatedAt);
                c.setDeleted(deleted);
                c.setLastEditor(lastEditor);
                c.setExtraJson(extraJson);
                c.setMime(mime);
                c.setContentHash(contentHash);
                c.setWidth(width);
                c.setHeight(height);
                c.setSizeBytes(sizeBytes);
                // A null or empty hash leaves imagePath and thumbPath null and imageSha256 at its
                // "" default; otherwise hash abc maps to <filesDir>/images/abc, a path that is
                // computed here but neither created nor checked.
                if (imageSha256 != null && !imageSha256.isEmpty()) {
                    String path = BackupUtils.appImagePath(context, imageSha256).getAbsolutePath();
                    c.setImageSha256(imageSha256);
                    c.setImagePath(path);
                    c.setThumbPath(path);
                }
                // Runs after the setters because they copy whatever the manifest held, and a
                // missing key leaves a null: groupUid null becomes "clipboard", and an empty mime
                // becomes "text/plain".
                DatabaseManager.normalizeClip(c);
                return c;
            }
        }
    }

    /** Group fields as the restore reads and writes them. */
    public static final class GroupCompat {
        private GroupCompat() {
        }

        public static String getName(GroupItem g) {
            return g.getName();
        }

        public static long getId(GroupItem g) {
            return g.getId();
        }

        public static void setPosition(GroupItem g, int position) {
            g.setSortOrder(position);
        }
    }

    /** Files of a restore: the image folders and temporary copies of the picked document. */
    public static final class BackupUtils {
        private BackupUtils() {
        }

        /**
         * Only builds the path; getImagesDir creates the images folder as a side effect, but the
         * file itself is neither created nor checked.
         */
        public static File appImagePath(Context context, String sha256) {
            return new File(DatabaseManager.getImagesDir(context), sha256);
        }

        public static void clearImagesDir(Context context) {
            clear(DatabaseManager.getImagesDir(context));
        }

        public static void clearThumbsDir(Context context) {
            clear(DatabaseManager.getThumbnailsDir(context));
        }

        /**
         * Deletes only regular files at the top level and ignores each delete's result; subfolders
         * stay, and a missing or unreadable folder (listFiles null) is left as is.
         */
        private static void clear(File dir) {
            File[] files = dir.listFiles();
            if (files == null) return;
            for (File f : files) {
                if (f.isFile()) f.delete();
            }
        }

        public static File copyUriToTempFile(Context context, Uri uri) throws IOException {
            return copyUriToTempFileWithSuffix(context, uri, ".zip");
        }

        public static File copyUriToTempFileWithSuffix(Context context, Uri uri, String suffix) throws IOException {
            // Created in the app cache under a unique name starting with restore, before the
            // source is opened, so a failed open still leaves a file for the catch to delete.
            File temp = File.createTempFile("restore", suffix, context.getCacheDir());
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(temp)) {
                // openInputStream can return null; throwing here sends that case through the catch
                // too, so the empty temp file is removed.
                if (in == null) throw new IOException("Cannot open " + uri);
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } catch (IOException e) {
                temp.delete();
                throw e;
            }
            return temp;
        }
    }
}
