package app.sync;

import app.data.ActivityCompanion;

import java.util.ArrayList;

/**
 * Batches the clips read from pulled segments (TaskWrapper.accept adds them) and applies each
 * batch to the database. appliedCount counts the clips that replaced or added a local row, and
 * records keeps the image references of those clips, so their images can be put on Drive.
 */
public final class SegmentCollector {
    public final ActivityCompanion companion;
    public final ArrayList items = new ArrayList();
    /** Characters of title and content in items. */
    public long pendingBytes;
    public int appliedCount;
    public final ArrayList records = new ArrayList();

    public SegmentCollector(ActivityCompanion companion) {
        this.companion = companion;
    }

    /** Applies the batch in one transaction and empties it. */
    public void flush() {
        if (items.isEmpty()) {
            return;
        }
        ArrayList<ClipItem> batch = new ArrayList<ClipItem>(items);
        items.clear();
        pendingBytes = 0L;
        ArrayList<ClipItem> applied = companion.applyClips(batch);
        appliedCount += applied.size();
        for (ClipItem clip : applied) {
            if (!clip.imageSha256.isEmpty()) {
                ClipItem reference = new ClipItem();
                reference.uid = clip.uid;
                reference.imageSha256 = clip.imageSha256;
                reference.deleted = clip.deleted;
                records.add(reference);
            }
        }
    }
}
