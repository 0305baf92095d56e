/*
 * Moves the app's clipboard data between the database and backup files in both directions. Export
 * writes either a plain JSON document (version 1) or, when any clip is an image, a ZIP holding
 * deduplicated image files under images/ plus a manifest.json (version 2). Import enters through
 * restoreFromUri, which checks for the ZIP signature: ZIP backups are unpacked here, while JSON is
 * copied to a temp file, classified by detectBackupKind and sent either to the list-based legacy
 * importer or to the streaming JSON importer. The app's own formats hand their parsed groups and
 * clips to an ImportTask run through runInTransaction, and mergeImportedItems is the merge step
 * that remaps group ids and upserts clips by uid and updated_at. Each successful import reached
 * from restoreFromUri ends with resetSyncState.
 */
package com.obdezo.clipboard.database;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.obdezo.clipboard.App;
import com.obdezo.clipboard.BackupProgressListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import kotlin.text.Charsets;

import np.NPFog;

import app.sync.SyncRunnable;
import app.settings.StringUtils;

/**
 * Xuất và nhập backup của app: JSON v1, ZIP v2 (kèm ảnh) và nhập backup JSON do Clipper xuất ra.
 */
public final class BackupTransfer {

    /**
     * Shared by export and import. HTML escaping is off, so characters such as < and & stay
     * literal in clip text. Null fields are written as explicit JSON nulls rather than being left
     * out.
     */
    public final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /**
     * Đặt watermark v1 về 0 và tăng {@code restore_epoch}. Nếu có dữ liệu được import thì
     * xóa cờ {@code first_sync_done} và tăng {@code restore_epoch} thêm một lần nữa.
     */
    public static void resetSyncState(Context context, int importedCount) {
        // Two separate commits. The first always runs and raises restore_epoch by one, e.g. from 4
        // to 5. When something was imported, the second also clears first_sync_done and raises the
        // epoch again, to 6. commit() writes synchronously, so the values are stored before the
        // caller continues. Any failure is swallowed, so a preferences error does not fail the
        // restore.
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences("sync_state", Context.MODE_PRIVATE);
            preferences.edit().putLong("v1_watermark", 0L)
                    .putLong("restore_epoch", preferences.getLong("restore_epoch", 0L) + 1L).commit();
        } catch (Throwable ignored) {
        }
        // A count of zero or less stops here and leaves first_sync_done untouched.
        if (importedCount <= 0) {
            return;
        }
        try {
            // Re-reads restore_epoch so the second increment builds on the value the first commit
            // stored.
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences("sync_state", Context.MODE_PRIVATE);
            preferences.edit().putBoolean("first_sync_done", false)
                    .putLong("restore_epoch", preferences.getLong("restore_epoch", 0L) + 1L).commit();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Classifies a JSON backup in one streaming pass without building a tree, and lenient parsing
     * accepts loosely formed JSON. The app's own format wins if the top-level format field matches
     * case-insensitively. Otherwise the file is the list-based legacy kind only when info.package
     * ends with the checked suffix, info.export_version is at least 3 and a top-level lists key
     * exists. Everything else is UNKNOWN, and a top level that is not an object throws from
     * beginObject.
     */
    public static BackupManager.JsonKind detectBackupKind(File file) throws IOException {
        try (InputStream inputStream = new FileInputStream(file);
             InputStreamReader reader = new InputStreamReader(
                     inputStream, Charsets.UTF_8);
             JsonReader jsonReader = new JsonReader(reader)) {
            jsonReader.setLenient(true);
            jsonReader.beginObject();

            String format = "";
            String pkg = "";
            int exportVersion = -1;
            boolean hasLists = false;

            while (jsonReader.hasNext()) {
                String key = jsonReader.nextName();

                if ("format".equals(key)) {
                    format = readNullableString(jsonReader);
                    continue;
                }

                // info is descended into only when it is an object; any other value, null
                // included, falls through to the skip below.
                if ("info".equals(key) && jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                    jsonReader.beginObject();
                    while (jsonReader.hasNext()) {
                        String infoKey = jsonReader.nextName();
                        if ("package".equals(infoKey)) {
                            pkg = readNullableString(jsonReader);
                        } else if ("export_version".equals(infoKey)) {
                            // A null export_version counts as 0, which fails the at-least-3 test.
                            if (jsonReader.peek() == JsonToken.NULL) {
                                jsonReader.nextNull();
                                exportVersion = 0;
                            } else {
                                exportVersion = jsonReader.nextInt();
                            }
                        } else {
                            skipNullOrValue(jsonReader);
                        }
                    }
                    jsonReader.endObject();
                    continue;
                }

                // Only the presence of lists matters here. Its content is skipped, so even an
                // empty array counts.
                if ("lists".equals(key)) {
                    hasLists = true;
                    jsonReader.skipValue();
                } else {
                    jsonReader.skipValue();
                }
            }

            jsonReader.endObject();

            // readNullableString returns null for a JSON null package; normalizing it keeps the
            // toLowerCase call below from failing.
            if (pkg == null) {
                pkg = "";
            }

            if (format != null && "Clipboard+".equalsIgnoreCase(format)) {
                return BackupManager.JsonKind.CLIPBOARD_PLUS;
            }
            // Example: a package ending in the suffix, export_version 3 and a lists key give
            // CLIPPER_V3, while export_version 2 gives UNKNOWN.
            if (pkg.toLowerCase().endsWith(".rojekti.clipper")
                    && exportVersion >= 3
                    && hasLists) {
                return BackupManager.JsonKind.CLIPPER_V3;
            }

            return BackupManager.JsonKind.UNKNOWN;
        }
    }

    /**
     * Builds a one-line label from platform build fields, e.g. manufacturer X, model Y and release
     * 14 give "X Y / Android 14". It is stored in exported backups as the device field.
     */
    public static String deviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " / Android " + Build.VERSION.RELEASE;
    }

