package com.obdezo.clipboard.database;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import app.settings.DeviceIdentity;
import app.settings.StringUtils;

import com.obdezo.clipboard.PriorityThreadFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app-wide holder of the clip database that App creates: the two DAOs, one background executor for
 * database work, and the helpers that stamp rows for sync (uid, group_uid, updated_at, last_editor).
 */
public final class DatabaseManager {
    /** Characters of content that the list, widget, notification and panel queries read per clip. */
    public static final int PREVIEW_LENGTH = 1000;
    private static final int THUMB_SIZE = 256;

    private static volatile DatabaseManager instance;

    public final Context context;
    public final AppDatabase database;
    public final ClippingDao clippingDao;
    public final GroupDao groupDao;
    public final ExecutorService executor;
    /** updated_at heads of uids no longer in the tables; a restored row is stamped past them. */
    public final Map<String, Long> knownClipRevisions = new ConcurrentHashMap<>();
    public final Map<String, Long> knownGroupRevisions = new ConcurrentHashMap<>();

    private DatabaseManager(Context context) {
        this.context = context.getApplicationContext();
        this.database = AppDatabase.getInstance(this.context);
        this.clippingDao = database.clippingDao();
        this.groupDao = database.groupDao();
        this.executor = Executors.newSingleThreadExecutor(new PriorityThreadFactory("clipboard-db", 0));
    }

    public static DatabaseManager create(Context context) {
        return getInstance(context);
    }

