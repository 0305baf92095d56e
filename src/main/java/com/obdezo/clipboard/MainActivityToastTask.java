package com.obdezo.clipboard;

import android.widget.Toast;

/**
 * Main-thread feedback after a clip or group change. Kind 0: clips merged; 1: clip deleted;
 * 2: clip moved; 10: a group with that name exists; 11: group added, and the drawer's group list
 * is reloaded.
 */
public final class MainActivityToastTask implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public MainActivityToastTask(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        if (activity.isFinishing() || activity.isDestroyed()) return;
        int message;
        switch (kind) {
            case 0:
                message = R.string.toast_clips_merged;
                break;
            case 1:
                message = R.string.toast_clip_deleted;
                break;
            case 2:
                message = R.string.toast_clip_moved;
                break;
            case 10:
                message = R.string.toast_group_exists;
                break;
            case 11:
                message = R.string.toast_group_added;
                activity.refreshGroupListInDrawer();
                break;
            default:
                return;
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
