package com.obdezo.clipboard;

import android.app.Activity;
import android.content.Intent;

import com.obdezo.clipboard.database.GroupItem;

import java.util.List;

/**
 * Background work of GroupListFragment. Kind 0: adding a group without Pro or a group pass; up to
 * FREE_GROUP_LIMIT groups the add dialog opens, beyond that the unlock screen ("group_limit").
 * Kind 1: loads the groups and shows them through the fragment's search filter.
 */
public final class GroupFragmentTask implements Runnable {
    /** Groups a free user without a group pass may have. */
    public static final int FREE_GROUP_LIMIT = 3;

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
                int count = App.getDatabaseManager().groupDao.count();
                if (count < FREE_GROUP_LIMIT) {
                    activity.runOnUiThread(() -> {
                        if (fragment.isAdded()) fragment.showAddDialog();
                    });
                } else {
                    Intent unlock = UnlockActivity.createIntent(activity, "group_limit");
                    activity.runOnUiThread(() -> {
                        try {
                            activity.startActivity(unlock);
                        } catch (Throwable ignored) {
                        }
                    });
                }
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
