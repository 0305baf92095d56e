package com.obdezo.clipboard;

import java.util.ArrayList;

/** Holds a reference to the {@link ConsentManager}. */
public final class ConsentFormHolder implements adinit.InitCompleteListener {
    /**
     * Only holds the manager, set once at construction.
     */
    public final ConsentManager consentManager;
    public ConsentFormHolder(ConsentManager manager) { this.consentManager = manager; }

    /**
     * The listener of the ads SDK start-up (DispatchRunnable 24): from now on ads may be
     * requested, and the tasks that runWhenReady queued meanwhile run. Both happen on the main
     * thread, where runWhenReady runs, so no task is queued after the queue was drained.
     */
    @Override
    public void onAdapterInitializationComplete() {
        ConsentManager manager = consentManager;
        manager.mainHandler.post(() -> {
            manager.canRequestAds = true;
            ArrayList<Runnable> tasks;
            // The same monitor as runWhenReady's.
            synchronized (manager.pendingTasks) {
                tasks = new ArrayList<>(manager.pendingTasks);
                manager.pendingTasks.clear();
            }
            for (Runnable task : tasks) {
                manager.mainHandler.post(task);
            }
        });
    }
}
