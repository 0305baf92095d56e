/*
 * Synchronises the local clipping database with a Drive folder made of per-device segment files,
 * head files, image files and a shared sync.json manifest. syncNow lets only one cycle run at a
 * time, obtains an access token and calls runSync; if a SyncFileException escapes, it clears the
 * token and retries once. runSync lists remote files and asks SyncPolicy whether anything needs
 * doing. If so, it downloads pending segments and the manifest in parallel, merges remote records
 * into the database and fetches missing images. It then calls uploadSegments for its own data, may
 * publish a v1 device file, refreshes sync.json and deletes orphan images. SyncState carries
 * watermarks, file lists and manifest facts between cycles and is saved near the end of runSync.
 */
package app.sync;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.events.TaskWrapper;
import app.data.ActivityCompanion;
import app.drive.DriveAuth;
import app.settings.StringUtils;
import app.settings.DeviceIdentity;
import com.obdezo.clipboard.database.ClippingItem;
import com.obdezo.clipboard.database.DatabaseManager;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import segments.SegmentNames;

/**
 * Segment based synchronisation of clippings with Google Drive.
 */
public abstract class DriveSync {

    private static final String TAG = "DriveSync";

    /** Prevents two sync cycles from running at the same time. */
    public static final AtomicBoolean syncRunning = new AtomicBoolean(false);

    /** Deletes remote images no longer referenced locally, keeping them for at least a week. */
    public static void deleteOrphanImages(DriveClient drive, Map<String, NullSafePair> images,
                                          HashSet<String> referenced, long now) {
        // Only keys with the img_ prefix are considered; the 4-character prefix is cut off to get
        // the hash that local clippings reference.
        for (Map.Entry<String, NullSafePair> entry : images.entrySet()) {
            String key = entry.getKey();
            if (!key.startsWith("img_")) {
                continue;
            }
            String sha = key.substring(4);
            // A bare "img_" key gives an empty hash and is left alone, as is any image whose hash
            // some local clipping still uses.
            if (!sha.isEmpty() && !referenced.contains(sha)) {
                try {
                    // The pair's second value is parsed as an ISO-8601 instant and 604800000 ms is
                    // 7 days. For example, a file modified 3 days before now is kept, and one
                    // modified 8 days ago falls through to deletion.
                    if (now - Instant.parse(entry.getValue().second).toEpochMilli() < 604800000L) {
                        continue;
                    }
                } catch (Throwable th) {
                    // A timestamp that cannot be parsed keeps the file rather than risking its
                    // deletion.
                    continue;
                }
                try {
                    // The pair's first value is the Drive file id. A failed delete is only logged,
                    // so one bad file does not stop the remaining orphans from being processed.
                    drive.deleteFile(entry.getValue().first);
                } catch (Throwable th) {
                    Log.w(TAG, "orphan delete failed: ".concat(key), th);
                }
            }
        }
    }

