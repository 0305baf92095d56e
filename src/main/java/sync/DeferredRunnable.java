package sync;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.obdezo.clipboard.ClipboardActionReceiver;

/**
 * A step posted to the main thread after a background read. Kind 6: puts the clip text loaded by
 * ClipboardActionReceiver.copyClipToClipboard on the clipboard and finishes the broadcast.
 */
public final class DeferredRunnable implements Runnable {
    public final String text;
    public final Context context;
    public final BroadcastReceiver.PendingResult pending;
    public final int kind;

    public DeferredRunnable(String text, Context context, BroadcastReceiver.PendingResult pending, int kind) {
        this.text = text;
        this.context = context;
        this.pending = pending;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 6:
                ClipboardActionReceiver.copyTextToClipboard(text, context, pending);
                return;
            default:
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
