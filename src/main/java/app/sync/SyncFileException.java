/*
 * An IOException subtype for sync files that carries only a message.
 */
package app.sync;

import java.io.IOException;

public final class SyncFileException extends IOException {
    public SyncFileException(String message) { super(message); }
}