    /**
     * Removes the direct children of the directory and then the directory itself, ignoring every
     * delete result. An absent directory is a no-op; runSync and uploadSegments use this in
     * finally blocks on their per-run cache directories.
     */
    public static void deleteDirectory(File dir) {
        if (!dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, so the
        // children step is skipped in that case.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        dir.delete();
    }

    /**
     * Linear scan of the manifest's device list that returns the first entry with a matching id,
     * or null when this device is not listed.
     */
    public static SyncDevice findDevice(SyncManifest manifest, String deviceId) {
        for (SyncDevice device : (ArrayList<SyncDevice>) manifest.devices) {
            if (deviceId.equals(device.deviceId)) {
                return device;
            }
        }
        return null;
    }

    /** Links local images to clippings, downloading those only present on Drive. */
    public static void downloadMissingImages(Context context, DatabaseManager db, DriveClient drive,
                                             Map<String, NullSafePair> images) {
        // Images are stored locally under their SHA-256 as the file name, so existence of that
        // file means the image is already present.
        File imagesDir = DatabaseManager.getImagesDir(context);
        List<ClippingItem> items;
        try {
            // If the query for unlinked image clippings fails, the whole pass is abandoned for
            // this cycle and retried on a later run.
            items = db.clippingDao.findImagesNotLinked();
        } catch (Throwable th) {
            Log.w(TAG, "image link query failed", th);
            return;
        }
        for (ClippingItem item : items) {
            String imageSha256 = item.getImageSha256();
            if (StringUtils.isEmpty(imageSha256)) {
                continue;
            }
            File target = new File(imagesDir, imageSha256);
            // The image may already be on disk, for example from another clipping with the same
            // hash, so it only needs linking and no download.
            if (target.exists()) {
                linkImage(db, item.getUid(), imageSha256, target, context);
                continue;
            }
            // An image that is neither local nor in the Drive listing cannot be fetched yet; the
            // clipping stays unlinked and is found again by the next query.
            NullSafePair remoteImage = images.get("img_" + imageSha256);
            if (remoteImage == null) {
                continue;
            }
            try {
                // The download goes to a .tmp file first and is renamed only when complete, so a
                // file named by the bare hash is never a partial download.
                File tmp = new File(imagesDir, imageSha256 + ".tmp");
                try {
                    drive.downloadToFile(tmp, remoteImage.first);
                } catch (Throwable th) {
                    // A failed download removes the partial temp file and rethrows to the outer
                    // catch, which logs it and moves on to the next clipping.
                    try {
                        tmp.delete();
                    } catch (Throwable ignored) {
                    }
                    throw th;
                }
                // If the rename fails, the temp file is dropped and the clipping is not linked, so
                // the next cycle tries again.
                if (!tmp.renameTo(target)) {
                    tmp.delete();
                    continue;
                }
                linkImage(db, item.getUid(), imageSha256, target, context);
            } catch (Throwable th) {
                Log.w(TAG, "image download failed: " + imageSha256, th);
            }
        }
    }

    /**
     * Re-reads the clipping by uid and links only when it still has no image path, so an already
     * linked clipping is never overwritten. It creates a thumbnail named <hash>_thumb.jpg; an
     * empty thumbnail path from createThumbnail is stored as null. Any failure is logged and
     * swallowed.
     */
    public static void linkImage(DatabaseManager db, String uid, String imageSha256, File file, Context context) {
        try {
            ClippingItem item = db.clippingDao.findByUid(uid);
            if (item != null && StringUtils.isEmpty(item.getImagePath())) {
                File thumb = new File(DatabaseManager.getThumbnailsDir(context), imageSha256 + "_thumb.jpg");
                String thumbPath = DatabaseManager.createThumbnail(file.getAbsolutePath(), thumb.getAbsolutePath());
                db.clippingDao.linkImagePaths(item.getId(), file.getAbsolutePath(),
                        StringUtils.isEmpty(thumbPath) ? null : thumbPath);
            }
        } catch (Throwable th) {
            Log.w(TAG, "link image failed", th);
        }
    }

    /** Reads sync.json; a missing file gives an empty manifest, an unreadable one null. */
    public static SyncManifest readManifest(DriveClient drive, String fileId) {
        // No file id means sync.json does not exist on Drive yet, which yields a fresh empty
        // manifest to be filled and uploaded.
        if (fileId == null) {
            return new SyncManifest();
        }
        try {
            return SyncManifest.fromJson(JsonParser.parseString(drive.downloadText(fileId)).getAsJsonObject());
        } catch (Throwable th) {
            Log.w(TAG, "manifest unreadable", th);
            // Returning null rather than an empty manifest lets callers tell a corrupt or
            // unreachable manifest apart from a missing one and skip rewriting it.
            return null;
        }
    }

    /**
     * Writes this device's records as segments plus a head file and uploads them.
     * Returns {images uploaded ? 1 : 0, record count}.
     */
    public static int[] uploadSegments(Context context, ActivityCompanion companion, DatabaseManager db,
                                       DriveClient drive, HashMap<String, NullSafePair> segments,
                                       HashSet<String> seen, SyncState state, ArrayList ownRecords,
                                       ArrayList mergedRecords, boolean rewrite, String fingerprint,
                                       Map<String, NullSafePair> images, String deviceId) throws Exception {
        // A random suffix gives each call its own work directory under the cache, removed in the
        // finally block whether or not the uploads succeed.
        File workDir = new File(context.getCacheDir(), "sync_v2_" + UUID.randomUUID());
        try {
            // mkdirs returns false also when the directory already exists, so only a path that is
            // still not a directory counts as a failure.
            if (!workDir.mkdirs() && !workDir.isDirectory()) {
                throw new IOException("cannot create " + workDir);
            }
            SegmentWriter writer = new SegmentWriter(companion, workDir, deviceId, mergedRecords);
            // These locals are working copies of SyncState. State is written back only after every
            // upload below has succeeded, so an exception leaves the stored watermarks untouched.
            long epoch = state.v2Generation;
            long cursor = state.v2SealSeq;
            long maxSeq = state.v2SealedWatermark;
            long bytes = state.v2SegmentBytes;
            long compactedBytes = state.v2CompactedBytes;
            int index = state.v2NextSegment;
            ArrayList<String[]> sealed = new ArrayList<>();
            int count = 0;
            if (rewrite) {
                // Start a new epoch and rewrite all records into sealed segments of up to 8 MiB.
                epoch = System.currentTimeMillis();
                maxSeq = 0L;
                bytes = 0L;
                index = 1;
                cursor = 0L;
                while (true) {
                    // Each call continues from cursor with a limit of 8388608 bytes (8 MiB) and
                    // returns a file, the offset to continue from and a summary of what it wrote.
                    PendingFile chunk = writer.write(Collections.EMPTY_LIST, cursor, 8388608L);
                    WriteSummary stats = chunk.summary;
                    File file = chunk.file;
                    int written = stats.count;
                    // A chunk with no records ends the loop. Its empty file is discarded, and the
                    // sealed total is remembered as compactedBytes, which SyncPolicy.needsCleanup
                    // compares against later growth.
                    if (written == 0) {
                        file.delete();
                        compactedBytes = bytes;
                        break;
                    }
                    // Segment names combine index, epoch and device id. For example, three full
                    // chunks get indices 1, 2 and 3 and leave index at 4 for the next sealed
                    // segment.
                    sealed.add(new String[]{SegmentNames.segmentName(index, epoch, deviceId), file.getPath()});
                    bytes += file.length();
                    cursor = chunk.offset;
                    maxSeq = Math.max(maxSeq, stats.maxUpdatedAt);
                    count += written;
                    index++;
                }
            }
            // The head holds everything after cursor and has no size limit.
            PendingFile head = writer.write(ownRecords, cursor, Long.MAX_VALUE);
            WriteSummary stats = head.summary;
            File headFile = head.file;
            // 1048576 bytes is 1 MiB. Sealing only happens in the incremental case, since a
            // rewrite has just sealed everything up to cursor.
            if (!rewrite && headFile.length() > 1048576L) {
                // The head grew past 1 MiB: seal it as a segment and start a new head.
                sealed.add(new String[]{SegmentNames.segmentName(index, epoch, deviceId), headFile.getPath()});
                bytes += headFile.length();
                cursor = head.offset;
                maxSeq = Math.max(maxSeq, stats.maxUpdatedAt);
                count += stats.count;
                // The new head starts at the advanced cursor, so records just sealed are not
                // repeated in it; index moves past the segment that was just named.
                head = writer.write(ownRecords, cursor, Long.MAX_VALUE);
                index++;
            }
            // total counts records in newly sealed segments plus the head and is returned to the
            // caller.
            int total = count + head.summary.count;
            // Images go up before any segment or the head. If one fails, the segments still
            // upload, but v2HeadSeq and publishedWatermark are not advanced.
            boolean imagesUploaded = uploadImages(db, drive, images, writer.records);
            for (String[] entry : sealed) {
                // An existing file of the same name is updated in place through its Drive id
                // rather than duplicated. The map entry is replaced with the returned pair, and
                // the name is recorded in seen.
                NullSafePair existing = segments.get(entry[0]);
                String name = entry[0];
                segments.put(name, drive.uploadFile(name, new File(entry[1]), "application/json",
                        existing == null ? null : existing.first));
                seen.add(entry[0]);
            }
            String headName = "head_" + deviceId + ".json";
            NullSafePair existingHead = segments.get(headName);
            segments.put(headName, drive.uploadFile(headName, head.file, "application/json",
                    existingHead == null ? null : existingHead.first));
            seen.add(headName);
            // Remove this device's segments from older epochs.
            for (String name : new ArrayList<>(segments.keySet())) {
                EventSink parsed = SegmentNames.find(name);
                if (parsed != null && parsed.kind == 3 && parsed.name.equals(deviceId)
                        && parsed.epoch != epoch) {
                    try {
                        drive.deleteFile(segments.get(name).first);
                        segments.remove(name);
                    } catch (SyncFileException e) {
                        throw e;
                    } catch (Throwable th) {
                        Log.w(TAG, "old segment delete failed: " + name, th);
                    }
                }
            }
            // Reached only after all uploads succeeded. The next incremental cycle resumes from
            // these epoch, index, cursor and byte counts.
            state.v2Generation = epoch;
            state.v2NextSegment = index;
            state.v2SealSeq = cursor;
            state.v2SealedWatermark = maxSeq;
            state.v2SegmentBytes = bytes;
            state.v2CompactedBytes = compactedBytes;
            state.v2DbInstance = fingerprint;
            if (imagesUploaded) {
                // The head offset is usually past cursor; taking the maximum guards the case where
                // the head wrote nothing beyond it.
                state.v2HeadSeq = Math.max(cursor, head.offset);
                state.publishedWatermark = Math.max(maxSeq, head.summary.maxUpdatedAt);
            }
            return new int[]{imagesUploaded ? 1 : 0, total};
        } finally {
            deleteDirectory(workDir);
        }
    }

    /**
     * Returns a new map holding only the files whose names SegmentNames recognises; the listing
     * passed in is not modified.
     */
    public static HashMap<String, NullSafePair> filterSegments(HashMap<String, NullSafePair> files) {
        HashMap<String, NullSafePair> result = new HashMap<>();
        for (Map.Entry<String, NullSafePair> entry : files.entrySet()) {
            if (SegmentNames.find(entry.getKey()) != null) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    public static SyncOptions runSync(Context context, DriveClient drive, boolean scheduled) throws Exception {
        // A null client means there is no signed-in account or no token. This is reported as an
        // unsuccessful cycle without touching Drive or local state.
        if (drive == null) {
            return new SyncOptions(false);
        }
        ActivityCompanion companion = new ActivityCompanion(context);
        DatabaseManager db = DatabaseManager.getInstance(context);
        String deviceId = DeviceIdentity.getDeviceId(context);
        String deviceFileName = "device_" + deviceId + ".json";
        String headFileName = "head_" + deviceId + ".json";
        SyncState state = SyncState.load(context);
        // Records without an owner are assigned to this device before anything is read, so they
        // are counted as its own data in this cycle.
        int claimed = companion.claimOwnerless(deviceId);
        if (claimed > 0) {
            Log.i(TAG, "claimed " + claimed + " ownerless records");
        }
        // ensureFolder receives the cached folder id and its result replaces it, so later calls in
        // this cycle use a valid folder.
        state.folderId = drive.ensureFolder(state.folderId);
        ExecutorService prefetch;
        if (scheduled) {
            prefetch = Executors.newSingleThreadExecutor();
        } else {
            prefetch = null;
        }
        // Scheduled runs start the image listing on a separate thread so it overlaps listNonImageFiles.
        // shutdown() only stops new submissions; the queued listing still runs.
        Future imageListing = prefetch == null ? null : prefetch.submit(new DriveImageListTask(drive, 0));
        if (prefetch != null) {
            prefetch.shutdown();
        }
        HashMap<String, NullSafePair> files = drive.listNonImageFiles();
        HashMap<String, NullSafePair> segments = filterSegments(files);
        // An empty segment listing while SyncState still remembers remote files suggests a stale
        // folder id. The prefetched image listing is dropped because it may describe the old
        // folder, and it is resubmitted on the pool below.
        if (segments.isEmpty() && !state.remoteFiles.isEmpty()) {
            // Known segments vanished: look the folder up again.
            state.folderId = drive.findOrCreateFolder();
            files = drive.listNonImageFiles();
            segments = filterSegments(files);
            imageListing = null;
        }
        long now = System.currentTimeMillis();
        long localSeq = companion.getMaxSeq(deviceId);
        long uploadedSeq = state.publishedWatermark;
        boolean bootstrapped = SyncMeta.isBootstrapped(context);
        // State that already finished a first sync but has no database fingerprint counts as
        // bootstrapped, so the own-segment completeness check is skipped from now on.
        if (!bootstrapped && state.v2DbInstance == null && state.firstSyncDone) {
            SyncMeta.writer(context)
                    .execute("INSERT OR REPLACE INTO sync_meta (k, v) VALUES (?, 1)", new Object[]{"bootstrapped"});
            bootstrapped = true;
        }
        String fingerprint = SyncMeta.instanceId(context);
        boolean sameFingerprint = fingerprint.equals(state.v2DbInstance);
        // The fingerprint identifies the local database instance. A mismatch means the database
        // was replaced, so local data is treated as changed and, if a fingerprint was stored
        // before, a full scan is forced.
        boolean localChanged = !sameFingerprint
                || SyncMeta.hasOwnChangesAfter(context, deviceId, state.v2HeadSeq);
        boolean fullScan = SyncPolicy.needsRebuild(
                scheduled && SyncPolicy.needsUpdate(now, state.lastFullResyncAt),
                state.remoteFiles.size(), localSeq, uploadedSeq)
                || (state.v2DbInstance != null && !sameFingerprint);
        // For example, a localSeq of 120 against a published watermark of 100 means 20 sequence
        // steps of own changes are not yet on Drive.
        boolean hasLocalChanges = localSeq > uploadedSeq || localChanged;
        boolean publishPending = state.needsV1 && localSeq > state.v1Watermark;
        // Pending keys are remote segments not yet taken in as recorded in SyncState.remoteFiles;
        // with fullScan false only new or changed ones count.
        boolean hasNewSegments = !SyncPolicy.getPendingKeys(segments, deviceId, bootstrapped,
                state.remoteFiles, false).isEmpty();
        boolean ownSegmentsMissing = bootstrapped
                && SyncPolicy.hasUnselectedKey(segments.keySet(), state.remoteFiles, deviceId);
        boolean rewrite = SyncPolicy.needsCleanup(state.v2Generation, state.v2SegmentBytes, state.v2CompactedBytes,
                sameFingerprint, ownSegmentsMissing);
        // With nothing to scan, upload, publish or rewrite, the cycle ends early but still saves
        // state, keeping the folder id found above.
        if (!ownSegmentsMissing && !rewrite
                && SyncPolicy.isNoneSet(fullScan, hasLocalChanges || publishPending, hasNewSegments)) {
            state.save(context);
            return new SyncOptions(true);
        }
        NullSafePair manifestFile = files.get("sync.json");
        String manifestId = manifestFile == null ? null : manifestFile.first;
        String deviceName = DeviceIdentity.getDeviceName(context);
        // The pair's second value is the modified time; comparing it with the stored one tells
        // whether another device has rewritten sync.json since this device last read it.
        boolean manifestUnchanged = manifestFile != null && manifestFile.second.equals(state.manifestModified);
        boolean deviceStale = !(deviceName.equals(state.manifestMyName) && state.manifestMyMaxSchema >= 2);
        boolean refreshManifest;
        if (manifestUnchanged) {
            boolean listed = state.manifestHasMe;
            long writtenAt = state.manifestSavedAt;
            // Skip re-reading only while this device was listed within the last day.
            refreshManifest = !(listed && !deviceStale && now >= writtenAt && now - writtenAt < 86400000L);
        } else {
            refreshManifest = true;
        }
        ArrayList<String> toPull = SyncPolicy.getPendingKeys(segments, deviceId, bootstrapped,
                state.remoteFiles, fullScan);
        File workDir = new File(context.getCacheDir(), "sync_pull_" + UUID.randomUUID());
        try {
            if (!workDir.mkdirs() && !workDir.isDirectory()) {
                throw new IOException("cannot create " + workDir);
            }
            // Two extra threads cover the manifest and image listing, capped at 6. For example, 1
            // segment gives 3 threads and 10 segments give 6.
            ExecutorService pool = Executors.newFixedThreadPool(Math.min(6, toPull.size() + 2));
            LinkedHashMap<String, Future> downloads = new LinkedHashMap<>();
            SyncManifest manifest;
            boolean manifestFailed;
            Map<String, NullSafePair> images;
            try {
                Future manifestFuture = refreshManifest
                        ? pool.submit(new MultiTaskCallable(drive, 0, manifestId)) : null;
                if (imageListing == null) {
                    imageListing = pool.submit(new DriveImageListTask(drive, 1));
                }
                int index = 0;
                for (String name : toPull) {
                    String fileId = segments.get(name).first;
                    // Downloads are stored under numeric names in the work directory, so remote
                    // names never become local paths.
                    File target = new File(workDir, index + ".json");
                    // Downloads are keyed by segment name in toPull order, so results are read
                    // back and merged in that same order.
                    downloads.put(name, pool.submit(new WorkCallable(drive, fileId, target, 0)));
                    index++;
                }
                if (manifestFuture != null) {
                    try {
                        // Unwrap the task failure so a SyncFileException reaches syncNow,
                        // which refreshes the token and retries. Any other failure of the manifest
                        // read aborts the cycle.
                        manifest = (SyncManifest) manifestFuture.get();
                    } catch (ExecutionException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof Exception) {
                            throw (Exception) cause;
                        }
                        throw e;
                    }
                    // A null manifest means sync.json was unreadable; manifestFailed later
                    // prevents this cycle from overwriting it.
                    manifestFailed = manifest == null;
                } else {
                    manifest = null;
                    manifestFailed = false;
                }
                if (manifest != null) {
                    SyncDevice self = findDevice(manifest, deviceId);
                    state.manifestModified = manifestFile == null ? null : manifestFile.second;
                    state.manifestSchema = manifest.schemaVersion;
                    state.manifestHasMe = self != null;
                    state.manifestMyName = self == null ? null : self.name;
                    state.manifestMyMaxSchema = self == null ? 0 : self.maxSchema;
                    // needsV1 is recomputed from the device list each time the manifest is read
                    // and decides whether the v1 device file is published below.
                    state.needsV1 = SyncPolicy.hasRecentOutdatedDevice(manifest.devices, now, deviceId);
                }
                // Remote data written with a newer schema is not touched.
                if ((manifest != null ? manifest.schemaVersion : state.manifestSchema) > 2) {
                    return new SyncOptions(false);
                }
                try {
                    try {
                        images = (Map<String, NullSafePair>) imageListing.get();
                    } catch (ExecutionException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof Exception) {
                            throw (Exception) cause;
                        }
                        throw e;
                    }
                } catch (SyncFileException e) {
                    throw e;
                } catch (Throwable th) {
                    Log.w(TAG, "image list failed \u2014 merging only this cycle", th);
                    images = null;
                }
                // Waiting for every download here means the pool has no running work when it is
                // shut down; errors are read again per segment below.
                for (Future download : downloads.values()) {
                    try {
                        download.get();
                    } catch (Throwable th) {
                        // Failures are reported when the result is read below.
                    }
                }
            } finally {
                pool.shutdown();
            }

            HashSet<String> seen = new HashSet<>();
            LinkedHashMap<String, File> pulled = new LinkedHashMap<>();
            ArrayList remoteRecords = new ArrayList<>();
            boolean ownSegmentUnreadable = false;
            boolean incomplete = false;
            // A download or parse failure is logged per segment and the loop moves on, so one bad
            // file does not block the others.
            for (Map.Entry<String, Future> entry : downloads.entrySet()) {
                String name = entry.getKey();
                try {
                    File file;
                    try {
                        file = (File) entry.getValue().get();
                    } catch (ExecutionException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof Exception) {
                            throw (Exception) cause;
                        }
                        throw e;
                    }
                    ArrayList records = new ArrayList<>();
                    // The segment is first read only for its records; a schema above 2 aborts
                    // before anything is written locally.
                    if (SyncFileReader.readGroups(file, new EventCollector(0, records)).schemaVersion > 2) {
                        return new SyncOptions(false);
                    }
                    remoteRecords.addAll(records);
                    pulled.put(name, file);
                    continue;
                } catch (SyncFileException e) {
                    throw e;
                } catch (SegmentReadException e) {
                    Log.w(TAG, "unreadable " + name, e);
                    EventSink parsed = SegmentNames.find(name);
                    if (parsed != null && parsed.name.equals(deviceId)) {
                        ownSegmentUnreadable = true;
                    }
                } catch (Throwable th) {
                    Log.w(TAG, "skip " + name, th);
                }
                // Any failed segment marks the cycle incomplete, which blocks orphan deletion and
                // the lastFullResyncAt update.
                incomplete = true;
            }
            // On the first sync only, the clips of all pulled segments are read and passed to
            // SyncRunnable in one transaction. The one-element array lets the runnable report how
            // many remote uids were adopted.
            if (!state.firstSyncDone) {
                ArrayList firstSyncRecords = new ArrayList<>();
                for (Map.Entry<String, File> entry : pulled.entrySet()) {
                    try {
                        SyncFileReader.readClips(entry.getValue(), new EventCollector(1, firstSyncRecords));
                    } catch (Throwable th) {
                        Log.w(TAG, "first sync read failed: " + entry.getKey(), th);
                    }
                }
                int[] adopted = {0};
                db.runInTransaction(new SyncRunnable(adopted, db, firstSyncRecords, remoteRecords, 0));
                if (adopted[0] > 0) {
                    Log.i(TAG, "first sync: adopted " + adopted[0] + " remote uids");
                }
                // firstSyncDone is set even if some reads failed above, so adoption is attempted
                // only once per installation.
                state.firstSyncDone = true;
            }
            // Remote records and locally pending records are combined so that the uids of both
            // sides are covered when remote changes are applied.
            ArrayList allRecords = new ArrayList<>(remoteRecords);
            allRecords.addAll(companion.getPendingRecords());
            if (!remoteRecords.isEmpty()) {
                ArrayList uids = SyncPolicy.collectUids(allRecords);
                List none = Collections.EMPTY_LIST;
                companion.database.runInTransaction(
                        new ApplyRecordsTask(companion, uids, none, 0));
            }
            SegmentCollector merger = new SegmentCollector(companion);
            for (Map.Entry<String, File> entry : pulled.entrySet()) {
                try {
                    // Each file's clips stream into the shared merger and are flushed per file. A
                    // segment counts as seen only after a successful flush.
                    SyncFileReader.readClips(entry.getValue(), new TaskWrapper(2, merger));
                    merger.flush();
                    seen.add(entry.getKey());
                } catch (IOException e) {
                    // An IOException mid-file drops the merger's unflushed items and byte count,
                    // so a partial file is not carried into the next one, and marks the cycle
                    // incomplete.
                    merger.items.clear();
                    merger.pendingBytes = 0L;
                    incomplete = true;
                }
            }
            int applied = merger.appliedCount;
            ArrayList merged = merger.records;
            ArrayList<String> ownSegments = SyncPolicy.collectKeys(deviceId, segments.keySet());
            // Own data is known to be complete once every own segment was read.
            boolean complete = bootstrapped || ownSegments.isEmpty() || seen.containsAll(ownSegments)
                    || ownSegmentUnreadable;
            if (!bootstrapped && complete) {
                SyncMeta.writer(context)
                        .execute("INSERT OR REPLACE INTO sync_meta (k, v) VALUES (?, 1)", new Object[]{"bootstrapped"});
            }
            // The broadcast is limited to this app's package and is sent only when remote data
            // changed something.
            if (applied > 0 || !remoteRecords.isEmpty()) {
                context.sendBroadcast(new Intent("com.obdezo.clipboard.SYNC_APPLIED")
                        .setPackage(context.getPackageName()));
            }
            if (images != null) {
                downloadMissingImages(context, db, drive, images);
            }
            ArrayList ownRecords = companion.getOwnRecords(deviceId);
            boolean uploaded;
            // Uploading needs the image listing and complete own data. Without a rewrite, it is
            // skipped only when no full scan is due, nothing changed locally and a head file
            // already exists; a missing head always forces an upload.
            if (images != null && complete) {
                if (!rewrite) {
                    boolean hasHead = segments.containsKey(headFileName);
                    if (!fullScan && !hasLocalChanges && hasHead) {
                        uploaded = false;
                    } else {
                        uploadSegments(context, companion, db, drive, segments, seen, state, ownRecords, merged,
                                rewrite, fingerprint, images, deviceId);
                        uploaded = true;
                    }
                } else {
                    uploadSegments(context, companion, db, drive, segments, seen, state, ownRecords, merged,
                            rewrite, fingerprint, images, deviceId);
                    uploaded = true;
                }
            } else {
                uploaded = false;
            }
            boolean publishEnabled = state.needsV1;
            boolean publishDue = publishEnabled && localSeq > state.v1Watermark;
            boolean publish;
            if (images != null && complete && publishEnabled) {
                boolean hasDeviceFile = segments.containsKey(deviceFileName);
                // A v1 publish happens on a full scan, when own changes passed v1Watermark, or
                // when this device has no device file on Drive yet.
                publish = fullScan || publishDue || !hasDeviceFile;
            } else {
                publish = false;
            }
            long publishDelay;
            if (publish) {
                boolean hasDeviceFile = segments.containsKey(deviceFileName);
                // A non-zero delay postpones the publish; it is returned to the caller as the
                // retry delay in the result.
                publishDelay = SyncPolicy.remainingDelayMillis(state.lastPublishedBytes, state.lastPublishedAt, now, scheduled,
                        hasDeviceFile);
            } else {
                publishDelay = 0L;
            }
            boolean published;
            if (!publish || publishDelay != 0L) {
                published = false;
            } else {
                File publishFile = new File(workDir, "publish_v1.json");
                WriteSummary result;
                // Try-with-resources closes the writer before the stream, so the file is complete
                // before it is uploaded.
                try (FileOutputStream stream = new FileOutputStream(publishFile)) {
                    try (SyncFileWriter writer = new SyncFileWriter(stream, deviceId, System.currentTimeMillis(),
                            ownRecords, 1)) {
                        // Starting from 0 walks every own record, so the v1 file is always a full
                        // snapshot rather than a delta.
                        companion.forEachOwnRecord(deviceId, 0L, new TaskWrapper(3, writer));
                        result = writer.finish();
                    }
                }
                // Images are uploaded for the published records and the merged records alike.
                // v1Watermark advances only if all of them uploaded, so a failure republishes
                // later.
                ArrayList publishedRecords = new ArrayList<>((ArrayList) result.images);
                publishedRecords.addAll(merged);
                boolean imagesUploaded = uploadImages(db, drive, images, publishedRecords);
                NullSafePair existing = segments.get(deviceFileName);
                segments.put(deviceFileName, drive.uploadFile(deviceFileName, publishFile, "application/json",
                        existing == null ? null : existing.first));
                seen.add(deviceFileName);
                // Size and time of this publish feed remainingDelayMillis to throttle the next
                // one.
                state.lastPublishedBytes = publishFile.length();
                state.lastPublishedAt = System.currentTimeMillis();
                if (imagesUploaded) {
                    state.v1Watermark = result.maxUpdatedAt;
                }
                published = true;
            }
            boolean oldSchema = state.manifestMyMaxSchema < 2;
            // The manifest is considered only when it was read without failure and something was
            // uploaded or published, or this device is missing from it or listed with a schema
            // below 2.
            if (!manifestFailed && (uploaded || published || !state.manifestHasMe || oldSchema)) {
                boolean listed = state.manifestHasMe;
                boolean stale = !(deviceName.equals(state.manifestMyName) && !oldSchema);
                long writtenAt = state.manifestSavedAt;
                boolean rewriteManifest = !(listed && !stale && now >= writtenAt && now - writtenAt < 86400000L);
                if (rewriteManifest) {
                    // When sync.json was not re-read earlier it is fetched now; a null result from
                    // readManifest skips the write.
                    if (manifest == null) {
                        manifest = readManifest(drive, manifestId);
                    }
                    if (manifest != null) {
                        NullSafePair written = writeManifest(context, drive, manifestId, manifest, deviceId);
                        state.manifestSavedAt = now;
                        state.manifestModified = written.second;
                        state.manifestSchema = manifest.schemaVersion;
                        state.manifestHasMe = true;
                        state.manifestMyName = deviceName;
                        state.manifestMyMaxSchema = 2;
                    }
                }
            }
            // Orphan deletion requires the image listing, complete own data and SyncPolicy's
            // approval given firstSyncDone and whether any segment failed.
            if (images != null && complete && SyncPolicy.isEnabledAndNotLocked(state.firstSyncDone, incomplete)) {
                deleteOrphanImages(drive, images, companion.getImageHashes(), System.currentTimeMillis());
            }
            // remoteFiles is rebuilt from the current segment listing with the previous state and
            // the names handled this cycle, so the next cycle can tell which segments changed.
            state.remoteFiles = SyncPolicy.filterValuesByKeys(segments, state.remoteFiles, seen);
            // lastFullResyncAt moves forward only after a full scan with every segment read and
            // the image listing available; otherwise the full scan is due again.
            if (fullScan && !incomplete && images != null) {
                state.lastFullResyncAt = now;
            }
            // State is saved before the failure returns below, so progress such as merged segments
            // and watermarks is kept even when the cycle reports failure.
            state.save(context);
            if (images == null) {
                return new SyncOptions(false);
            }
            if (!complete) {
                return new SyncOptions(false);
            }
            // A publish that was due but postponed reports its remaining delay so the caller can
            // schedule a retry; otherwise the delay is 0.
            long retryDelay = publish && !published ? publishDelay : 0L;
            return new SyncOptions(true, false, retryDelay);
        } finally {
            deleteDirectory(workDir);
        }
    }

