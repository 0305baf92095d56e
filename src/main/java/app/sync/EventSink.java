package app.sync;

/**
 * A sync file name taken apart by SegmentNames.find: whose file it is (name = device id) and
 * what kind: 1 the full device file, 2 the head, 3 a sealed segment of an epoch.
 */
public final class EventSink {
    public final String name;
    public final int kind;
    /** The epoch of a segment; 0 for the other kinds. */
    public final long epoch;
    /** The position of a segment within its epoch; 0 for the other kinds. */
    public final int index;

    public EventSink(String name, int kind, long epoch, int index) {
        this.name = name;
        this.kind = kind;
        this.epoch = epoch;
        this.index = index;
    }
}
