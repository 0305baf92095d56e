package com.obdezo.clipboard;

import android.app.Activity;

import com.obdezo.clipboard.database.DatabaseManager;
import com.obdezo.clipboard.database.GroupItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Kind 0 (background thread): stores the order of the group list after a drag, each group's
 * sort order being its position, then reloads the drawer's groups.
 */
public final class GroupListTask implements Runnable {
    public final GroupListFragment fragment;
    public final List<GroupItem> list;
    public final int kind;

    public GroupListTask(GroupListFragment fragment, List<GroupItem> list, int kind) {
        this.fragment = fragment;
        this.list = list;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // A copy, since the adapter keeps changing its list on the main thread.
        ArrayList<GroupItem> groups = new ArrayList<>(list);
        DatabaseManager db = App.getDatabaseManager();
        long now = System.currentTimeMillis();
        String editor = db.getDeviceId();
        ArrayList<GroupItem> changed = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            GroupItem group = groups.get(i);
            if (group.getSortOrder() != i) {
                group.setSortOrder(i);
                group.setUpdatedAt(now);
                group.setLastEditor(editor);
                changed.add(group);
            }
        }
        if (changed.isEmpty()) return;
        db.groupDao.updateAll(changed);
        Activity activity = fragment.getHostActivity();
        if (activity instanceof MainActivity && !activity.isFinishing() && !activity.isDestroyed()) {
            ((MainActivity) activity).refreshGroupListInDrawer();
        }
    }
}
