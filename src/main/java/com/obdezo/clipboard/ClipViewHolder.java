/*
 * Holds the views of one clip card; the adapter's onCreateViewHolder fills its fields after
 * construction, and it can switch the card between selected and unselected colors.
 */
package com.obdezo.clipboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.color.MaterialColors;

import np.NPFog;

public final class ClipViewHolder extends RecyclerView.ViewHolder {

    public FrameLayout dragHandle, imageContainer, moreArea;
    public ImageView pinIcon, thumbnailView;
    public MaterialCardView card;
    public TextView contentView, timeView, titleView;

    public LinearLayout textContainer;

    public ClipViewHolder(View view) {
        super(view);
    }

    /**
     * Selected cards take their background and stroke from theme attributes resolved on the card,
     * and unselected cards use fixed color resources; both colors are set on every call, so a
     * recycled card never keeps the other state.
     */
    public void updateSelectionColors(boolean selected) {
        Context context = itemView.getContext();
        MaterialCardView card = this.card;
        int bg = selected ? MaterialColors.getColor(card, R.attr.clippingItemSelectedBackground)
                : context.getColor(NPFog.d(2112724649));
        card.setCardBackgroundColor(bg);
        int stroke = selected ? MaterialColors.getColor(card, R.attr.clippingItemSelectedStroke)
                : context.getColor(NPFog.d(2112724648));
        card.setStrokeColor(ColorStateList.valueOf(stroke));
    }

}
