/*
 * Creates threads by kind. Kind 0 gives daemon threads named "entitle". Any other kind gives
 * threads named "backup-io" that keep the creating thread's daemon status.
 */
package app.events;

import java.util.concurrent.ThreadFactory;

/**
 * Thread factory that assigns names and priorities to background threads.
 */
public final class NamedThreadFactory implements ThreadFactory {

    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable r) {
        switch (kind) {
            case 0: {
                Thread t = new Thread(r, "entitle");
                t.setDaemon(true);
                return t;
            }
            default: {
                Thread t = new Thread(r, "backup-io");
                // 5 is Thread.NORM_PRIORITY.
                t.setPriority(5);
                return t;
            }
        }
    }
}
