package com.obdezo.clipboard;

import android.app.Activity;
import android.content.Intent;

import com.obdezo.clipboard.database.GroupItem;

import java.util.List;

/**
 * Background work of GroupListFragment. Kind 0: adding a group without Pro or a group pass, which
 * GroupListFragment.onAddClick does not allow; the unlock screen ("group_limit") opens, where an ad
 * grants the group pass. Kind 1: loads the groups and shows them through the fragment's search
 * filter.
 */
public final class GroupFragmentTask implements Runnable {
    public final GroupListFragment fragment;
    public final int kind;

    public GroupFragmentTask(GroupListFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        GroupListFragment fragment = this.fragment;
        Activity activity = fragment.getHostActivity();
        if (!(activity instanceof MainActivity) || activity.isFinishing() || activity.isDestroyed()) return;
        switch (kind) {
            case 0: {
                Intent unlock = UnlockActivity.createIntent(activity, "group_limit");
                activity.runOnUiThread(() -> {
                    try {
                        activity.startActivity(unlock);
                    } catch (Throwable ignored) {
                    }
                });
                return;
            }
            default: {
                List<GroupItem> groups = App.getDatabaseManager().groupDao.getAll();
                activity.runOnUiThread(() -> {
                    if (fragment.isAdded()) fragment.showGroups(groups);
                });
                return;
            }
        }
    }
}
