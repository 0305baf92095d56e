package com.obdezo.clipboard;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.events.ActionClickListener;
import callbacks.ResultCallback;

/**
 * RecyclerView adapter for the group picker dialog.
 * Items are (id, name) pairs — id is group ID, name is group title.
 */
public final class GroupListAdapter extends u0.C_2 {

    /**
     * The list is kept by reference, not copied.
     */
    public final ArrayList<Pair<Long, String>> items;
    public final ResultCallback onItemClick;

    public GroupListAdapter(ArrayList<Pair<Long, String>> items, ResultCallback onItemClick) {
        this.items = items;
        this.onItemClick = onItemClick;
    }

    @Override
    public final u0.b0_2 i(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        return new TextItemViewHolder(v);
    }

    @Override
    public final void g(u0.b0_2 holder, int position) {
        Pair<Long, String> item = items.get(position);
        TextItemViewHolder textHolder = (TextItemViewHolder) holder;
        textHolder.textView.setText(item.second); // group title
        // A new listener is set on every bind, so a recycled row reports the pair it now shows,
        // with action code 3.
        textHolder.a.setOnClickListener(new ActionClickListener(onItemClick, 3, item));
    }

    @Override
    public final int a() {
        // The count always follows the current size of the shared list.
        return items.size();
    }
}
