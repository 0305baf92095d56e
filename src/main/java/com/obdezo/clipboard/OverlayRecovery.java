package com.obdezo.clipboard;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.settings.AppState;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Holds the overlay watchdog worker; WorkManager knows it as OverlayRecovery$Watchdog. */
public final class OverlayRecovery {
    private OverlayRecovery() {
    }

    public static final class Watchdog extends Worker {
        public Watchdog(Context context, WorkerParameters workerParameters) {
            super(context, workerParameters);
        }

        @NonNull
        @Override
        public final Result doWork() {
            // Overlay disabled: cancel the watchdog work
            if (!AppState.getInstance().isOverlayEnabled()) {
                try {
                    // Cancels this work by its unique name. Errors are ignored so the worker still
                    // reports success.
                    WorkManager.getInstance(getApplicationContext()).cancelUniqueWork("clipboard_plus_overlay_watchdog");
                } catch (Throwable unused) {
                }
                return Result.success();
            }
            // Wait up to 15 seconds for the posted restore to finish
            CountDownLatch latch = new CountDownLatch(1);
            OverlayRestorer.handler.post(new ActionRunnable(getApplicationContext(), 4, latch));
            try {
                // Returns after 15 seconds even if the latch is never released. The result is success
                // either way.
                latch.await(15L, TimeUnit.SECONDS);
            } catch (InterruptedException unused2) {
                // Restores the interrupt flag for WorkManager.
                Thread.currentThread().interrupt();
            }
            return Result.success();
        }
    }
}
