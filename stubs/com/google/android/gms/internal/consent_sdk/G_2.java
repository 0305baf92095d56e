// Stand-in for the UMP consent SDK, which is not served here: its request executor.
package com.google.android.gms.internal.consent_sdk;

import java.util.concurrent.Executor;

/** Runs a consent request at once on the calling thread; the stand-in's requests do no I/O. */
public final class G_2 implements Executor {
    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
