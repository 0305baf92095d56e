/*
 * Holds sync settings; the one-argument constructor turns retry off and sets a zero delay.
 */
package app.sync;

public final class SyncOptions {

    public final boolean enabled;

    public final boolean retry;

    public final long delayMillis;

    public SyncOptions(boolean enabled) {
        this(enabled, false, 0);
    }

    public SyncOptions(boolean enabled, boolean retry, long delayMillis) {
        this.enabled = enabled;
        this.retry = retry;
        this.delayMillis = delayMillis;
    }
}