    /** Adds or updates this device in sync.json and uploads it. */
    public static NullSafePair writeManifest(Context context, DriveClient drive, String fileId,
                                             SyncManifest manifest, String deviceId) throws IOException {
        // Unlike findDevice this scan does not stop early, so if the id appears twice the last
        // entry is the one updated.
        SyncDevice self = null;
        for (SyncDevice device : (ArrayList<SyncDevice>) manifest.devices) {
            if (deviceId.equals(device.deviceId)) {
                self = device;
            }
        }
        // The manifest's own device list is changed in place, so the caller's manifest object
        // reflects the new entry.
        ArrayList devices = manifest.devices;
        if (self == null) {
            self = new SyncDevice();
            self.deviceId = deviceId;
            devices.add(self);
        }
        self.name = DeviceIdentity.getDeviceName(context);
        self.platform = "android";
        self.lastSyncAt = System.currentTimeMillis();
        // Schema 2 is what this device reads and writes, matching the values runSync stores after
        // a successful manifest write.
        self.maxSchema = 2;
        JsonObject object = new JsonObject();
        object.addProperty("format", manifest.format);
        object.addProperty("schemaVersion", Integer.valueOf(manifest.schemaVersion));
        JsonArray array = new JsonArray();
        for (SyncDevice device : (ArrayList<SyncDevice>) devices) {
            JsonObject entry = new JsonObject();
            entry.addProperty("deviceId", device.deviceId);
            entry.addProperty("name", device.name);
            entry.addProperty("platform", device.platform);
            entry.addProperty("lastSyncAt", Long.valueOf(device.lastSyncAt));
            int maxSchema = device.maxSchema;
            // A maxSchema of 0 or below is left out of the JSON rather than written as 0.
            if (maxSchema > 0) {
                entry.addProperty("maxSchema", Integer.valueOf(maxSchema));
            }
            // Fields read into extras but not in the known key set are written back, so data from
            // other writers survives the rewrite.
            SyncJson.mergeExcluding(entry, device.extras, SyncJson.deviceKeys);
            array.add(entry);
        }
        object.add("devices", array);
        SyncJson.mergeExcluding(object, manifest.extras, SyncJson.manifestKeys);
        String json = object.toString();
        byte[] bytes = json.getBytes("UTF-8");
        // The returned pair's second value is stored by runSync as manifestModified, so its own
        // write does not count as a remote change next cycle.
        return drive.uploadMultipart("sync.json", RequestBody.create(bytes, MediaType.get("application/json")), fileId);
    }

