package app.sync;

import java.io.IOException;

/**
 * Receives this device's clips in change order with their change sequence number (sync_change.seq).
 * Returning false stops the walk after this clip.
 */
public interface ClipHandler {
    boolean handle(ClipItem clip, long seq) throws IOException;
}
