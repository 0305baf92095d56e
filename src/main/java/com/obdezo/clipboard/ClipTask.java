/*
 * Runnable holding a context, a clip id and a kind code. Kind 0 reads the clip's text from the
 * database on the calling thread and passes it to the ClippingActivity's UI thread through
 * DispatchRunnable code 21. Any other kind shows the image-space toast for the id.
 */
package com.obdezo.clipboard;

import android.content.Context;

import app.drive.DispatchRunnable;

public final class ClipTask implements Runnable {

    public final int kind;
    public final Context context;
    public final long clipId;

    public ClipTask(Context context, long clipId, int kind) {
        this.kind = kind;
        this.context = context;
        this.clipId = clipId;
    }

    @Override
    public void run() {
        final long id = clipId;
        Context ctx = context;
        switch (kind) {
            case 0:
                // Kind 0 requires the context to be a ClippingActivity; any other context throws
                // ClassCastException here.
                ClippingActivity act = (ClippingActivity) ctx;
                final String text = App.getDatabaseManager().getText(id);
                act.runOnUiThread(new DispatchRunnable(act, 21, text));
                break;
            default:
                MainActivity.showImageSpaceToast(ctx, id);
                break;
        }
    }
}
