/*
 * Handles the clip list screen's buttons and menu actions for a ClippingsFragment, with one switch
 * case per kind fixed at construction. The selection actions work on the fragment's adapter
 * through its items, its selectedItems list and its selectionListener. Merge and move copy the
 * selection and hand it to the database manager's executor. Dialogs, the filter menu and activity
 * launches run on the calling thread.
 */
package com.obdezo.clipboard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.events.ActionClickListener2;
import app.events.EntitlePromptClickListener;
import app.settings.AppState;
import app.settings.StringUtils;
import com.obdezo.clipboard.database.ClippingItem;

import java.util.ArrayList;

/**
 * Small {@code View.OnClickListener}s wired up by
 * {@link ClippingsFragment}; one per {@link #kind}.
 */
public final class MainClickListener implements View.OnClickListener {

    static final int STORE  = 0;
    static final int AUTOSAVE_INTRO = 1; // open the auto-save intro
    static final int MANUAL_ADD = 2; // add a clip by hand
    static final int CANCEL = 3;  // cancel selection mode
    static final int SELALL = 4;  // toggle select all / deselect all
    static final int MERGE  = 5;  // merge selected clips
    static final int MOVE   = 6;  // move selected clips to a group
    static final int HELP   = 7;  // open the help page
    static final int DELETE = 8;  // delete selected clips after confirmation
    static final int FILTER = 9;  // show the filter menu
    static final int SETTING= 10; // open settings

    public final int kind;
    public final ClippingsFragment host;