    /**
     * Nhập backup JSON của Clipper: lượt đọc đầu tạo các group còn thiếu, lượt thứ hai nhập clip theo lô.
     */
    public static void restoreLegacyClipper(Context context,
                                            File tempJson,
                                            BackupProgressListener listener)
            throws IOException {

        // Called before either pass reads the file.
        App.getDatabaseManager().prepareRestore();

        // Maps existing group names to ids, so groups already present are not recreated and clips
        // can be placed in them. Keys are case-sensitive, and if two groups share a name the later
        // one from getAll wins. A failure while loading leaves the map partial or empty, and the
        // import continues.
        HashMap<String, Long> groupIdByName = new HashMap<>();
        try {
            for (GroupItem g : App.getDatabaseManager().groupDao.getAll()) {
                String name = BackupManager.GroupCompat.getName(g);
                if (name != null) groupIdByName.put(name, BackupManager.GroupCompat.getId(g));
            }
        } catch (Throwable ignored) {
        }

        // First pass: reads only the lists array and collects each list's name and position,
        // skipping clippings. Groups are created here so their ids exist before any clip needs
        // them.
        ArrayList<GroupItem> groupBatch = new ArrayList<>();
        {
            try (InputStream in = new FileInputStream(tempJson);
                 InputStreamReader reader = new InputStreamReader(
                         in, Charsets.UTF_8);
                 JsonReader jr = new JsonReader(reader)) {
                jr.setLenient(true);

                jr.beginObject();
                while (jr.hasNext()) {
                    String name = jr.nextName();
                    if (!"lists".equals(name)) {
                        jr.skipValue();
                        continue;
                    }

                    jr.beginArray();
                    while (jr.hasNext()) {
                        jr.beginObject();

                        String groupName = null;
                        int groupPos = 0;

                        while (jr.hasNext()) {
                            String k = jr.nextName();
                            if ("name".equals(k)) {
                                groupName = readNullableString(jr);
                            } else if ("position".equals(k)) {
                                if (jr.peek() == JsonToken.NULL) {
                                    jr.nextNull();
                                    groupPos = 0;
                                } else {
                                    groupPos = jr.nextInt();
                                }
                            } else if ("clippings".equals(k)) {
                                jr.skipValue();
                            } else {
                                jr.skipValue();
                            }
                        }
                        jr.endObject();

                        // A missing or null name becomes Unnamed, the same default the second pass
                        // uses, so both passes agree on the key.
                        if (groupName == null) groupName = "Unnamed";

                        // Clipboard and Snippets map to the fixed group ids -1 and 0 in the second
                        // pass, so they never become real groups. Names already in the database
                        // are skipped too.
                        if (groupName.equalsIgnoreCase("Clipboard")
                                || groupName.equalsIgnoreCase("Snippets")
                                || groupIdByName.containsKey(groupName)) {
                            continue;
                        }

                        GroupItem newGroup = new GroupItem(groupName);
                        BackupManager.GroupCompat.setPosition(newGroup, groupPos);
                        groupBatch.add(newGroup);
                    }
                    jr.endArray();
                }
                jr.endObject();
            }
        }

        // Each new group is stamped with the current time and this device's id as last editor,
        // then all are written in a single bulk insert.
        if (!groupBatch.isEmpty()) {
            listener.onStep("Restoring groups...");
            DatabaseManager dm = App.getDatabaseManager();
            for (GroupItem g : groupBatch) {
                if (g != null) {
                    String editor = dm.getDeviceId();
                    g.setUpdatedAt(System.currentTimeMillis());
                    g.setLastEditor(editor);
                }
            }
            App.getDatabaseManager().groupDao.insertOrReplace(groupBatch);

            // Reloads the whole name map so the second pass sees the ids the database assigned to
            // the new groups.
            groupIdByName.clear();
            for (GroupItem g : App.getDatabaseManager().groupDao.getAll()) {
                String name = BackupManager.GroupCompat.getName(g);
                if (name != null) groupIdByName.put(name, BackupManager.GroupCompat.getId(g));
            }
        }

        listener.onStep("Restoring clippings...");
        // Second pass: re-reads the file from the start and streams clips into batches of 500,
        // each written with insertOrReplace.
        final int CLIP_BATCH = 500;
        ArrayList<ClippingItem> clipBatch = new ArrayList<>(CLIP_BATCH);
        long clipsImported = 0;

        try (InputStream in = new FileInputStream(tempJson);
             InputStreamReader reader = new InputStreamReader(
                     in, Charsets.UTF_8);
             JsonReader jr = new JsonReader(reader)) {
            jr.setLenient(true);
            jr.beginObject();
            while (jr.hasNext()) {
                String name = jr.nextName();
                if (!"lists".equals(name)) {
                    jr.skipValue();
                    continue;
                }

                jr.beginArray();
                while (jr.hasNext()) {
                    jr.beginObject();

                    String groupName = null;
                    while (jr.hasNext()) {
                        String k = jr.nextName();
                        if ("name".equals(k)) {
                            groupName = readNullableString(jr);
                        } else if ("clippings".equals(k)) {
                            // The group is resolved when clippings is reached. If the name key
                            // comes after clippings in the same object, the name is not yet known
                            // and those clips use the Unnamed lookup.
                            if (groupName == null) groupName = "Unnamed";

                            // Clipboard gives -1, Snippets gives 0, a known name gives its
                            // database id, and any other name gives 0.
                            long groupId;
                            if (groupName.equalsIgnoreCase("Clipboard")) {
                                groupId = -1L;
                            } else if (groupName.equalsIgnoreCase("Snippets")) {
                                groupId = 0L;
                            } else if (groupIdByName.containsKey(groupName)) {
                                Long mapped = groupIdByName.get(groupName);
                                groupId = mapped != null ? mapped : 0L;
                            } else {
                                groupId = 0L;
                            }

                            jr.beginArray();
                            while (jr.hasNext()) {
                                jr.beginObject();

                                String title = null;
                                String contents = null;
                                boolean pinned = false;
                                long msFromMillis = 0L;
                                long msFromClipper = 0L;

                                while (jr.hasNext()) {
                                    String ck = jr.nextName();
                                    switch (ck) {
                                        case "title":
                                            title = readNullableString(jr);
                                            break;
                                        case "contents":
                                            contents = readNullableString(jr);
                                            break;
                                        case "pinned":
                                            if (jr.peek() == JsonToken.NULL) {
                                                jr.nextNull();
                                                pinned = false;
                                            } else {
                                                pinned = jr.nextBoolean();
                                            }
                                            break;
                                        case "timestamp_ms":
                                            msFromMillis = readLongOrZero(jr);
                                            break;
                                        case "timestamp":
                                            msFromClipper = readLongOrZero(jr);
                                            break;
                                        default:
                                            jr.skipValue();
                                            break;
                                    }
                                }
                                jr.endObject();

                                if (title == null) title = "";
                                if (contents == null) contents = "";

                                // timestamp_ms is preferred and taken as milliseconds. Otherwise
                                // timestamp is taken as seconds and scaled, e.g. 12 becomes 12000.
                                // If neither is positive, the import time is used. Timestamp and
                                // sort order always get the same value.
                                long timestamp;
                                if (msFromMillis > 0L) timestamp = msFromMillis;
                                else if (msFromClipper > 0L) timestamp = msFromClipper * 1000L;
                                else timestamp = System.currentTimeMillis();

                                ClippingItem clip = new ClippingItem();
                                clip.setTitle(title);
                                clip.setContent(contents);
                                clip.setPinned(pinned);
                                clip.setGroupid(groupId);
                                clip.setTimestamp(timestamp);
                                clip.setTimestamp_order(timestamp);

                                // These clips are text only, so the image-related fields are set
                                // to empty strings and zeros.
                                clip.setMime("text/plain");
                                clip.setContentHash("");
                                clip.setImagePath("");
                                clip.setThumbPath("");
                                clip.setWidth(0);
                                clip.setHeight(0);
                                clip.setSizeBytes(0L);

                                clipBatch.add(clip);
                                clipsImported++;

                                // Full batches are prepared and written at once to bound memory.
                                // Progress reports the running count with -1 as an unknown total.
                                if (clipBatch.size() >= CLIP_BATCH) {
                                    App.getDatabaseManager().prepareForInsert(clipBatch);
                                    App.getDatabaseManager().clippingDao.insertOrReplace(clipBatch.toArray(new ClippingItem[0]));
                                    clipBatch.clear();
                                    listener.onCount(context.getResources().getString(NPFog.d(2113510555)), clipsImported, -1);
                                }
                            }
                            jr.endArray();
                        } else {
                            jr.skipValue();
                        }
                    }
                    jr.endObject();
                }
                jr.endArray();
            }
            jr.endObject();
        }

        // Writes the final partial batch and reports with the total equal to the count. If the
        // last batch was exactly full, this block does not run and no final count is sent.
        if (!clipBatch.isEmpty()) {
            App.getDatabaseManager().prepareForInsert(clipBatch);
            App.getDatabaseManager().clippingDao.insertOrReplace(clipBatch.toArray(new ClippingItem[0]));
            listener.onCount(context.getResources().getString(2131821064), clipsImported, clipsImported);
        }

        listener.onStep("Clipper import completed.");
    }

