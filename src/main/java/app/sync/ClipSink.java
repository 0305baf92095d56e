package app.sync;

/**
 * Receives the records read from a device or segment file, one at a time, as the reader streams
 * them.
 */
public interface ClipSink {
    void accept(SyncRecord record);
}
