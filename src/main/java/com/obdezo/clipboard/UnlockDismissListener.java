package com.obdezo.clipboard;

import android.content.DialogInterface;

/**
 * Closes the UnlockActivity when the dialog this listener is attached to is dismissed; both
 * taskType branches do the same.
 */
public final class UnlockDismissListener implements DialogInterface.OnDismissListener {

    public final int taskType;

    public final UnlockActivity activity;

    public UnlockDismissListener(UnlockActivity activity, int taskType) {
        this.taskType = taskType;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        UnlockActivity type0Act = activity;
        switch (taskType) {
            case 0:
                // The isFinishing check skips finish when the activity is already closing, for
                // example after UnlockClickListener's close branch has called finish.
                if (!type0Act.isFinishing()) type0Act.finish();
                break;
            default:
                if (!type0Act.isFinishing()) type0Act.finish();
        }
    }

}