    /**
     * Ghi một batch clip vào DB rồi làm rỗng batch; trả về số clip đã ghi.
     */
    public static int flushClippingBatch(DatabaseManager dm, ArrayList<ClippingItem> batch) {
        // An empty batch writes nothing and returns 0. Otherwise the size is taken before clear(),
        // so the result is the number handed to insertOrReplace, e.g. 500 for a full batch. The
        // caller's list is emptied and can be reused.
        if (batch.isEmpty()) return 0;
        int n = batch.size();
        dm.prepareForInsert(batch);
        dm.clippingDao.insertOrReplace(batch.toArray(new ClippingItem[0]));
        batch.clear();
        return n;
    }

    /**
     * Đọc một giá trị long; gặp {@code null} thì trả về 0.
     */
    public static long readLongOrZero(JsonReader jr) throws IOException {
        // Lets optional numeric fields read as 0 when null; a non-numeric value still throws from
        // nextLong.
        if (jr.peek() == JsonToken.NULL) {
            jr.nextNull();
            return 0L;
        }
        return jr.nextLong();
    }

    /**
     * Đọc một giá trị string; gặp {@code null} thì trả về {@code null}.
     */
    public static String readNullableString(JsonReader jr) throws IOException {
        // nextString also accepts a number token and returns its text, so a numeric title comes
        // through as a string.
        if (jr.peek() == JsonToken.NULL) {
            jr.nextNull();
            return null;
        }
        return jr.nextString();
    }

