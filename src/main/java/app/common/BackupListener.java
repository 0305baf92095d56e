package app.common;

import com.obdezo.clipboard.database.BackupManager;

/** Progress sink of the scheduled auto-backup, which runs with no screen to report to. */
public final class BackupListener implements BackupManager.Progress {
    @Override
    public void onCount(String label, long done, long total) {
    }

    @Override
    public void onStep(String step) {
    }
}
