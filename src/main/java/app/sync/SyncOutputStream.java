package app.sync;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Counts the bytes written through it, so a writer can seal a file at a size limit. */
public final class SyncOutputStream extends FilterOutputStream {
    /** Bytes written so far, buffered or not. */
    public long count;

    public SyncOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        count++;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        count += len;
    }

    /** Flushes everything to the file and closes the stream. */
    public void finishStream() throws IOException {
        out.flush();
        out.close();
    }
}
