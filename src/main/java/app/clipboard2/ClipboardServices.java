/*
 * Holds the executor, backend lookup, task scheduler, event storage and sync guard as public final
 * fields that the constructor sets once, so callers can reach these shared services through one
 * object.
 */
package app.clipboard2;

import runtime.RuntimeCore;

import backend.BackendLookup;

import scheduling.TaskScheduler;

import storage.EventStorage;

import sync.SyncGuard;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public final class ClipboardServices implements ServicesFactory {
    public final Executor executor;
    public final BackendLookup backendLookup;
    public final TaskScheduler taskScheduler;
    public final EventStorage eventStorage;
    public final SyncGuard syncGuard;

    /**
     * The logger is named after RuntimeCore's class, so its records appear under that name and not
     * under this class.
     */
    public static final Logger LOGGER = Logger.getLogger(RuntimeCore.class.getName());

    public ClipboardServices(Executor executor, BackendLookup backendLookup, TaskScheduler taskScheduler, EventStorage eventStorage, SyncGuard syncGuard) {
        this.executor = executor;
        this.backendLookup = backendLookup;
        this.taskScheduler = taskScheduler;
        this.eventStorage = eventStorage;
        this.syncGuard = syncGuard;
    }
}
