package app.sync;

import app.data.ActivityCompanion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes this device's clips into segment files in workDir, in change order. records collects the
 * clips whose images must be on Drive: the merged records given at the start, then the image
 * references of every clip written.
 */
public final class SegmentWriter {
    public final ActivityCompanion companion;
    public final File workDir;
    public final String deviceId;
    public final ArrayList records;
    private int fileCount;

    public SegmentWriter(ActivityCompanion companion, File workDir, String deviceId, ArrayList mergedRecords) {
        this.companion = companion;
        this.workDir = workDir;
        this.deviceId = deviceId;
        this.records = new ArrayList(mergedRecords);
    }

    /**
     * Writes groups, then the clips changed after cursor until the file reaches maxBytes (the clip
     * that crosses it is kept). The result's offset is the change cursor of the last clip written,
     * or cursor when none was.
     */
    public PendingFile write(List groups, long cursor, long maxBytes) throws IOException {
        File file = new File(workDir, "segment_" + (fileCount++) + ".json");
        long[] last = {cursor};
        WriteSummary summary;
        try (FileOutputStream stream = new FileOutputStream(file);
             SyncFileWriter writer = new SyncFileWriter(stream, deviceId, System.currentTimeMillis(), groups, 2)) {
            companion.forEachOwnRecord(deviceId, cursor, new DroppedEventsWriter(maxBytes, writer, last));
            summary = writer.finish();
        }
        records.addAll(summary.images);
        return new PendingFile(summary, last[0], file);
    }
}