    public static SyncOptions syncNow(Context context, boolean scheduled) {
        AtomicBoolean running = syncRunning;
        // If another cycle holds the flag, this returns immediately with the second argument true
        // instead of waiting.
        if (!running.compareAndSet(false, true)) {
            return new SyncOptions(false, true, 0L);
        }
        // The application context is used throughout so the cycle does not hold on to a caller's
        // shorter-lived context.
        Context appContext = context.getApplicationContext();
        try {
            String accessToken = DriveAuth.loadAuthState(appContext).signedIn
                    ? DriveAuth.getBackgroundToken(appContext) : null;
            return runSync(appContext, accessToken == null ? null : new DriveClient(accessToken), scheduled);
        } catch (SyncFileException rejected) {
            Log.i(TAG, "token rejected \u2014 refreshing and retrying once");
            String staleToken = DriveAuth.cachedToken;
            DriveAuth.cachedToken = null;
            DriveAuth.tokenTimeMillis = 0L;
            if (staleToken != null) {
                try {
                    GoogleAuthUtil.clearToken(context.getApplicationContext(), staleToken);
                } catch (Throwable th) {
                    Log.w("DriveAuth", "clearToken failed", th);
                }
            }
            try {
                String accessToken = DriveAuth.loadAuthState(appContext).signedIn
                        ? DriveAuth.getBackgroundToken(appContext) : null;
                return runSync(appContext, accessToken != null ? new DriveClient(accessToken) : null, scheduled);
            } catch (Throwable th) {
                Log.w(TAG, "sync failed after token refresh", th);
                th.getMessage();
                return new SyncOptions(false);
            }
        } catch (Throwable th) {
            Log.w(TAG, "sync failed", th);
            th.getMessage();
            return new SyncOptions(false);
        } finally {
            // The flag is released on every path, including failures inside the retry.
            running.set(false);
        }
    }

