package app.data;

import android.content.Context;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.settings.StringUtils;
import app.sync.ClipGroup;
import app.sync.ClipHandler;
import app.sync.ClipItem;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdezo.clipboard.database.ClippingDao;
import com.obdezo.clipboard.database.ClippingItem;
import com.obdezo.clipboard.database.DatabaseManager;
import com.obdezo.clipboard.database.GroupDao;
import com.obdezo.clipboard.database.GroupItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The local side of the Drive sync: reads this device's records for upload and applies the
 * records of other devices, over DatabaseManager and the sync_change / sync_meta tables. A record
 * replaces the local row only when it is newer (updatedAt, then lastEditor on a tie).
 */
public final class ActivityCompanion {
    /** Rows read per query while walking this device's changes. */
    private static final int PAGE_SIZE = 200;

    public final Context context;
    public final DatabaseManager database;

    public ActivityCompanion(Context context) {
        this.context = context.getApplicationContext();
        this.database = DatabaseManager.getInstance(this.context);
    }

    private SupportSQLiteDatabase db() {
        return database.database.getOpenHelper().getWritableDatabase();
    }

    /** Gives the clips and groups that have no last_editor yet to this device; returns the count. */
    public int claimOwnerless(String deviceId) {
        return database.clippingDao.claimOwnerless(deviceId) + database.groupDao.claimOwnerless(deviceId);
    }

    /** The newest updatedAt this device wrote to a clip or a group; 0 when it wrote none. */
    public long getMaxSeq(String deviceId) {
        return Math.max(database.clippingDao.getMaxUpdatedAt(deviceId), database.groupDao.getMaxUpdatedAt(deviceId));
    }

    /** Every local group, tombstones included, as sync records. */
    public ArrayList getPendingRecords() {
        ArrayList<ClipGroup> out = new ArrayList<>();
        for (GroupItem group : database.groupDao.getAllForSync()) {
            out.add(toRecord(group));
        }
        return out;
    }

    /** The groups this device edited last, tombstones included. */
    public ArrayList getOwnRecords(String deviceId) {
        ArrayList<ClipGroup> out = new ArrayList<>();
        for (GroupItem group : database.groupDao.getAllForSync()) {
            if (deviceId.equals(group.getLastEditor())) {
                out.add(toRecord(group));
            }
        }
        return out;
    }

    /**
     * Hands the clips this device edited last, tombstones included, to handler in change order,
     * starting after change sequence afterSeq, until handler returns false.
     */
    public void forEachOwnRecord(String deviceId, long afterSeq, ClipHandler handler) throws IOException {
        long last = afterSeq;
        while (true) {
            int read = 0;
            try (Cursor c = db().query("SELECT c.uid, c.group_uid, c.title, c.content, c.pinned, c.timestamp, "
                            + "c.timestamp_order, c.mime, c.image_sha256, c.width, c.height, c.size_bytes, c.updated_at, "
                            + "c.deleted, c.last_editor, c.extra_json, s.seq FROM sync_change s "
                            + "JOIN clipping c ON c.uid = s.uid WHERE c.last_editor = ? AND s.seq > ? "
                            + "ORDER BY s.seq LIMIT ?",
                    new Object[]{deviceId, last, PAGE_SIZE})) {
                while (c.moveToNext()) {
                    read++;
                    ClipItem clip = new ClipItem();
                    clip.uid = nonNull(c.getString(0), "");
                    clip.groupUid = nonNull(c.getString(1), "clipboard");
                    clip.title = nonNull(c.getString(2), "");
                    clip.content = nonNull(c.getString(3), "");
                    clip.pinned = c.getInt(4) != 0;
                    clip.timestamp = c.getLong(5);
                    clip.timestampOrder = c.getLong(6);
                    clip.mime = nonNull(c.getString(7), "text/plain");
                    clip.imageSha256 = nonNull(c.getString(8), "");
                    clip.width = c.getInt(9);
                    clip.height = c.getInt(10);
                    clip.sizeBytes = c.getLong(11);
                    clip.updatedAt = c.getLong(12);
                    clip.deleted = c.getInt(13) != 0;
                    clip.lastEditor = nonNull(c.getString(14), "");
                    clip.extras = parseExtras(c.getString(15));
                    last = c.getLong(16);
                    if (!handler.handle(clip, last)) {
                        return;
                    }
                }
            }
            if (read < PAGE_SIZE) {
                return;
            }
        }
    }

    /** The image hashes that live clips refer to. */
    public HashSet<String> getImageHashes() {
        return new HashSet<>(database.clippingDao.getReferencedImageSha());
    }

