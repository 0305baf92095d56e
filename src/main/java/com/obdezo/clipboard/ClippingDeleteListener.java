/*
 * Turns the confirm button of a delete dialog into work on the database thread: the click queues
 * an ItemActionTask with kind 0 on App.getDatabaseManager(), built from the fragment and clipping
 * stored at construction.
 */
package com.obdezo.clipboard;

import android.content.DialogInterface;

import com.obdezo.clipboard.database.ClippingItem;

public final class ClippingDeleteListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final ClippingItem item;
    public final ClippingsFragment fragment;

    public ClippingDeleteListener(ClippingsFragment clippingsFragment, ClippingItem clippingItem, int kind) {
        this.kind = kind;
        this.fragment = clippingsFragment;
        this.item = clippingItem;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Both kinds build the same ItemActionTask from the stored fragment and item, so kind does
        // not change the result, and the dialog button index is never read.
        switch (this.kind) {
            case 0:
                ClippingItem clippingItem = this.item;
                ClippingsFragment clippingsFragment = this.fragment;
                App.getDatabaseManager().execute(new ItemActionTask(clippingsFragment, clippingItem, 0));
                return;
            default:
                ClippingsFragment clippingsFragment2 = this.fragment;
                App.getDatabaseManager().execute(new ItemActionTask(clippingsFragment2, this.item, 0));
                return;
        }
    }
}
