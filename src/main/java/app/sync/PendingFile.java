package app.sync;

import java.io.File;

/**
 * Holds a sink, an offset and a file, each set once.
 */
public final class PendingFile {

    public final EventSink sink;

    public final long offset;

    public final File file;

    public PendingFile(EventSink sink, long offset, File file) {
        this.sink = sink;
        this.offset = offset;
        this.file = file;
    }
}
