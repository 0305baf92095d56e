package com.obdezo.clipboard;

import android.database.sqlite.SQLiteBlobTooBigException;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.List;

import jobs.UiTask;
import app.settings.StringUtils;

/**
 * Deferred task for the overlay panel: reload the clip list, adjust the list
 * height, or finish opening the panel after importing the clipboard.
 */
public final class ClipboardPanelTask implements Runnable {
    public final OverlayPanel panel;
    public final int index; // retry index when finishing the open, list argument otherwise
    public final int action;

    public ClipboardPanelTask(OverlayPanel panel, int index, int action) {
        this.panel = panel;
        this.index = index;
        this.action = action;
    }

    @Override
    public final void run() {
        // Action 1 resizes the list and action 0 loads clips. Any other value finishes opening the
        // panel, and index then counts retries.
        switch (action) {
        case 1:
            panel.setListHeight(panel.snapListHeight(index));
            break;
        case 0: {
            // Load a page of clips and the total count, then hand both to the UI thread.
            List latest = null;
            try {
                latest = App.getDatabaseManager()
                        .getRecentClips(index);
            } catch (SQLiteBlobTooBigException tooBig) {
                StringUtils.recoverFromBlobTooBig();
                latest = App.getDatabaseManager()
                        .getRecentClips(index);
            } catch (Exception ignored) {
            }
            int total;
            try {
                total = App.getDatabaseManager().clippingDao.countClipboard();
            } catch (Exception e) {
                // If counting fails, the total falls back to the page size, or to 0 when the page
                // itself failed to load.
                total = latest != null ? latest.size() : 0;
            }
            // Floored at zero: a total of 1 gives 0, and a total of 5 gives 3.
            int daysTotal = Math.max(0, total - 2);
            OverlayPanel.MAIN_HANDLER.post(new UiTask(panel, daysTotal, latest, 2));
            break;
        }
        default:
            // A detached or missing panel view ends the open without importing and clears both
            // flags.
            if (panel.panelView == null || panel.panelView.getWindowToken() == null) {
                panel.focusRequested = false;
                panel.pendingShow = false;
                break;
            }
            int importResult = -1;
            // A throw leaves the result at -1, so it is retried like an explicit -1.
            try { importResult = panel.captureClipboard(); } catch (Throwable ignored) {}
            // Only 1 counts as success. Results other than 1 and -1 skip the retry and go on as a
            // failure.
            boolean importedOk = importResult == 1;
            if (importResult == -1) {
                // Retry with the next delay while there is one left.
                int nextIndex = index + 1;
                if (nextIndex < OverlayPanel.ANIMATION_DURATIONS_MS.length) {
                    long delay = OverlayPanel.ANIMATION_DURATIONS_MS[Math.min(nextIndex, OverlayPanel.ANIMATION_DURATIONS_MS.length - 1)];
                    // Each retry re-posts this task with action 2 and the next index, waiting
                    // ANIMATION_DURATIONS_MS[nextIndex].
                    OverlayPanel.MAIN_HANDLER.postDelayed(new ClipboardPanelTask(panel, nextIndex, 2), delay);
                    return;
                }
                // All retries used up: go on with importedOk = false
            }
            try {
                // The view may have been detached while the import ran, so it is checked again.
                if (panel.panelView != null && panel.panelView.getWindowToken() != null) {
                    WindowManager.LayoutParams lp = panel.layoutParams();
                    lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    panel.windowManager.updateViewLayout(panel.panelView, lp);
                }
            } catch (Throwable ignored) {}
            try {
                if (!panel.useAsyncSave) {
                    Toast.makeText(panel.appContext,
                        importedOk ? 2131821165 : 2131821166,
                        Toast.LENGTH_SHORT).show();
                }
            } catch (Throwable ignored) {}

            // The follow-up action 14 is scheduled only when the import succeeded and a show was
            // still pending.
            if (importedOk && panel.pendingShow) {
                OverlayPanel.MAIN_HANDLER.postDelayed(new OverlayTask(panel, 14), 600);
            }
            // Both flags are cleared on every path that does not schedule a retry.
            panel.pendingShow = false;
            panel.focusRequested = false;
            break;
        }
    }
}
