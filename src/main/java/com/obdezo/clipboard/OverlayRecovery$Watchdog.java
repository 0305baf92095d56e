package com.obdezo.clipboard;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.settings.AppState;
import work.WorkPivot;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class OverlayRecovery$Watchdog extends Worker {
    public OverlayRecovery$Watchdog(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    @Override
    public final WorkPivot doWork() {
        // Overlay disabled: cancel the watchdog work
        if (!AppState.getInstance().isOverlayEnabled()) {
            try {
                // Cancels this work by its unique name. Errors are ignored so the worker still
                // reports success.
                androidx.work.impl.o_2.H(this.a.getApplicationContext()).F("clipboard_plus_overlay_watchdog");
            } catch (Throwable unused) {
            }
            return WorkPivot.success();
        }
        // Wait up to 15 seconds for the posted restore to finish
        CountDownLatch latch = new CountDownLatch(1);
        OverlayRestorer.handler.post(new ActionRunnable(this.a, 4, latch));
        try {
            // Returns after 15 seconds even if the latch is never released. The result is success
            // either way.
            latch.await(15L, TimeUnit.SECONDS);
        } catch (InterruptedException unused2) {
            // Restores the interrupt flag for WorkManager.
            Thread.currentThread().interrupt();
        }
        return WorkPivot.success();
    }
}
