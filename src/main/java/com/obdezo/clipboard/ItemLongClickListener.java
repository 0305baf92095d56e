package com.obdezo.clipboard;

import android.view.View;

import com.obdezo.clipboard.database.GroupItem;

/**
 * One-shot long-click: selects the group item and shows the owner's bottom bar
 * if it is hidden.
 */
public final class ItemLongClickListener implements View.OnLongClickListener {
    public final GroupItem item;
    public final GroupDialogHost host;

    public ItemLongClickListener(GroupDialogHost groupDialogHost,
                                 GroupItem groupItem) {
        this.host = groupDialogHost;
        this.item = groupItem;
    }

    /**
     * Only the first long press on the host selects; later ones return false and are not consumed.
     */
    @Override
    public boolean onLongClick(View view) {
        boolean fired = false;
        if (!this.host.longPressHandled) {
            this.host.longPressHandled = true;
            this.host.select(this.item);
            FragmentHolder fragmentHolder = this.host.longClickListener;
            if (fragmentHolder != null) {
                GroupListFragment owner = fragmentHolder.owner;
                View view2 = owner.bottomBar;
                // The bar is shown and the selection bar refreshed only when it exists and is hidden.
                if (!(view2 == null || view2.getVisibility() == View.VISIBLE || owner.bottomBar == null)) {
                    owner.bottomBar.setVisibility(View.VISIBLE);
                    owner.updateSelectionBar();
                }
            }
            fired = true;
        }
        return fired;
    }
}
