/*
 * Click handler for the group list's bottom bar, with the mode fixed at construction: 0 closes, 1
 * selects all, and anything else deletes. Close clears the selection, and select all toggles
 * between every item and none. Delete asks for confirmation before handing a copy of the selection
 * to ActionClickListener2. Each path keeps the bar in step through clearSelection or
 * updateSelectionBar.
 */
package com.obdezo.clipboard;

import android.view.View;

import app.events.ActionClickListener2;
import app.settings.StringUtils;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.obdezo.clipboard.database.GroupItem;

import java.util.ArrayList;

public final class GroupSelectionClickListener implements View.OnClickListener {
    public final int mode;
    public final GroupListFragment fragment;

    public GroupSelectionClickListener(GroupListFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                this.fragment.clearSelection();
                return;
            case 1:
                GroupListFragment fragment = this.fragment;
                GroupDialogHost adapter = fragment.adapter;
                if (adapter != null) {
                    ArrayList<GroupItem> selected = adapter.selected;
                    // The size comparison decides the toggle: with 5 of 5 selected the tap
                    // deselects all, otherwise all 5 are selected in list order, replacing any
                    // partial selection.
                    if (selected.size() == adapter.items.size()) {
                        selected.clear();
                    } else {
                        selected.clear();
                        for (int i = 0; i < adapter.items.size(); i++) {
                            selected.add(adapter.items.get(i));
                        }
                    }
                    adapter.refresh();
                }
                // After deselecting all, this sees a count of 0 and clears selection, hiding the
                // bar.
                fragment.updateSelectionBar();
                return;
            default:
                GroupListFragment fragment2 = this.fragment;
                GroupDialogHost adapter2 = fragment2.adapter;
                if (adapter2 == null) {
                    return;
                }
                // The copy fixes the selection as it was when the dialog opened, so later changes
                // to the adapter's list do not change what the confirmation deletes.
                ArrayList<GroupItem> selected2 = new ArrayList<>(adapter2.selected);
                // An empty selection just leaves selection mode without asking.
                if (selected2.isEmpty()) {
                    fragment2.clearSelection();
                } else {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment2.requireContext(), 0);
                    builder.setTitle(2131821155);
                    builder.setMessage(2131821069);
                    builder.setPositiveButton(2131820682, new ActionClickListener2(fragment2, 6, selected2));
                    // The cancel button has no listener, so it only dismisses the dialog and the
                    // selection stays.
                    builder.setNegativeButton(2131820636, null);
                    StringUtils.showDialog(builder.create());
                }
        }
    }
}
