package com.obdezo.clipboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdezo.clipboard.database.GroupItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of GroupListFragment's list. A row click opens the group, or toggles it while selecting;
 * the first long press starts selecting; the row's more button opens the group's options sheet
 * (rename, delete).
 */
public final class GroupDialogHost extends RecyclerView.Adapter<GroupDialogHost.GroupViewHolder> {
    /** Shown in this order; a drag reorders this list and loadGroups stores the order. */
    public List<GroupItem> items;
    public final ArrayList<GroupItem> selected = new ArrayList<>();
    public boolean selectionMode;
    /** Set by the long press that starts selecting; cleared when selecting ends. */
    public boolean longPressHandled;
    public final GroupListFragment fragment;
    public FragmentHolder clickListener;
    public FragmentHolder longClickListener;
    public FragmentHolder selectionListener;

    public GroupDialogHost(ArrayList<GroupItem> items, GroupListFragment fragment) {
        this.items = items;
        this.fragment = fragment;
    }

    /** Replaces the shown groups; selected groups that are gone are dropped from the selection. */
    public void setItems(List<GroupItem> list) {
        items = new ArrayList<>(list);
        selected.retainAll(items);
        refresh();
    }

    public void refresh() {
        if (!selectionMode) longPressHandled = false;
        notifyDataSetChanged();
    }

    /**
     * Toggles the group in the selection and enters selection mode. The rows are bound again in
     * their own holders, so a drag that the same long press started goes on.
     */
    public void select(GroupItem group) {
        selectionMode = true;
        if (!selected.remove(group)) selected.add(group);
        notifyItemRangeChanged(0, items.size(), Boolean.TRUE);
        if (selectionListener != null) selectionListener.onSelectionChanged();
    }

    /** One past the largest sort order shown, so a new group goes last. */
    public int nextSortOrder() {
        int next = 0;
        for (GroupItem group : items) {
            next = Math.max(next, group.getSortOrder() + 1);
        }
        return next;
    }

    /** Takes the row out of the list and deletes its group (the swipe was confirmed). */
    public void removeAt(int position) {
        GroupItem group = items.remove(position);
        selected.remove(group);
        notifyItemRemoved(position);
        new Thread(new GroupDeleteTask(fragment, group, 1)).start();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_row, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        GroupItem group = items.get(position);
        holder.name.setText(group.getName());
        holder.check.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        holder.check.setChecked(selected.contains(group));
        holder.more.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> {
            if (selectionMode) {
                select(group);
            } else if (clickListener != null) {
                clickListener.onGroupClick(group);
            }
        });
        holder.itemView.setOnLongClickListener(new ItemLongClickListener(this, group));
        holder.more.setOnClickListener(v -> {
            if (!fragment.isAdded() || fragment.getParentFragmentManager().isStateSaved()) return;
            // The group's sheet: -2 picks its layout (rename, delete).
            ClipOptionsSheet sheet = ClipOptionsSheet.newInstance(false, false, -2,
                    new SheetCallback(this, 9, group));
            sheet.show(fragment.getParentFragmentManager(), "group_menu");
        });
    }

    public static final class GroupViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final CheckBox check;
        public final ImageView more;

        public GroupViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.group_name);
            check = view.findViewById(R.id.group_check);
            more = view.findViewById(R.id.group_more);
        }
    }
}
