/*
 * Writes one device sync file as streamed JSON. The constructor writes the header fields and the
 * whole groups array, then leaves the writer inside an open clips array. writeClip appends one
 * clip per call while updating the running count, the newest updatedAt and the image references.
 * finish closes the arrays and the root object and returns those totals in a WriteSummary. close
 * does any work that is still needed when finish was never reached.
 */
package app.sync;

import com.google.gson.JsonObject;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Streams one device file: the header and groups first, then clips one at a
 * time; clips with an image are collected as references for the summary. */
public final class SyncFileWriter implements Closeable {
    public final SyncOutputStream out;
    public final JsonWriter writer;
    /**
     * Holds reduced ClipItems with only uid, imageSha256 and deleted set, one for each written
     * clip that has a non-empty image hash.
     */
    public final ArrayList<ClipItem> pendingImages = new ArrayList<>();
    /**
     * Starts at 0 and takes the maximum over groups and clips alike; groups at 5 and clips at 9
     * and 3 give 9.
     */
    public long maxUpdatedAt;
    public int clipCount;
    public boolean finished;

    public SyncFileWriter(FileOutputStream file, String deviceId, long generatedAt,
                          List<ClipGroup> groups, int schemaVersion) throws IOException {
        out = new SyncOutputStream(new BufferedOutputStream(file, 64 * 1024));
        writer = new JsonWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        writer.beginObject();
        // SyncFileReader.parse reads this marker and discards it.
        writer.name("format").value("Clipboard+Sync");
        writer.name("schemaVersion").value(schemaVersion);
        writer.name("deviceId").value(deviceId);
        writer.name("generatedAt").value(generatedAt);
        writer.name("groups").beginArray();
        for (ClipGroup group : groups) {
            JsonObject object = new JsonObject();
            object.addProperty("uid", group.uid);
            object.addProperty("name", group.name);
            object.addProperty("sortOrder", group.sortOrder);
            object.addProperty("updatedAt", group.updatedAt);
            object.addProperty("deleted", group.deleted);
            object.addProperty("lastEditor", group.lastEditor);
            SyncJson.mergeExcluding(object, group.extras, SyncJson.groupKeys);
            // The finished tree is streamed straight into the open groups array instead of being
            // built as a separate string.
            SyncFileReader.gson.toJson(object, writer);
            maxUpdatedAt = Math.max(maxUpdatedAt, group.updatedAt);
        }
        writer.endArray();
        // The clips array is left open here; every writeClip call appends to it until finish
        // closes it.
        writer.name("clips").beginArray();
    }

    public void writeClip(ClipItem clip) {
        JsonObject object = new JsonObject();
        object.addProperty("uid", clip.uid);
        object.addProperty("groupUid", clip.groupUid);
        object.addProperty("title", clip.title);
        object.addProperty("content", clip.content);
        object.addProperty("pinned", clip.pinned);
        object.addProperty("timestamp", clip.timestamp);
        object.addProperty("timestampOrder", clip.timestampOrder);
        object.addProperty("mime", clip.mime);
        object.addProperty("imageSha256", clip.imageSha256);
        object.addProperty("width", clip.width);
        object.addProperty("height", clip.height);
        object.addProperty("sizeBytes", clip.sizeBytes);
        object.addProperty("updatedAt", clip.updatedAt);
        object.addProperty("deleted", clip.deleted);
        object.addProperty("lastEditor", clip.lastEditor);
        SyncJson.mergeExcluding(object, clip.extras, SyncJson.clipKeys);
        SyncFileReader.gson.toJson(object, writer);
        clipCount++;
        maxUpdatedAt = Math.max(maxUpdatedAt, clip.updatedAt);
        // A null or empty hash adds no reference, so the clip does not appear in the summary's
        // image list.
        if (clip.imageSha256 != null && !clip.imageSha256.isEmpty()) {
            ClipItem reference = new ClipItem();
            reference.uid = clip.uid;
            reference.imageSha256 = clip.imageSha256;
            reference.deleted = clip.deleted;
            pendingImages.add(reference);
        }
    }

    /** Ends the JSON document and finishes the output stream. Returns the summary. */
    public WriteSummary finish() throws IOException {
        // The first call closes the clips array and the second closes the root object; this step
        // belongs after the last writeClip.
        writer.endArray();
        writer.endObject();
        writer.flush();
        out.finishStream();
        // Setting this flag stops close from flushing and finishing the stream a second time.
        finished = true;
        return new WriteSummary(clipCount, maxUpdatedAt, pendingImages);
    }

    @Override
    public void close() throws IOException {
        // Only needed when finish() was not reached.
        if (!finished) {
            // Without finish, the clips array and the root object stay unclosed, so the flushed
            // text is not a complete JSON document.
            writer.flush();
            out.finishStream();
        }
    }
}