    /**
     * Turns both failure modes of ContentResolver.openOutputStream, a thrown exception and a null
     * stream, into an IOException with the same message. A thrown exception is kept as the cause.
     * The caller owns the returned stream and must close it.
     */
    public static OutputStream openOutputStream(Context context, ContentResolver cr, Uri uri) throws IOException {
        OutputStream os;
        try {
            os = cr.openOutputStream(uri);
        } catch (Exception e) {
            throw new IOException(context.getResources().getString(2131820733), e);
        }
        if (os == null) throw new IOException(context.getResources().getString(2131820733));
        return os;
    }

    private static boolean isPlainFileName(String name) {
        // Accepts a name only if it is a single path component: not empty, not . or .., with no
        // slash, backslash or NUL, and unchanged by File.getName. It is applied to manifest image
        // hashes before they become file and entry names, so a value like ../x or a/b is rejected.
        return !name.isEmpty()
                && !".".equals(name)
                && !"..".equals(name)
                && name.indexOf('/') < 0
                && name.indexOf('\\') < 0
                && name.indexOf('\0') < 0
                && name.equals(new File(name).getName());
    }

    public static void skipNullOrValue(JsonReader jr) throws IOException {
        // Consumes one value of any type, null included. Used for fields whose content is ignored.
        if (jr.peek() == JsonToken.NULL) {
            jr.nextNull();
            return;
        }
        jr.skipValue();
    }

    /**
     * Merges parsed groups and clips into the database and returns a count. Groups are handled
     * first because their new ids are needed to remap clip group ids. The returned count covers
     * only clips written through flushClippingBatch, that is the no-uid list; uid clips inserted
     * or updated one by one are not included.
     */
    public static int mergeImportedItems(Context context,
                                         List<GroupItem> importedGroups,
                                         ArrayList<ClippingItem> importedClipsWithUid,
                                         ArrayList<ClippingItem> importedClipsNoUid,
                                         BackupProgressListener listener) {
        DatabaseManager dm = App.getDatabaseManager();
        // Maps the old group id from the backup to the id in this database, or to -1 when the
        // match is a deleted group.
        HashMap<Long, Long> oldToNewGroupId = new HashMap<>();
        if (importedGroups != null && !importedGroups.isEmpty()) {
            // Lấy editor một lần cho cả batch.
            String batchEditor = dm.getDeviceId();

            for (GroupItem g : importedGroups) {
                if (g == null) continue; // file có thể chứa phần tử null; bỏ qua để không sập cả restore

                // The id as stored in the backup, which is the key that imported clips refer to.
                long oldId = g.getId();
                if (g.getUid().isEmpty()) g.setUid("");

                // Matches by uid first, then by the name of a live group. A name match is
                // overwritten only if its uid equals the imported one.
                GroupItem existingByUid = dm.groupDao.findByUid(g.getUid());
                GroupItem existing = existingByUid;
                // Không tìm thấy theo uid thì tìm group còn sống theo tên.
                if (existing == null && !StringUtils.isBlank(g.getName())) {
                    existing = dm.groupDao.findLiveByName(g.getName());
                }
                if (existing != null) {
                    // Cùng uid và bản import mới hơn thì ghi đè; ngược lại giữ nguyên bản đang có.
                    if (existing.getUid().equals(g.getUid())
                            && g.getUpdatedAt() > existing.getUpdatedAt()) {
                        existing.setName(g.getName());
                        existing.setSortOrder(g.getSortOrder());
                        existing.setDeleted(false);
                        existing.setUpdatedAt(g.getUpdatedAt());
                        existing.setLastEditor(batchEditor);
                        dm.groupDao.update(existing);
                    }
                    // If the stored group is deleted and was not revived by the update above, its
                    // clips go to group -1.
                    oldToNewGroupId.put(oldId, existing.isDeleted() ? -1L : existing.getId());
                    continue;
                }

                // Resetting the id lets the database assign a fresh one instead of reusing the
                // backup's id.
                g.setId(0);
                g.setDeleted(false);
                g.setLastEditor(batchEditor);
                if (g.getUpdatedAt() <= 0L) g.setUpdatedAt(System.currentTimeMillis());
                // Đẩy updated_at vượt mốc đã ghi nhận cho uid này (nếu có).
                Long knownHead = dm.knownGroupRevisions.remove(g.getUid());
                if (knownHead != null && g.getUpdatedAt() <= knownHead) {
                    g.setUpdatedAt(knownHead + 1L);
                }
                dm.groupDao.insert(g);

                // The new id is read back by uid. If that lookup fails, no mapping is stored and
                // this group's clips end up in -1.
                GroupItem inserted = dm.groupDao.findByUid(g.getUid());
                if (inserted != null) {
                    oldToNewGroupId.put(oldId, inserted.getId());
                }
            }
        }

        final int CLIP_BATCH = 500;
        // The progress total covers both lists.
        int totalToRestore = importedClipsWithUid.size() + importedClipsNoUid.size();
        int restoredSoFar = 0;
        int restoredTotal = 0;

        // Uid clips are processed in slices of 500. subList is a view, so setGroupid changes the
        // clip objects in the original list.
        for (int i = 0; i < importedClipsWithUid.size(); i += CLIP_BATCH) {
            List<ClippingItem> batch = importedClipsWithUid.subList(i, Math.min(i + CLIP_BATCH, importedClipsWithUid.size()));

            for (ClippingItem in : batch) {
                long oldGroupId = in.getGroupid();
                long newGroupId = oldGroupId;
                // -1 and 0 are fixed ids and pass through. Any other id is mapped, and an id
                // missing from the map becomes -1. For example, backup group 7 mapped to 12 gives
                // 12, while an unmapped 9 gives -1.
                if (oldGroupId != -1L && oldGroupId != 0L) {
                    Long mapped = oldToNewGroupId.get(oldGroupId);
                    newGroupId = mapped == null ? -1L : mapped;
                }
                in.setGroupid(newGroupId);
            }

            if (!batch.isEmpty()) {
                // Lấy editor một lần cho cả batch.
                String batchEditor = dm.getDeviceId();

                for (ClippingItem clip : batch) {
                    if (clip == null) continue; // file có thể chứa phần tử null; bỏ qua để không sập cả restore
                    // Clips with an empty uid are skipped entirely here: they are neither inserted
                    // nor counted as saved.
                    if (clip.getUid().isEmpty()) continue;
                    clip.setId(0);
                    clip.setDeleted(false);
                    // Gắn groupUid theo group id đã ánh xạ lại.
                    clip.setGroupUid(dm.groupUidOf(clip.getGroupid()));
                    DatabaseManager.normalizeClip(clip);
                    clip.setLastEditor(batchEditor);
                    if (clip.getUpdatedAt() <= 0L) clip.setUpdatedAt(System.currentTimeMillis());
                    // Đẩy updated_at vượt mốc đã ghi nhận cho uid này (nếu có).
                    Long knownHead = dm.knownClipRevisions.remove(clip.getUid());
                    if (knownHead != null && clip.getUpdatedAt() <= knownHead) {
                        clip.setUpdatedAt(knownHead + 1L);
                    }

                    // Đã có bản cùng uid: chỉ cập nhật khi bản import mới hơn.
                    String recordUid = clip.getUid();
                    // Upsert by uid. A stored row that is older is replaced under its existing id,
                    // and a stored row with an equal or newer updated_at wins, so the import is
                    // dropped. Only uids that are not yet stored are inserted.
                    Long existingUpdatedAt = dm.clippingDao.findUpdatedAtByUid(recordUid);
                    if (existingUpdatedAt != null) {
                        if (existingUpdatedAt < clip.getUpdatedAt()) {
                            Long existingId = dm.clippingDao.findIdByUid(clip.getUid());
                            if (existingId != null) {
                                clip.setId(existingId);
                                dm.clippingDao.update(clip);
                            }
                        }
                        continue;
                    }

                    dm.clippingDao.insert(clip);
                }
            }

            // Progress counts every clip in the slice, including skipped ones.
            restoredSoFar += batch.size();
            restoredTotal = restoredSoFar;
            listener.onCount(context.getResources().getString(2131821064), restoredSoFar, totalToRestore);
        }

        int totalSaved = 0;
        ArrayList<ClippingItem> clipBatch = new ArrayList<>(CLIP_BATCH);

        // No-uid clips cannot be matched, so each is added as a new row after its group id is
        // remapped the same way as above.
        for (ClippingItem clip : importedClipsNoUid) {
            clip.setId(0);
            clip.setDeleted(false);

            long oldGroupId = clip.getGroupid();
            long newGroupId = oldGroupId;
            if (oldGroupId != -1L && oldGroupId != 0L) {
                Long mapped = oldToNewGroupId.get(oldGroupId);
                newGroupId = mapped == null ? -1L : mapped;
            }
            clip.setGroupid(newGroupId);

            clipBatch.add(clip);
            // restoredTotal continues from the uid phase, so progress runs up to totalToRestore.
            restoredTotal++;

            if (clipBatch.size() >= CLIP_BATCH) {
                totalSaved += flushClippingBatch(dm, clipBatch);
                listener.onCount(context.getResources().getString(2131821064), restoredTotal, totalToRestore);
            }
        }

        // Flushes the remainder, then sends a final count even when nothing was left to flush.
        totalSaved += flushClippingBatch(dm, clipBatch);
        listener.onCount(context.getResources().getString(2131821064), restoredTotal, totalToRestore);
        return totalSaved;
    }

