package app.sync;

import java.util.ArrayList;

/** What a finished device or segment file holds. */
public final class WriteSummary {
    /** Clips written. */
    public final int count;
    /** The largest updatedAt among the groups and clips written, 0 when there were none. */
    public final long maxUpdatedAt;
    /** uid, imageSha256 and deleted of each written clip that has an image. */
    public final ArrayList<ClipItem> images;

    public WriteSummary(int count, long maxUpdatedAt, ArrayList<ClipItem> images) {
        this.count = count;
        this.maxUpdatedAt = maxUpdatedAt;
        this.images = images;
    }
}
