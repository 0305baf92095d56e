package com.obdezo.clipboard.sync;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.drive.DriveAuth;
import app.settings.AppState;
import app.sync.DriveSync;
import app.sync.SyncOptions;
import app.sync.SyncScheduling;

/** Holds the worker that SyncScheduling enqueues for periodic, deferred and open-triggered syncs. */
public final class SyncScheduler {
    private SyncScheduler() {
    }

    /** Runs one Drive sync cycle on WorkManager's thread. */
    public static final class SyncWorker extends Worker {
        /** Failed runs are retried with the request's backoff this many times, then given up. */
        private static final int MAX_ATTEMPTS = 3;

        public SyncWorker(Context context, WorkerParameters params) {
            super(context, params);
        }

        @Override
        public Result doWork() {
            Context context = getApplicationContext();
            // The settings store opens only after the user has unlocked the device.
            if (!AppState.init(context)) {
                return Result.retry();
            }
            // Sync is a pro feature and needs the user's Drive consent; without either the run
            // does nothing.
            if (!AppState.getInstance().hasAccess() || !DriveAuth.isConsented(context)) {
                return Result.success();
            }
            SyncOptions result = DriveSync.syncNow(context, true);
            SyncScheduling.classifyResult(context, result);
            // retry set means another cycle was already running, so this one has nothing to do.
            if (result.enabled || result.retry) {
                return Result.success();
            }
            return getRunAttemptCount() + 1 < MAX_ATTEMPTS ? Result.retry() : Result.failure();
        }
    }
}
