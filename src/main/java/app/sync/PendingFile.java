package app.sync;

import java.io.File;

/**
 * One written segment file: its summary, the change cursor it reaches and the file, each set once.
 */
public final class PendingFile {

    public final WriteSummary summary;

    public final long offset;

    public final File file;

    public PendingFile(WriteSummary summary, long offset, File file) {
        this.summary = summary;
        this.offset = offset;
        this.file = file;
    }
}
