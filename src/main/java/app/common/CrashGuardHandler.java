package app.common;

import com.obdezo.clipboard.App;

/**
 * The default uncaught-exception handler App installs at start-up. It hands every uncaught
 * exception to App, which swallows the one known framework crash and forwards the rest to the
 * handler that was installed before (prev).
 */
public final class CrashGuardHandler implements Thread.UncaughtExceptionHandler {
    /** Kind 1 is the only one the app makes: App's crash guard. */
    public final int kind;
    public final App app;
    public final Thread.UncaughtExceptionHandler prev;

    public CrashGuardHandler(App app, Thread.UncaughtExceptionHandler prev, int kind) {
        this.kind = kind;
        this.app = app;
        this.prev = prev;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        App.dispatchUncaughtException(app, prev, t, e);
    }
}