    /** Applies the groups that are newer than the local rows; returns how many were written. */
    public int applyGroups(List<ClipGroup> groups) {
        GroupDao dao = database.groupDao;
        int applied = 0;
        for (ClipGroup group : groups) {
            // The clipboard and the snippets are built in, not rows of group1.
            if (group.uid.isEmpty() || "clipboard".equals(group.uid) || "snippets".equals(group.uid)) {
                continue;
            }
            GroupItem local = dao.findByUid(group.uid);
            if (local != null && !isNewer(group.updatedAt, group.lastEditor, local.getUpdatedAt(), local.getLastEditor())) {
                continue;
            }
            GroupItem row = local != null ? local : new GroupItem(group.name);
            row.setUid(group.uid);
            row.setName(group.name);
            row.setSortOrder(group.sortOrder);
            row.setUpdatedAt(group.updatedAt);
            row.setDeleted(group.deleted);
            row.setLastEditor(group.lastEditor);
            row.setExtraJson(group.extras == null ? "" : group.extras.toString());
            if (local == null) {
                dao.insert(row);
            } else {
                dao.update(row);
            }
            applied++;
        }
        return applied;
    }

    /**
     * Applies the clips that are newer than the local rows, in one transaction; returns the clips
     * written. Images already in the images folder are linked at once, the others are left for
     * the image download.
     */
    public ArrayList<ClipItem> applyClips(List<ClipItem> clips) {
        ArrayList<ClipItem> applied = new ArrayList<>();
        ArrayList<String> unusedFiles = new ArrayList<>();
        database.runInTransaction(() -> {
            ClippingDao dao = database.clippingDao;
            for (ClipItem clip : clips) {
                if (clip.uid.isEmpty()) {
                    continue;
                }
                ClippingItem local = dao.findByUid(clip.uid);
                if (local != null && !isNewer(clip.updatedAt, clip.lastEditor, local.getUpdatedAt(), local.getLastEditor())) {
                    continue;
                }
                ClippingItem row = local != null ? local : new ClippingItem();
                boolean sameImage = local != null && clip.imageSha256.equals(local.getImageSha256());
                if (local != null && (!sameImage || clip.deleted)) {
                    unusedFiles.add(local.getImagePath());
                    unusedFiles.add(local.getThumbPath());
                }
                row.setUid(clip.uid);
                row.setGroupUid(clip.groupUid);
                row.setGroupid(groupIdOf(clip.groupUid));
                row.setTitle(clip.title);
                row.setContent(clip.content);
                row.setPinned(clip.pinned);
                row.setTimestamp(clip.timestamp);
                row.setTimestamp_order(clip.timestampOrder);
                row.setMime(clip.mime);
                row.setImageSha256(clip.imageSha256);
                row.setWidth(clip.width);
                row.setHeight(clip.height);
                row.setSizeBytes(clip.sizeBytes);
                row.setUpdatedAt(clip.updatedAt);
                row.setDeleted(clip.deleted);
                row.setLastEditor(clip.lastEditor);
                row.setExtraJson(clip.extras == null ? "" : clip.extras.toString());
                if (clip.imageSha256.isEmpty()) {
                    row.setContentHash(StringUtils.hashText(clip.content));
                } else {
                    row.setContentHash(clip.imageSha256);
                }
                if (clip.deleted || clip.imageSha256.isEmpty()) {
                    row.setImagePath(null);
                    row.setThumbPath(null);
                } else if (!sameImage) {
                    File image = new File(DatabaseManager.getImagesDir(context), clip.imageSha256);
                    File thumb = new File(DatabaseManager.getThumbnailsDir(context), clip.imageSha256 + "_thumb.jpg");
                    row.setImagePath(image.exists() ? image.getAbsolutePath() : null);
                    row.setThumbPath(image.exists() && thumb.exists() ? thumb.getAbsolutePath() : null);
                }
                if (local == null) {
                    dao.insert(row);
                } else {
                    dao.update(row);
                }
                applied.add(clip);
            }
        });
        // deleteFile keeps a file that a live clip still names.
        for (String path : unusedFiles) {
            database.deleteFile(path);
        }
        return applied;
    }

    /** -1 for the clipboard, 0 for the snippets, else the id of the live group (the clipboard if none). */
    private long groupIdOf(String groupUid) {
        if ("snippets".equals(groupUid)) {
            return 0L;
        }
        if (groupUid == null || groupUid.isEmpty() || "clipboard".equals(groupUid)) {
            return -1L;
        }
        GroupItem group = database.groupDao.findByUid(groupUid);
        return group == null || group.isDeleted() ? -1L : group.getId();
    }

    /** A tie on updatedAt goes to the greater editor id, so every device picks the same winner. */
    private static boolean isNewer(long updatedAt, String editor, long localUpdatedAt, String localEditor) {
        if (updatedAt != localUpdatedAt) {
            return updatedAt > localUpdatedAt;
        }
        return nonNull(editor, "").compareTo(nonNull(localEditor, "")) > 0;
    }

    private static ClipGroup toRecord(GroupItem group) {
        ClipGroup record = new ClipGroup();
        record.uid = group.getUid();
        record.name = nonNull(group.getName(), "");
        record.sortOrder = group.getSortOrder();
        record.updatedAt = group.getUpdatedAt();
        record.deleted = group.isDeleted();
        record.lastEditor = nonNull(group.getLastEditor(), "");
        record.extras = parseExtras(group.getExtraJson());
        return record;
    }

    /** The unknown keys kept from a sync file; null when there are none or they cannot be read. */
    private static JsonObject parseExtras(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() && element.getAsJsonObject().size() > 0 ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String nonNull(String value, String fallback) {
        return value == null ? fallback : value;
    }
}
