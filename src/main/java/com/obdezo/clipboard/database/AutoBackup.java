package com.obdezo.clipboard.database;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/** Holds the worker of the scheduled auto-backup; WorkManager knows it as AutoBackup$BackupWorker. */
public final class AutoBackup {
    private AutoBackup() {
    }

    public static final class BackupWorker extends Worker {

        public BackupWorker(Context context, WorkerParameters params) {
            super(context, params);
        }

        @NonNull
        @Override
        public final Result doWork() {
            Context ctx = getApplicationContext();
            // When auto backup is disabled, the job finishes with a success result and no backup runs.
            if (!AutoBackupHelper.isAutoBackupEnabled(ctx)) {
                WorkManager.getInstance(ctx).cancelUniqueWork("clipboard_autobackup");
                return Result.success();
            }
            SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences("clipboard_autobackup", Context.MODE_PRIVATE);
            long last = prefs.getLong("last_ok_at", 0L);
            long now  = System.currentTimeMillis();
            // A backup runs if none has succeeded yet (0), the stored time is ahead of the clock, or
            // the interval has passed. With a 24 h interval, last 09:00 yesterday and now 09:30 today,
            // it runs.
            if (last <= 0L || last > now || now - last >= AutoBackupHelper.freshMillis) {
                AutoBackupHelper.runAutoBackup(ctx);
            }
            // The result is the same whether or not a backup ran.
            return Result.success();
        }
    }
}
