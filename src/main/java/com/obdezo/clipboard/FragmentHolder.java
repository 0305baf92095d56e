package com.obdezo.clipboard;

import android.app.Activity;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;
import com.obdezo.clipboard.database.GroupItem;

import java.util.List;
import java.util.function.BiConsumer;

/**
 * GroupListFragment's listener for its adapter and its search: opens a clicked group, follows
 * the selection, and shows the groups a search leaves.
 */
public final class FragmentHolder implements BiConsumer<Object, Object> {
    public final GroupListFragment owner;

    public FragmentHolder(GroupListFragment owner) {
        this.owner = owner;
    }

    /**
     * Opens the group's clip list the way its drawer entry does, so the title, the saved last
     * group and the drawer's checked entry all follow.
     */
    public void onGroupClick(GroupItem group) {
        Activity activity = owner.getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        if (nav == null) return;
        int id = (int) group.getId();
        Menu menu = nav.getMenu();
        // The drawer lists the groups by id; a group not listed there yet is not opened.
        if (menu.findItem(id) == null) return;
        nav.setCheckedItem(id);
        menu.performIdentifierAction(id, 0);
    }

    public void onSelectionChanged() {
        owner.updateSelectionBar();
    }

    /** The search result: the groups to show, and TRUE when there was no query. */
    @Override
    public void accept(Object groups, Object showsAll) {
        GroupDialogHost adapter = owner.adapter;
        if (adapter == null) return;
        List<GroupItem> list = (List<GroupItem>) groups;
        adapter.setItems(list);
        owner.updateEmptyState(list.isEmpty(), !Boolean.TRUE.equals(showsAll));
    }
}