    public static DatabaseManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager(context);
                }
            }
        }
        return instance;
    }

    public static File getImagesDir(Context context) {
        File dir = new File(context.getFilesDir(), "images");
        dir.mkdirs();
        return dir;
    }

    public static File getThumbnailsDir(Context context) {
        File dir = new File(context.getFilesDir(), "thumbs");
        dir.mkdirs();
        return dir;
    }

    /** Deletes the files in dir that no path in keep names and that were last changed before olderThan. */
    public static void deleteOrphanFiles(File dir, Set<String> keep, long olderThan) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isFile() && !keep.contains(f.getAbsolutePath()) && f.lastModified() < olderThan) {
                f.delete();
            }
        }
    }

    /** Marks rows read by the preview queries: their content holds only the first characters. */
    public static List<ClippingItem> toClippingItems(List<ClippingItem> rows) {
        ArrayList<ClippingItem> items = new ArrayList<>(rows == null ? 0 : rows.size());
        if (rows == null) return items;
        for (ClippingItem item : rows) {
            item.setContentPreview(true);
            items.add(item);
        }
        return items;
    }

    /** Gives the NOT NULL columns their defaults where a backup left them null. */
    public static void normalizeClip(ClippingItem clip) {
        if (clip.getUid() == null) clip.setUid("");
        if (clip.getGroupUid() == null) clip.setGroupUid("clipboard");
        if (clip.getLastEditor() == null) clip.setLastEditor("");
        if (clip.getImageSha256() == null) clip.setImageSha256("");
        if (clip.getExtraJson() == null) clip.setExtraJson("");
        if (TextUtils.isEmpty(clip.getMime())) clip.setMime("text/plain");
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void runInTransaction(Runnable task) {
        database.runInTransaction(task);
    }

    /** Opens the database, running any pending migration, before a restore writes to it. */
    public void prepareRestore() {
        database.getOpenHelper().getWritableDatabase();
    }

    /** The value written into last_editor: this device's id. */
    public String getDeviceId() {
        return DeviceIdentity.getDeviceId(context);
    }

    /** -1 is the clipboard, 0 the snippets, a positive id a group (the clipboard when that group is gone). */
    public String groupUidOf(long groupId) {
        if (groupId == -1L) return "clipboard";
        if (groupId == 0L) return "snippets";
        String uid = groupDao.findUidById(groupId);
        return TextUtils.isEmpty(uid) ? "clipboard" : uid;
    }

    public void prepareForInsert(ClippingItem item) {
        normalizeClip(item);
        if (item.getUid().isEmpty()) item.setUid(UUID.randomUUID().toString());
        item.setGroupUid(groupUidOf(item.getGroupid()));
        if (item.getUpdatedAt() <= 0L) item.setUpdatedAt(System.currentTimeMillis());
        item.setLastEditor(getDeviceId());
        // Text saves look their duplicates up by this hash (getLastContentHash, findTextIdByHash).
        if (item.getContentHash() == null && !item.isImage()) item.setContentHash(StringUtils.hashText(item.getContent()));
    }

    public void prepareForInsert(List<ClippingItem> items) {
        for (ClippingItem item : items) {
            prepareForInsert(item);
        }
    }

    public void insert(ClippingItem item) {
        clippingDao.insert(item);
    }

    public void insertImageClip(String filePath, String thumbPath, String mime, String hash, int width,
                                int height, long sizeBytes, long timestamp, long groupId) {
        ClippingItem item = new ClippingItem();
        item.setTitle("");
        item.setContent("");
        item.setImagePath(filePath);
        item.setThumbPath(thumbPath);
        item.setMime(mime);
        item.setContentHash(hash);
        item.setImageSha256(hash == null ? "" : hash);
        item.setWidth(width);
        item.setHeight(height);
        item.setSizeBytes(sizeBytes);
        item.setTimestamp(timestamp);
        item.setTimestamp_order(timestamp);
        item.setGroupid(groupId);
        prepareForInsert(item);
        insert(item);
    }

    /** The whole content of a clip. */
    public String getText(long id) {
        return clippingDao.getContentById(id);
    }

    /** The whole content of a clip read by a preview query, or the content it already holds. */
    public String getText(ClippingItem item) {
        return item.isContentPreview() ? getText(item.getId()) : item.getContent();
    }

    /** The newest clips of the clipboard, pinned first, with preview content. */
    public List<ClippingItem> getRecentClips(int limit) {
        return toClippingItems(clippingDao.getTopClipboardPreview(PREVIEW_LENGTH, limit));
    }

    /** Soft-deletes the clips (tombstones for sync) and removes their image files. */
    public void delete(List<ClippingItem> items) {
        ArrayList<Long> ids = new ArrayList<>(items.size());
        for (ClippingItem item : items) {
            ids.add(item.getId());
        }
        for (int i = 0; i < ids.size(); i += 999) {
            clippingDao.softDeleteByIds(ids.subList(i, Math.min(i + 999, ids.size())),
                    System.currentTimeMillis(), getDeviceId());
        }
        for (ClippingItem item : items) {
            if (item.isImage()) {
                deleteFile(item.getImagePath());
                deleteFile(item.getThumbPath());
            }
        }
    }

    /** Deletes an image or thumbnail file unless a live clip still names it. */
    public void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) return;
        if (clippingDao.countByImagePath(path) + clippingDao.countByThumbPath(path) > 0) return;
        new File(path).delete();
    }

    public void moveToGroup(List<ClippingItem> items, long groupId) {
        runInTransaction(new GroupUpdateTask(this, items, groupId, new int[]{0}, groupUidOf(groupId),
                System.currentTimeMillis(), getDeviceId()));
    }

    /** Soft-deletes a group; its clips go back to the clipboard (-1). */
    public void deleteGroup(GroupItem group) {
        runInTransaction(() -> {
            moveToGroup(clippingDao.getAllGroupPreview(group.getId(), 0), -1L);
            groupDao.softDeleteById(group.getId(), System.currentTimeMillis(), getDeviceId());
        });
    }

    /** Writes a JPEG thumbnail of the image at imagePath; gives its path, or null when the image can't be read. */
    public static String createThumbnail(String imagePath, String thumbPath) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bounds);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (opts.inSampleSize * 2) >= THUMB_SIZE) {
            opts.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opts);
        if (bitmap == null) return null;
        try (OutputStream out = new FileOutputStream(thumbPath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return thumbPath;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies an image into the images folder under its SHA-256 and writes a JPEG thumbnail beside it
     * in the thumbs folder. Gives null when the image can't be read.
     */
    public SavedImage importImage(Uri uri) {
        File tmp = new File(getImagesDir(context), "import-" + System.nanoTime() + ".tmp");
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            long size = 0;
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(tmp)) {
                if (in == null) return null;
                byte[] buf = new byte[65536];
                int n;
                while ((n = in.read(buf)) > 0) {
                    digest.update(buf, 0, n);
                    out.write(buf, 0, n);
                    size += n;
                }
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            SavedImage image = new SavedImage();
            image.hash = hex.toString();
            File file = new File(getImagesDir(context), image.hash);
            if (!tmp.renameTo(file)) return null;
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            image.filePath = file.getAbsolutePath();
            image.width = bounds.outWidth;
            image.height = bounds.outHeight;
            image.byteSize = size;
            String mime = context.getContentResolver().getType(uri);
            image.mime = mime != null && mime.startsWith("image/") ? mime
                    : bounds.outMimeType != null ? bounds.outMimeType : "image/*";
            String thumb = createThumbnail(image.filePath,
                    new File(getThumbnailsDir(context), image.hash + "_thumb.jpg").getAbsolutePath());
            image.thumbPath = thumb != null ? thumb : image.filePath;
            return image;
        } catch (Exception e) {
            return null;
        } finally {
            tmp.delete();
        }
    }
}
