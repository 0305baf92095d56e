package com.obdezo.clipboard;

/**
 * Applies saved content to the clip shown in {@link ClippingActivity} on the
 * main thread, if the activity is still alive and still shows that clip.
 */
public final class ContentUpdateTask implements Runnable {
    public final ClippingActivity activity;
    public final long itemId;
    public final String content;
    public final String originalText; // editor text to compare against before replacing it

    public ContentUpdateTask(ClippingActivity activity, long itemId, String content, String originalText) {
        this.activity = activity;
        this.itemId = itemId;
        this.content = content;
        this.originalText = originalText;
    }

    @Override public final void run() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        // The result is dropped when the activity now shows no clip or a different one.
        if (activity.item == null || activity.item.getId() != itemId) return;
        // A null content returns before saving is cleared, so the saving flag stays set.
        if (content == null) return;
        activity.item.setContent(content);
        activity.saving = false;
        try { activity.invalidateOptionsMenu(); } catch (Throwable ignored) {}
        // VIEW refreshes the views, and EDIT may replace the editor text. ADD mode gets neither.
        if (activity.mode == ClipMode.VIEW) {
            activity.updateViews();
        } else if (activity.mode == ClipMode.EDIT && activity.contentEdit != null) {
            String current = activity.contentEdit.getText() != null
                    ? activity.contentEdit.getText().toString() : "";
            // Text the user has changed since the save is kept. A null originalText never matches.
            if (current.equals(originalText)) {
                // The editor still holds the old text, so replace it.
                activity.contentEdit.setText(content);
            }
        }
    }
}
