/*
 * Shows each (id, name) pair as a plain one-line row and gives every row a click listener built
 * from the picker fragment and that row's pair. The list is kept by reference, not copied, so the
 * item count follows whatever the list holds at the time.
 */
package com.obdezo.clipboard;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.events.ActionClickListener;

/**
 * RecyclerView adapter for the group picker dialog.
 * Items are (id, name) pairs — id is group ID, name is group title.
 */
public final class GroupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final ArrayList<Pair<Long, String>> items;
    public final GroupPickerDialogFragment onItemClick;

    public GroupListAdapter(ArrayList<Pair<Long, String>> items, GroupPickerDialogFragment onItemClick) {
        this.items = items;
        this.onItemClick = onItemClick;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        // TextItemViewHolder looks up text1 in the inflated simple_list_item_1 layout, so it needs
        // a layout that has that id.
        return new TextItemViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Pair<Long, String> item = items.get(position);
        TextItemViewHolder textHolder = (TextItemViewHolder) holder;
        textHolder.textView.setText(item.second); // group title
        // A new listener is made on every bind, so a recycled row always carries the pair for its
        // current position, not the one it showed before.
        textHolder.itemView.setOnClickListener(new ActionClickListener(onItemClick, 3, item));
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}
