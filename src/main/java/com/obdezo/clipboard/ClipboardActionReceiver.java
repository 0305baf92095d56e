package com.obdezo.clipboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import sync.DeferredRunnable;
import app.settings.StringUtils;

import java.util.Objects;

/**
 * BroadcastReceiver for the copy-text and copy-image actions.
 * <p>
 * A copy-text intent carrying a clip ID is resolved from the database asynchronously
 * via goAsync(); otherwise the text passed in the intent is copied directly.
 */
public class ClipboardActionReceiver extends BroadcastReceiver {
    public static final String EXTRA_IMAGE_PATH   = "image_path";
    /**
     * Action constants are suffixes. onReceive compares them after prefixing the package name.
     */
    public static final String ACTION_COPY_TEXT   = ".ACTION_COPY_TEXT";
    public static final String ACTION_COPY_IMAGE  = ".ACTION_COPY_IMAGE";
    public static final String EXTRA_CLIP_TEXT   = "clip_text";
    public static final String EXTRA_CLIP_ID     = "clip_id";

    /**
     * Sets clipboard from a direct text string and finishes {@code pending}.
     *
     * @param text    text to copy; null is safely ignored (no clipboard change)
     * @param context context for ClipboardManager access
     * @param pending async pending result to finish; may be null
     */
    public static void copyTextToClipboard(String text, Context context,
                                           BroadcastReceiver.PendingResult pending) {
        // The finally block finishes pending even if the copy throws.
        try {
            if (text != null) {
                StringUtils.copyText(context, text);
            }
        } finally {
            if (pending != null) {
                pending.finish();
            }
        }
    }

    /**
     * Reads the text of {@code clipId} from the database and posts the clipboard copy
     * to the main thread.
     *
     * @param clipId  database id of the clipping to copy
     * @param context context for ClipboardManager access
     * @param pending async pending result to finish; may be null
     */
    public static void copyClipToClipboard(long clipId, Context context,
                                           BroadcastReceiver.PendingResult pending) {
        // The database read runs on the calling thread. Only the follow-up is posted to the main
        // looper.
        String text = App.getDatabaseManager().getText(clipId);
        new Handler(Looper.getMainLooper()).post(new DeferredRunnable(text, context, pending, 6));
    }

    /**
     * Fetches the content for {@code clipId} on the database executor, sets the system
     * clipboard, then finishes {@code pending}.
     *
     * @param context context for ClipboardManager access
     * @param clipId  database id of the clipping to copy
     * @param pending async pending result to finish; may be null
     */
    public static void copyClipByIdAsync(Context context, long clipId,
                                         BroadcastReceiver.PendingResult pending) {
        // Uses the application context because the work continues after onReceive has returned.
        final Context appContext = context.getApplicationContext();
        App.getDatabaseManager().executor.execute(new TaskRunnable(clipId, appContext, pending));
    }

     @Override
     public void onReceive(Context context, Intent intent) {
        // Objects.equals tolerates an intent with no action.
        if (Objects.equals(intent.getAction(), context.getPackageName() + ACTION_COPY_TEXT)) {
            long clipId = intent.getLongExtra(EXTRA_CLIP_ID, -1L);
            // Ids of 0 or below, including the -1 default when the extra is absent, use the direct
            // text path. goAsync() keeps the broadcast open until pending is finished.
            if (clipId > 0) {
                copyClipByIdAsync(context, clipId, goAsync());
            } else {
                // Fallback: use text passed directly
                StringUtils.copyText(context, intent.getStringExtra(EXTRA_CLIP_TEXT));
            }
        } else if (Objects.equals(intent.getAction(), context.getPackageName() + ACTION_COPY_IMAGE)) {
            String imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH);
            StringUtils.copyImage(context, imagePath);
        }
    }
}
