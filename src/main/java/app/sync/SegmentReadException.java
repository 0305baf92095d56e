package app.sync;

import java.io.IOException;

/**
 * A device or segment file that is not valid JSON of the expected shape. Plain I/O failures of the
 * stream are not wrapped in it.
 */
public final class SegmentReadException extends IOException {
    public SegmentReadException(String message, Throwable cause) {
        super(message, cause);
    }
}
