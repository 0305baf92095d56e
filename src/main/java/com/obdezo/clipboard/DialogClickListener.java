/*
 * Handles clicks for three kinds of dialog, chosen by type: 0 passes the dialog and clicked index
 * to MainActivity's sort handler, 1 shares the app, and any other type stores the clicked index in
 * an AtomicInteger target.
 */
package com.obdezo.clipboard;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Object target;

    public DialogClickListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        switch (type) {
            case 0:
                ((MainActivity) target).onSortOptionChosen(d, w);
                break;
            case 1:
                ClipboardUtils.shareApp((MainActivity) target, "share_prompt");
                break;
            default:
                ((AtomicInteger) target).set(w);
                break;
        }
    }
}
