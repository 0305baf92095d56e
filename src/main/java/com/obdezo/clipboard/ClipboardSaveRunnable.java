/*
 * Joins the non-blank texts of the given clips, in list order and with the separator between them,
 * into one new clip in the host's group. The clip is inserted, the sources are deleted when
 * persistItems is set, and then the notification, widget, overlay and host list are refreshed and
 * a toast is queued. Nothing is written when no text remains or the host has no live MainActivity.
 */
package com.obdezo.clipboard;

import android.app.Activity;

import com.obdezo.clipboard.database.ClippingItem;

import java.util.ArrayList;

import app.settings.StringUtils;

/**
 * Merges the texts of the given clips into one new clip in the host's group,
 * optionally deleting the source clips.
 */
public final class ClipboardSaveRunnable implements Runnable {
    public final ClippingsFragment host;
    /**
     * Raw list; it is read as ClippingItem in run and passed whole to delete when the sources are
     * removed.
     */
    public final ArrayList items;
    public final String separator;
    public final String title;
    public final boolean persistItems;

    public ClipboardSaveRunnable(
            ClippingsFragment host,
            ArrayList items,
            String separator,
            String title,
            boolean persistItems) {
        this.host = host;
        this.items = items;
        this.separator = separator;
        this.title = title;
        this.persistItems = persistItems;
    }

    @Override
    public final void run() {
        StringBuilder sb = new StringBuilder();
        for (ClippingItem item : (ArrayList<ClippingItem>) this.items) {
            String text = App.getDatabaseManager().getText(item);
            if (!StringUtils.isBlank(text)) {
                // The separator goes only between kept texts: with texts "a", "" and "b" and
                // separator ", ", the result is "a, b".
                if (sb.length() > 0) sb.append(this.separator);
                sb.append(text);
            }
        }
        // An empty list, or one where every text is blank, ends here with no insert.
        if (sb.length() == 0) return;
        String clippingText = sb.length() > 200000
                ? StringUtils.truncate(sb.toString())
                : sb.toString();
        long now = System.currentTimeMillis();
        ClippingItem merged = new ClippingItem(
                this.title, clippingText, now, false, this.host.groupId);
        Activity activity = this.host.getActivity();
        if (activity instanceof MainActivity && !activity.isFinishing() && !activity.isDestroyed()) {
            // Sets the group uid, update time and editor that sync reads.
            App.getDatabaseManager().prepareForInsert(merged);
            App.getDatabaseManager().insert(merged);
            // A shorter result means truncate cut the text, so the user is told.
            if (clippingText.length() < sb.length()) {
                MainActivity.notifyClipTruncated(activity);
            }
            if (this.persistItems) {
                // Sources are deleted only after the merged clip is inserted.
                App.getDatabaseManager().delete(this.items);
            }
            NotificationHelper.updateVisibility(activity);
            ClipboardWidgetProvider.updateWidget(activity);
            OverlayService.updateOverlay(activity);
            this.host.reloadClips();
            // runOnUiThread runs the toast task at once on the UI thread, or posts it there from
            // any other thread.
            activity.runOnUiThread(new MainActivityToastTask((MainActivity) activity, 0));
        }
    }
}