    public MainClickListener(ClippingsFragment host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        final ClippingsFragment a = host;
        switch (kind) {
            case STORE:  ClipboardUtils.showStoreSheet(a.requireActivity(), "banner"); break;
            case AUTOSAVE_INTRO: AutoSaveIntroActivity.launch(a.requireContext(), "empty"); break;
            case MANUAL_ADD: a.onAddClick(); break;
            case CANCEL:   a.exitSelectionMode(true); break;
            case SELALL: {
                // Toggle select-all / deselect-all.
                ClipListAdapter adapter = a.adapter;
                // Select-all compares sizes only: a selection as large as the item list is
                // cleared, and any other selection is replaced by every item. Example: 3 of 5
                // selected becomes 5 of 5, and 5 of 5 becomes 0.
                java.util.List<ClippingItem> items = adapter.items;
                if (!items.isEmpty()) {
                    java.util.List<ClippingItem> sel = adapter.selectedItems;
                    if (sel.size() == items.size()) {
                        sel.clear();
                    } else {
                        sel.clear();
                        sel.addAll(items);
                    }
                    // When a listener is set, it hears the new count before the adapter redraws
                    // every row.
                    ActivityResultHandler l = adapter.selectionListener;
                    if (l != null) l.onCountChanged(sel.size());
                    adapter.notifyDataSetChanged();
                }
                // Runs even for an empty list so the bar is refreshed either way.
                a.updateSelectionBar();
                break;
            }
            case MERGE: {
                // Merge the selected clips, joined with the pref_merge_separator
                // string; pref_merge_delete_original decides whether the sources go.
                ClipListAdapter adapter = a.adapter;
                // A copy, so later changes to the adapter's selection do not reach the queued
                // task.
                ArrayList<ClippingItem> sel = new ArrayList<>(adapter.selectedItems);
                if (!sel.isEmpty()) {
                    String sep = ((SharedPreferences) AppState.getInstance().store)
                            .getString("pref_merge_separator", "\n");
                    // A null separator falls back to the newline default, so the join string is
                    // never null.
                    if (sep == null) sep = "\n";
                    boolean deleteOriginal = ((SharedPreferences) AppState.getInstance().store)
                            .getBoolean("pref_merge_delete_original", false);
                    // The merged clip's title comes from the clippings_item5 string resource.
                    String title = a.getString(R.string.clippings_item5);
                    App.getDatabaseManager().execute(new ClipboardSaveRunnable(a, sel, sep, title, deleteOriginal));
                }
                // Selection mode ends whether or not anything was merged.
                a.exitSelectionMode(true);
                break;
            }
            case MOVE: {
                ClipListAdapter adapter = a.adapter;
                ArrayList<ClippingItem> sel = new ArrayList<>(adapter.selectedItems);
                if (!sel.isEmpty()) {
                    // Task mode 0 receives the copied selection on the database executor.
                    App.getDatabaseManager().execute(new ClipboardTask(a, sel, 0));
                }
                // Unlike MERGE and CANCEL, moving keeps selection mode on.
                break;
            }
            case HELP: {
                Intent help = new Intent(a.requireContext(), HelpActivity.class);
                a.startActivity(help);
                break;
            }
            case SETTING:
                // Open settings.
                StringUtils.startActivitySafely(a.requireContext(), new Intent(a.requireContext(), SettingsActivity.class));
                break;
            case DELETE: {
                // Bulk-delete the selected clips after a confirmation dialog.
                ClipListAdapter adapter = a.adapter;
                // Copied before the dialog opens, so confirming acts on the clips selected at
                // click time even if the selection changes meanwhile.
                java.util.List<ClippingItem> sel = new ArrayList<>(adapter.selectedItems);
                if (!sel.isEmpty()) {
                    MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(a.requireContext(), R.style.CenteredDialogTheme);
                    b.setTitle(R.string.clip_delete_title);
                    b.setMessage(R.string.clip_batch_delete_confirm);
                    // Confirm runs ActionClickListener2 mode 4 with the copied list; cancel uses
                    // EntitlePromptClickListener mode 2.
                    b.setPositiveButton(R.string.delete, new ActionClickListener2(a, 4, sel));
                    b.setNegativeButton(R.string.cancel, new EntitlePromptClickListener(2));
                    AlertDialog dlg = b.create();
                    // The show listener is attached before show() so it fires for this showing.
                    dlg.setOnShowListener(new DialogBackgroundOnShowListener(a, dlg, 0));
                    dlg.show();
                    StringUtils.showDialog(dlg);
                }
                break;
            }
            case FILTER: {
                // Show the filter menu with the current filter checked.
                a.updateDateChip();
                // The menu is anchored to the clicked view.
                PopupMenu vmenu = new PopupMenu(a.requireContext(), v);
                Menu vm = vmenu.getMenu();
                // Adds five items to group 0, each using its position as id and order.
                // FILTER_INDEXES maps each position to a filter code: 1 today, 2 week, 3 month, 4
                // custom, and any other value all. Example: if FILTER_INDEXES[2] is 3, item 2
                // reads filter_month.
                for (int i = 0; i < 5; i++) {
                    int t = ClippingsFragment.FILTER_INDEXES[i];
                    int str = t == 1 ? R.string.filter_today
                            : t == 2 ? R.string.filter_week
                            : t == 3 ? R.string.filter_month
                            : t == 4 ? R.string.filter_custom
                            : R.string.filter_all;
                    vm.add(0, i, i, str);
                }
                // Exclusive checking makes the group act like radio buttons, so at most one item
                // shows as checked.
                vm.setGroupCheckable(0, true, true);
                for (int i = 0; i < 5; i++) {
                    // Checks each item whose code equals the fragment's periodFilter; when none
                    // matches, none is checked.
                    if (ClippingsFragment.FILTER_INDEXES[i] == a.periodFilter) vm.getItem(i).setChecked(true);
                }
                // Item clicks go to an ActivityResultHandler built on the fragment.
                vmenu.setOnMenuItemClickListener(new ActivityResultHandler(a));
                vmenu.show();
                break;
            }
            // Kinds 0 to 10 all have cases, so only other values reach here: this logs an
            // auto-save offer and opens the intro with the source "offer".
            default: {
                ClipboardUtils.trackAutoSave("offer_on");
                AutoSaveIntroActivity.launch(a.requireContext(), "offer");
                break;
            }
        }
    }
}
