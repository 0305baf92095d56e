package com.obdezo.clipboard;

import app.settings.StringUtils;

/**
 * Panel text actions: skip saving when the text is already stored, save
 * text from the panel, or copy text to the clipboard.
 */
public final class ClipSaveTask implements Runnable {
    public final OverlayPanel panel;
    public final String text;
    public final int action;
    public ClipSaveTask(OverlayPanel panel, String text, int action) {
        this.action = action;
        this.panel = panel;
        this.text = text;
    }

    @Override public final void run() {
        // Action 0 checks for a stored duplicate and then posts action 1. Action 1 saves. Any
        // other action copies the text.
        switch(action) {
            case 0:
            try {
                // Very long texts are shrunk before hashing.
                String probe = text.length() > 200000
                        ? StringUtils.truncate(text)
                        : text;
                String hash = StringUtils.hashText(probe);
                if (hash != null && App.getDatabaseManager().clippingDao
                        .findTextIdByHash(hash, -1L) != null) {
                    return;
                }
            } catch (Throwable ignored) {}
            // A failure in the check falls through to saving, so the text is not lost.
            OverlayPanel.MAIN_HANDLER.post(new ClipSaveTask(panel, text, 1));
            break;
            case 1:
            MainActivity.saveTextClipToDatabase(panel.appContext, text, -1, "panel");
            // Follow-up action 14 runs 600 ms after the save.
            OverlayPanel.MAIN_HANDLER.postDelayed(new OverlayTask(panel, 14), 600);
            break;
            default:
            StringUtils.copyText(panel.appContext, text);
            break;
        }
    }
}
