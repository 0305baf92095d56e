package com.obdezo.clipboard;

import android.app.Activity;
import android.widget.Toast;

import com.obdezo.clipboard.database.GroupItem;

/**
 * Deletes one group on a background thread; its clips go back to the clipboard. Kind 0: asked
 * from the group's options sheet, so the list is loaded again. Kind 1: the row was already taken
 * out of the list by a swipe. Both then report on the main thread and reload the drawer.
 */
public final class GroupDeleteTask implements Runnable {
    public final GroupListFragment fragment;
    public final GroupItem group;
    public final int kind;

    public GroupDeleteTask(GroupListFragment fragment, GroupItem group, int kind) {
        this.fragment = fragment;
        this.group = group;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Activity hostActivity = fragment.getHostActivity();
        if (!(hostActivity instanceof MainActivity) || hostActivity.isFinishing() || hostActivity.isDestroyed()) return;
        MainActivity activity = (MainActivity) hostActivity;
        App.getDatabaseManager().deleteGroup(group);
        if (kind == 0) fragment.reloadGroups();
        activity.refreshGroupListInDrawer();
        activity.runOnUiThread(() -> Toast.makeText(activity, R.string.toast_group_deleted, Toast.LENGTH_SHORT).show());
    }
}
