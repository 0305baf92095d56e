/*
 * A tracker holds one state value and a set of listeners that are guarded by a shared lock.
 * Subclasses supply getCurrentState, startTracking and stopTracking, and report new values through
 * setState. setState stores a changed value and passes a snapshot of the listeners, via a
 * DispatchRunnable, to the serial task executor.
 */
package constraints;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import android.content.Context;

import app.drive.DispatchRunnable;

import kotlin.collections.CollectionsKt;

import java.util.LinkedHashSet;
import java.util.List;

public abstract class ConstraintTracker {
    public final TaskExecutor taskExecutor;
    public final Context appContext;
    public final Object lock;
    /**
     * LinkedHashSet keeps insertion order and ignores listeners that are added twice.
     */
    public final LinkedHashSet listeners;
    public Object state;

    public ConstraintTracker(Context context, TaskExecutor taskExecutor) {
        this.taskExecutor = taskExecutor;
        // Only the application context is kept, not the context passed in.
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext;
        this.lock = new Object();
        this.listeners = new LinkedHashSet();
    }

    public abstract Object getCurrentState();

    public final void setState(final Object newState) {
        synchronized (this.lock) {
            Object oldState = this.state;
            // An equal value is dropped without dispatch, so TRUE followed by TRUE notifies once.
            // The first value always dispatches because the old state starts as null.
            if (oldState == null || !oldState.equals(newState)) {
                this.state = newState;
                // The listeners are copied under the lock, so later adds or removes do not affect
                // this dispatch, which runs on the executor outside the lock.
                final List listenersList = CollectionsKt.toList(this.listeners);
                this.taskExecutor.getSerialTaskExecutor().execute(new DispatchRunnable(listenersList, 9, this));
                return;
            }
        }
    }

    public abstract void startTracking();

    public abstract void stopTracking();
}
