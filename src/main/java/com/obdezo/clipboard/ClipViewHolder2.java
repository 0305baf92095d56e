package com.obdezo.clipboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of an onboarding page. On the header page (layout list_header) the three views are
 * absent and stay null.
 */
public final class ClipViewHolder2 extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView detail;
    public final ImageView icon;

    public ClipViewHolder2(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.onb_page_title);
        detail = itemView.findViewById(R.id.onb_page_detail);
        icon = itemView.findViewById(R.id.onb_page_icon);
    }
}
