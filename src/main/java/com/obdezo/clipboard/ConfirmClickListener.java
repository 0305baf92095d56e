/*
 * Dialog button listener that starts a GroupDeleteTask for one group on a new thread, passing mode
 * 0 through unchanged and mapping every other mode to 1.
 */
package com.obdezo.clipboard;

import android.content.DialogInterface;

import com.obdezo.clipboard.database.GroupItem;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final GroupItem         group;
    public final GroupListFragment host;
    public final int               mode;
    public ConfirmClickListener(GroupListFragment host, GroupItem group, int i) {
        this.mode = i;
        this.host = host;
        this.group = group;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        GroupListFragment groupListFragment = host;
        GroupItem groupItem = group;
        switch (mode) {
            case 0:
                // getClass() only forces a null check, so a null host throws NullPointerException
                // here, before any thread starts.
                groupListFragment.getClass();
                new Thread(new GroupDeleteTask(groupListFragment, groupItem, 0)).start();
                return;
            default:
                groupListFragment.getClass();
                new Thread(new GroupDeleteTask(groupListFragment, groupItem, 1)).start();
                return;
        }
    }
}
