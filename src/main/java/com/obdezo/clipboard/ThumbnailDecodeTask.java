package com.obdezo.clipboard;

import android.graphics.Bitmap;

/**
 * Decodes the image of a ClippingAdapter2 row on the adapter's executor and shows it on the main
 * thread, but only while the row still expects that image: the adapter keeps the expected path in
 * the thumbnail view's tag and clears it when the row is rebound or recycled.
 */
public final class ThumbnailDecodeTask implements Runnable {
    public final ClippingAdapter2 adapter;
    public final String path;
    public final String fallbackPath;
    public final ClippingViewHolder holder;

    public ThumbnailDecodeTask(ClippingAdapter2 adapter, String path, String fallbackPath, ClippingViewHolder holder) {
        this.adapter = adapter;
        this.path = path;
        this.fallbackPath = fallbackPath;
        this.holder = holder;
    }

    @Override
    public void run() {
        Bitmap bmp = ClippingAdapter2.decodeScaledBitmap(path);
        // The fallback is tried only when it differs from path, so the same file is never decoded
        // twice.
        if (bmp == null && fallbackPath != null && !fallbackPath.equals(path)) {
            bmp = ClippingAdapter2.decodeScaledBitmap(fallbackPath);
        }
        if (bmp == null) return;
        final Bitmap decoded = bmp;
        // Views are touched only on the main thread.
        adapter.mainHandler.post(() -> {
            if (path != null && path.equals(holder.thumbnailView.getTag())) {
                holder.thumbnailView.setImageBitmap(decoded);
            } else {
                // The row was rebound meanwhile; nothing else holds this bitmap.
                decoded.recycle();
            }
        });
    }
}
