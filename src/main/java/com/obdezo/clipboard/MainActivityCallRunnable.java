/*
 * Deferred call that runs MainActivity.showImageSpaceWarning with the timestamp captured when the
 * runnable was built.
 */
package com.obdezo.clipboard;

public final class MainActivityCallRunnable implements Runnable {

    public final long timestamp;

    public MainActivityCallRunnable(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        MainActivity.showImageSpaceWarning(this.timestamp);
    }
}