    /**
     * Writes all groups and clips to the given Uri, choosing the format by content. With no image
     * clip, a single JSON document (version 1) is written despite the parameter name. With at
     * least one image, a ZIP (version 2) is written.
     */
    public final void exportBackup(Context context, Uri zipUri, BackupManager.Progress progress) throws IOException {
        List<GroupItem> groups = App.getDatabaseManager().groupDao.getAll();
        List<ClippingItem> clips = App.getDatabaseManager().clippingDao.getAll();

        boolean v2Needed = false;
        for (ClippingItem c : clips) {
            if (c.isImage()) {
                v2Needed = true;
                break;
            }
        }

        ContentResolver resolver = context.getContentResolver();

        // Version 1 streams through a JsonWriter over a 256 KiB buffer, so the document is never
        // built in memory. gson serializes each item straight into the writer.
        if (!v2Needed) {
            try (OutputStream rawOs = openOutputStream(context, resolver, zipUri);
                 BufferedOutputStream bos = new BufferedOutputStream(rawOs, 256 * 1024);
                 OutputStreamWriter osw = new OutputStreamWriter(bos, Charsets.UTF_8);
                 JsonWriter jw = new JsonWriter(osw)) {

                jw.setIndent("  ");
                jw.beginObject();

                jw.name("format").value("Clipboard+");
                jw.name("version").value(1L);
                jw.name("created_at").value(System.currentTimeMillis());
                jw.name("device").value(deviceInfo());

                // counts is written before the arrays so a reader learns the clip total before it
                // streams the clips, as importClipboardPlusJson does.
                jw.name("counts");
                jw.beginObject();
                jw.name("clips").value(clips.size());
                jw.name("groups").value(groups.size());
                jw.endObject();

                jw.name("groups");
                jw.beginArray();
                for (GroupItem g : groups) {
                    gson.toJson(g, GroupItem.class, jw);
                }
                jw.endArray();

                jw.name("clips");
                jw.beginArray();
                long i = 0;
                for (ClippingItem c : clips) {
                    gson.toJson(c, ClippingItem.class, jw);
                    i++;
                    // Reports progress every 100 clips, e.g. 250 clips report at 100 and 200. No
                    // final report is sent.
                    if (progress != null && i % 100 == 0) {
                        progress.onCount(context.getResources().getString(NPFog.d(2113510546)), i, clips.size());
                    }
                }
                jw.endArray();

                jw.endObject();
            }
            return;
        }

        try (OutputStream rawOs = openOutputStream(context, resolver, zipUri);
             BufferedOutputStream bos = new BufferedOutputStream(rawOs, 256 * 1024);
             ZipOutputStream zos = new ZipOutputStream(bos)) {

            // The manifest is filled in memory while images are streamed into the ZIP. It is
            // written last because clip entries get their image hash during the loop.
            BackupManager.ManifestV2 manifest = new BackupManager.ManifestV2();
            manifest.format = "Clipboard+";
            manifest.version = 2;
            manifest.createdAt = System.currentTimeMillis();
            manifest.device = deviceInfo();
            manifest.groups.addAll(groups);

            // Holds the hashes already written, so two clips with the same image share one entry.
            HashSet<String> imgSet = new HashSet<>();

            int imageTotal = 0;
            for (ClippingItem c : clips) {
                if (c.isImage()) imageTotal++;
            }
            long imagesDone = 0;

            for (ClippingItem c : clips) {
                BackupManager.ManifestV2.ClipEntry ce = BackupManager.ManifestV2.ClipEntry.from(c);
                manifest.clips.add(ce);

                if (c.isImage()) {
                    String sha = c.getContentHash();
                    // A clip without a stored hash gets one computed from its image file. If that
                    // fails or the hash is blank, the clip stays in the manifest without an image
                    // reference.
                    if (StringUtils.isBlank(sha)) {
                        try {
                            File f = new File(c.getImagePath());
                            sha = StringUtils.hashFile(f);
                        } catch (Throwable ignored) {
                        }
                    }
                    if (StringUtils.isBlank(sha)) continue;

                    BackupManager.ManifestV2.ImageRef ir = new BackupManager.ManifestV2.ImageRef();
                    ir.sha256 = sha;
                    ir.mime = c.getMime();
                    ir.width = c.getWidth();
                    ir.height = c.getHeight();
                    ir.bytes = c.getSizeBytes();

                    // Only the first clip with a given hash adds the image record and the file.
                    // The record is added even when the source file is missing, in which case no
                    // entry is written.
                    if (!imgSet.contains(sha)) {
                        imgSet.add(sha);
                        manifest.images.add(ir);

                        File src = new File(c.getImagePath());
                        if (src.exists()) {
                            // Entries are named by hash alone, which matches what the restore side
                            // looks up as images/ plus the hash.
                            String entryName = "images/" + sha;
                            ZipEntry ze = new ZipEntry(entryName);
                            ze.setTime(System.currentTimeMillis());
                            zos.putNextEntry(ze);

                            try (InputStream fis = new FileInputStream(src)) {
                                byte[] buf = new byte[64 * 1024];
                                int r;
                                while ((r = fis.read(buf)) != -1) {
                                    zos.write(buf, 0, r);
                                }
                            }
                            zos.closeEntry();
                        }
                    }

                    ce.imageSha256 = sha;
                    imagesDone++;
                    // Reports every 10 images and when the count reaches the image total.
                    if (progress != null && (imagesDone % 10 == 0 || imagesDone == imageTotal)) {
                        progress.onCount(context.getResources().getString(NPFog.d(2113510544)), imagesDone, imageTotal);
                    }
                }
            }

            manifest.counts.clips = clips.size();
            manifest.counts.groups = groups.size();
            // The images count is the number of distinct hashes, which can be less than the number
            // of image clips.
            manifest.counts.images = manifest.images.size();

            ZipEntry mze = new ZipEntry("manifest.json");
            zos.putNextEntry(mze);
            zos.write(gson.toJson(manifest).getBytes(Charsets.UTF_8));
            zos.closeEntry();

            // finish() writes the ZIP directory; the try block then closes the streams.
            zos.finish();
        }
    }

