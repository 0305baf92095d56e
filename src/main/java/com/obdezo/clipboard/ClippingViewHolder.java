package com.obdezo.clipboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** View holder for a clipping row's widgets. */
public final class ClippingViewHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;
    public TextView secondaryLabel;
    public TextView textView;
    /**
     * The adapter's onCreateViewHolder fills these fields after construction. iconView may stay
     * null, and the adapter checks for that.
     */
    public ClippingViewHolder(View itemView) {
        super(itemView);
    }
    public View rowClickArea;
    public View placeholderView;
    public View menuButton;
    public View reorderHandle;
    public ImageView thumbnailView;
    /**
     * Id and order of the image clip bound last; the thumbnail decode (BackgroundRunnable kind 1)
     * checks them.
     */
    public Long boundClipId;
    public Long boundItemOrder;
    public ImageView pinView;
}
