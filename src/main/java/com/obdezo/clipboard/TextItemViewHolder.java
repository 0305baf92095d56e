package com.obdezo.clipboard;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** ViewHolder for a single text row with enlarged text and padding. */
public final class TextItemViewHolder extends RecyclerView.ViewHolder {
    public final TextView textView;

    public TextItemViewHolder(View v) {
        super(v);
        // The row layout must contain android.R.id.text1. Text size is in sp; padding is in raw
        // pixels.
        textView = (TextView) v.findViewById(android.R.id.text1);
        textView.setTextSize(16.0F);
        textView.setPadding(24, 24, 24, 24);
    }
}