    /**
     * Imports a list-based legacy backup. The image and thumbnail directories are cleared before
     * the import runs. SyncRunnable receives this instance, the file, the listener and the value
     * 5, and runs through runInTransaction. resetSyncState gets 1, so both of its steps run on
     * success.
     */
    public final void importClipperBackup(Context context, File tempJson, BackupProgressListener l) throws IOException {
        l.onStep("Importing Clipper backup...");
        BackupManager.BackupUtils.clearImagesDir(context);
        BackupManager.BackupUtils.clearThumbsDir(context);
        try {
            App.getDatabaseManager().runInTransaction(new SyncRunnable(this, context, tempJson, l, 5));
            resetSyncState(context, 1);
        } catch (RuntimeException e) {
            // Unwraps an IOException carried as the cause of a RuntimeException so callers see the
            // I/O error directly. Other runtime errors are rethrown as they are.
            if (e.getCause() instanceof IOException) throw (IOException) e.getCause();
            throw e;
        }
    }

    /**
     * Streams a JSON backup in the app's own format and collects groups and clips in memory. It
     * then checks the header, clears the image and thumbnail directories, imports through
     * ImportTask and resets sync state. The header is checked only after the whole file is read,
     * but nothing is cleared or written before that check. The stream is closed here when the
     * reader closes.
     */
    public final void importClipboardPlusJson(Context context, FileInputStream fis, BackupProgressListener l) throws IOException {
        try (InputStreamReader isr = new InputStreamReader(fis, Charsets.UTF_8);
             JsonReader jr = new JsonReader(isr)) {

            jr.setLenient(true);

            ArrayList<GroupItem> importedGroups = new ArrayList<>();
            ArrayList<ClippingItem> importedClipsWithUid = new ArrayList<>();
            ArrayList<ClippingItem> importedClipsNoUid = new ArrayList<>();

            String format = null;
            int version = -1;
            long countsClips = -1;

            jr.beginObject();
            while (jr.hasNext()) {
                String name = jr.nextName();
                switch (name) {
                    case "format":
                        format = readNullableString(jr);
                        break;
                    // A null version becomes 0, which the check after parsing rejects.
                    case "version":
                        if (jr.peek() == JsonToken.NULL) {
                            jr.nextNull();
                            version = 0;
                        } else {
                            version = jr.nextInt();
                        }
                        break;
                    case "device":
                        skipNullOrValue(jr);
                        break;
                    case "created_at":
                        skipNullOrValue(jr);
                        break;
                    // counts.clips serves only as the progress total, and it is used only if
                    // counts comes before clips in the file.
                    case "counts":
                        jr.beginObject();
                        while (jr.hasNext()) {
                            String cn = jr.nextName();
                            if ("clips".equals(cn)) {
                                countsClips = readLongOrZero(jr);
                            } else {
                                skipNullOrValue(jr);
                            }
                        }
                        jr.endObject();
                        break;
                    case "groups":
                        jr.beginArray();
                        while (jr.hasNext()) {
                            // A null array element becomes a null GroupItem and is kept;
                            // mergeImportedItems skips null groups.
                            GroupItem g = gson.fromJson(jr, GroupItem.class);
                            importedGroups.add(g);
                        }
                        jr.endArray();
                        break;
                    case "clips": {
                        jr.beginArray();
                        long count = 0;
                        // Loops until END_ARRAY rather than using hasNext, so each element, null
                        // or not, goes through gson and is counted.
                        while (jr.peek() != JsonToken.END_ARRAY) {
                            // Đọc thành JsonObject để còn kiểm tra được trường uid.
                            JsonObject tree = gson.fromJson(jr, JsonObject.class);
                            // A JSON null yields a null tree and no clip.
                            ClippingItem c = (tree == null) ? null : gson.fromJson(tree, ClippingItem.class);
                            if (c != null) {
                                // Gán lại nội dung qua setter.
                                c.setContent(c.getContent());
                                try {
                                    JsonElement uidEl = tree.get("uid");
                                    // A clip counts as having a uid only when uid is a non-empty
                                    // primitive. Missing, null, object and empty values all go to
                                    // the no-uid list.
                                    if (uidEl != null && uidEl.isJsonPrimitive() && !uidEl.getAsString().isEmpty()) {
                                        importedClipsWithUid.add(c);
                                    } else {
                                        importedClipsNoUid.add(c);
                                    }
                                } catch (Throwable ignored) {
                                    // Không đọc được uid thì xếp vào nhóm không có uid.
                                    importedClipsNoUid.add(c);
                                }
                            }
                            count++;
                            if (count % 100 == 0) {
                                // Uses counts.clips as the total when it is positive, otherwise -1
                                // for unknown.
                                long total = (countsClips > 0) ? countsClips : -1;
                                l.onCount(context.getResources().getString(NPFog.d(2113510548)), count, total);
                            }
                        }
                        jr.endArray();
                        break;
                    }
                    default:
                        jr.skipValue();
                        break;
                }
            }
            jr.endObject();

            // This is an exact, case-sensitive match, while detectBackupKind compares
            // case-insensitively.
            if (!"Clipboard+".equals(format)) {
                throw new IOException(context.getResources().getString(NPFog.d(2113510956)) + ": " + format);
            }
            // Only versions 1 and 2 are accepted. For example, 0 from a null and 3 are both
            // rejected, with the version in the message.
            if (version <= 0 || version > 2) {
                throw new IOException(context.getResources().getString(NPFog.d(2113510995)) + ": " + version);
            }

            BackupManager.BackupUtils.clearImagesDir(context);
            BackupManager.BackupUtils.clearThumbsDir(context);

            // A one-element array passed to the task and read after it returns; its value feeds
            // resetSyncState.
            final int[] importedClipsCount = {0};
            App.getDatabaseManager().runInTransaction(new ImportTask(
                    importedClipsCount, context, importedGroups,
                    importedClipsWithUid, importedClipsNoUid, l));

            resetSyncState(context, importedClipsCount[0]);
        }
    }

