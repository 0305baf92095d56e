package com.obdezo.clipboard.database;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public final class AutoBackup$BackupWorker extends Worker {

    public AutoBackup$BackupWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final R0.p_2 e() {
        Context ctx = a;
        // When auto backup is disabled, the job finishes with a success result and no backup runs.
        if (!AutoBackupHelper.isAutoBackupEnabled(ctx)) {
            androidx.work.impl.o_2.H(ctx).F("clipboard_autobackup");
            return R0.p_2.a();
        }
        SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences("clipboard_autobackup", 0);
        long last = prefs.getLong("last_ok_at", 0L);
        long now  = System.currentTimeMillis();
        // A backup runs if none has succeeded yet (0), the stored time is ahead of the clock, or
        // the interval has passed. With a 24 h interval, last 09:00 yesterday and now 09:30 today,
        // it runs.
        if (last <= 0L || last > now || now - last >= AutoBackupHelper.backupIntervalMillis) {
            AutoBackupHelper.runAutoBackup(ctx);
        }
        // The result is the same whether or not a backup ran.
        return R0.p_2.a();
    }
}
