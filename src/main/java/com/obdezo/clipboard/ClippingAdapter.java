package com.obdezo.clipboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import np.NPFog;

/**
 * Holds the list by reference; row 0-or-1 view types come from ListRow.header.
 */
public final class ClippingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final ArrayList<ListRow> items;

    public ClippingAdapter(ArrayList<ListRow> items) {
        this.items = items;
    }

    // Item count.
    @Override
    public final int getItemCount() {
        // Reflects the list's current size on each call.
        return items.size();
    }

    // View type: 1 for the header row, 0 for clipping rows.
    @Override
    public final int getItemViewType(int position) {
        return items.get(position).header ? 1 : 0;
    }

    // Inflates the row layout for the view type.
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Both layouts use the same holder class, so onBindViewHolder casts without checking the type.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.list_header, parent, false);
            return new ClipViewHolder2(view);
        } else {
            View view = inflater.inflate(R.layout.clipping_row_item, parent, false);
            return new ClipViewHolder2(view);
        }
    }

    // Binds the row at the position to the holder.
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ClipViewHolder2 vh = (ClipViewHolder2) holder;
        ListRow row = items.get(position);
        // Header rows only fill rating options and skip the title, detail and icon fields.
        if (row.header) {
            LinearLayout optionsContainer = (LinearLayout) vh.itemView.findViewById(NPFog.d(2111872245));
            ClipboardUtils.buildRatingOptions(optionsContainer);
            return;
        }
        vh.title.setText(row.title);
        vh.detail.setText(row.detail);
        // A null icon leaves the image view as it was.
        if (row.icon != null) vh.icon.setImageResource(row.icon);
    }

}