    /**
     * Entry point for restoring from a Uri. The first four bytes decide the path: the ZIP
     * local-header signature P K 3 4 selects the ZIP restore, and anything else is treated as
     * JSON. In both cases the Uri content is copied to a temp file, which is deleted in a finally
     * block. The stream opened here is used only for this check.
     */
    public final void restoreFromUri(Context context, Uri uri, BackupProgressListener l) throws IOException {
        ContentResolver resolver = context.getContentResolver();

        try (InputStream rawIs = resolver.openInputStream(uri)) {
            try (BufferedInputStream bis = new BufferedInputStream(rawIs)) {
                // mark/reset puts the peeked bytes back. A single read can return fewer than 4
                // bytes, in which case the source is treated as not being a ZIP.
                bis.mark(4);
                byte[] magic = new byte[4];
                int r = bis.read(magic);
                bis.reset();

                boolean isZip = (r == 4 && magic[0] == 'P' && magic[1] == 'K' && magic[2] == 3 && magic[3] == 4);

                File temp;
                if (isZip) {
                    File zip = BackupManager.BackupUtils.copyUriToTempFile(context, uri);
                    try {
                        // ZipFile needs a file it can read at random, hence the temp copy.
                        // manifest.json is required.
                        try (ZipFile zf = new ZipFile(zip)) {
                            ZipEntry mz = zf.getEntry("manifest.json");
                            if (mz == null) throw new IOException("Missing manifest.json");

                            BackupManager.ManifestV2 manifest;
                            try (InputStream mis = zf.getInputStream(mz);
                                 InputStreamReader misr = new InputStreamReader(
                                         mis, Charsets.UTF_8)) {
                                manifest = gson.fromJson(misr, BackupManager.ManifestV2.class);
                            }
                            if (manifest == null) {
                                throw new IOException(context.getResources().getString(2131820735));
                            }
                            // The manifest must carry the exact format string. A version above 2
                            // is rejected, while 0 or lower passes this check.
                            if (!"Clipboard+".equals(manifest.format)) {
                                throw new IOException(context.getResources().getString(2131820735));
                            }
                            if (manifest.version > 2) {
                                throw new IOException(context.getResources().getString(NPFog.d(2113510995)));
                            }

                            // Null lists in the manifest become empty lists, so a backup with
                            // missing sections restores what it has.
                            List<GroupItem> groups = manifest.groups != null ? manifest.groups : new ArrayList<>();
                            List<BackupManager.ManifestV2.ImageRef> images = manifest.images != null ? manifest.images : new ArrayList<>();
                            List<BackupManager.ManifestV2.ClipEntry> clipEntries = manifest.clips != null ? manifest.clips : new ArrayList<>();

                            // The directories are cleared only after the manifest has passed its
                            // checks.
                            BackupManager.BackupUtils.clearImagesDir(context);
                            BackupManager.BackupUtils.clearThumbsDir(context);

                            int imagesTotal = images.size();
                            int imagesDone = 0;

                            for (BackupManager.ManifestV2.ImageRef ir : images) {
                                // Records that are null, have a null hash or a hash that is not a
                                // plain file name are skipped before any path is built. Images
                                // listed without a ZIP entry are skipped as well and not counted.
                                if (ir == null || ir.sha256 == null || !isPlainFileName(ir.sha256)) continue;

                                String entryName = "images/" + ir.sha256;
                                ZipEntry ze = zf.getEntry(entryName);
                                if (ze == null) continue;

                                File outFile = BackupManager.BackupUtils.appImagePath(context, ir.sha256);
                                // An existing file with the same hash name is kept and not
                                // rewritten.
                                if (!outFile.exists()) {
                                    try (InputStream zis = zf.getInputStream(ze);
                                         OutputStream fos = new FileOutputStream(outFile)) {
                                        byte[] buf = new byte[64 * 1024];
                                        int rr;
                                        while ((rr = zis.read(buf)) != -1) {
                                            fos.write(buf, 0, rr);
                                        }
                                    }
                                }
                                imagesDone++;
                                // Reports every 10 extracted images and at the end. The last
                                // report fires only if every listed image was found.
                                if (imagesDone % 10 == 0 || imagesDone == imagesTotal) {
                                    l.onCount(context.getResources().getString(NPFog.d(2113510549)), imagesDone, imagesTotal);
                                }
                            }

                            ArrayList<ClippingItem> importedClipsWithUid = new ArrayList<>();
                            ArrayList<ClippingItem> importedClipsNoUid = new ArrayList<>();

                            // A clip entry that fails to convert is dropped, so one bad entry does
                            // not stop the restore. The uid split follows ce.hasUid.
                            for (BackupManager.ManifestV2.ClipEntry ce : clipEntries) {
                                if (ce == null) continue;
                                try {
                                    ClippingItem c = ce.toClippingItem(context);
                                    if (c != null) {
                                        if (ce.hasUid()) {
                                            importedClipsWithUid.add(c);
                                        } else {
                                            importedClipsNoUid.add(c);
                                        }
                                    }
                                } catch (Throwable ignored) {
                                }
                            }

                            // Same transaction call and sync reset as the JSON import.
                            final int[] importedClipsCount = {0};
                            App.getDatabaseManager().runInTransaction(new ImportTask(
                                    importedClipsCount, context, groups,
                                    importedClipsWithUid, importedClipsNoUid, l));

                            resetSyncState(context, importedClipsCount[0]);
                        }
                    } finally {
                        //noinspection ResultOfMethodCallIgnored
                        zip.delete();
                    }
                    return;
                }

                // Không phải zip: chép ra file .json tạm rồi nhận dạng định dạng.
                temp = BackupManager.BackupUtils.copyUriToTempFileWithSuffix(context, uri, ".json");
                try {
                    BackupManager.JsonKind kind = detectBackupKind(temp);
                    // The list-based legacy kind goes to importClipperBackup. Every other kind,
                    // UNKNOWN included, goes to importClipboardPlusJson, which rejects files whose
                    // header does not match.
                    if (kind == BackupManager.JsonKind.CLIPPER_V3) {
                        importClipperBackup(context, temp, l);
                    } else if (kind == BackupManager.JsonKind.CLIPBOARD_PLUS) {
                        try (FileInputStream fis = new FileInputStream(temp)) {
                            importClipboardPlusJson(context, fis, l);
                        }
                    } else {
                        try (FileInputStream fis = new FileInputStream(temp)) {
                            importClipboardPlusJson(context, fis, l);
                        }
                    }
                } finally {
                    //noinspection ResultOfMethodCallIgnored
                    temp.delete();
                }
            }
        }
    }
}
