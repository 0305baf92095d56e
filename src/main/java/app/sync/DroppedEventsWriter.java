package app.sync;

import java.io.IOException;

/**
 * Writes clips into a SyncFileWriter (source) up to a byte limit (delta), keeping the change
 * sequence of the last clip written in holder, a long[1].
 */
public final class DroppedEventsWriter implements ClipHandler {

    public final Object source;

    public final Object holder;

    public final long delta;

    public DroppedEventsWriter(long delta, Object source, Object holder) {
        this.source = source;
        this.holder = holder;
        this.delta = delta;
    }

    /**
     * Writes one clip and stores its timestamp in holder[0]. It returns false once the output
     * count reaches delta, e.g. delta 1000 with count 1000 returns false, so the write that
     * crosses the limit still happens.
     */
    @Override
    public boolean handle(ClipItem event, long timestampMs) throws IOException {
        SyncFileWriter source = (SyncFileWriter) this.source;
        source.writeClip(event);
        ((long[]) this.holder)[0] = timestampMs;
        // Flushing first makes the count include this clip.
        source.writer.flush();
        // Keep writing while the output stays below the limit
        long written = source.out.count;
        return written < delta;
    }
}