    /** Uploads images of the given records that are not on Drive yet; false if any upload failed. */
    public static boolean uploadImages(DatabaseManager db, DriveClient drive, Map<String, NullSafePair> images,
                                       ArrayList records) {
        // Deleted records and records without an image hash are skipped, as are hashes already in
        // the images map.
        boolean allUploaded = true;
        for (ClipItem record : (ArrayList<ClipItem>) records) {
            if (!record.deleted && !StringUtils.isEmpty(record.imageSha256)) {
                String key = "img_" + record.imageSha256;
                if (images.containsKey(key)) {
                    continue;
                }
                String uid = record.uid;
                File file;
                try {
                    ClippingItem item = db.clippingDao.findByUid(uid);
                    if (item != null && !StringUtils.isEmpty(item.getImagePath())) {
                        file = new File(item.getImagePath());
                        if (!file.exists()) {
                            file = null;
                        }
                    } else {
                        file = null;
                    }
                } catch (Throwable th) {
                    file = null;
                }
                // A clipping with no stored path, or whose file is gone, is skipped without
                // counting as a failure, since there is nothing to upload.
                if (file == null) {
                    continue;
                }
                try {
                    // A successful upload adds the hash to the shared map, so later records with
                    // the same image and later calls in this cycle do not upload it again.
                    images.put(key, drive.uploadFile(key, file, "application/octet-stream", null));
                } catch (Throwable th) {
                    Log.w(TAG, "image upload failed: " + record.imageSha256, th);
                    // A single failure makes the result false, which keeps the caller's watermarks
                    // from advancing; the other images are still tried.
                    allUploaded = false;
                }
            }
        }
        return allUploaded;
    }
}
