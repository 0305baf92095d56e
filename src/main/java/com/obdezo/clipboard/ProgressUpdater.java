package com.obdezo.clipboard;

/**
 * Shows the progress of a backup export or import in the settings progress dialog; runs on the
 * main thread (posted by BackupProgressListener.onCount).
 */
public final class ProgressUpdater implements Runnable {
    public final BackupProgressListener listener;
    public final long total;
    public final long done;
    public final String label;

    public ProgressUpdater(BackupProgressListener listener, long total, long done, String label) {
        this.listener = listener;
        this.total = total;
        this.done = done;
        this.label = label;
    }

    @Override
    public final void run() {
        SettingsActivity activity = this.listener.settings;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        String text = this.label == null ? "" : this.label;
        // Without a known total only the label is shown.
        if (this.total > 0L) {
            int percent = (int) Math.min(100L, Math.max(0L, this.done * 100L / this.total));
            text = activity.getString(R.string.settings_progress_percent, text, percent);
        }
        activity.showProgress(text);
    }
}
