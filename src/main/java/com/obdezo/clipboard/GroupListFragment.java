/*
 * Screen that lists clip groups in a RecyclerView and lets the user add, rename, reorder, select
 * and delete them. onViewCreated wires the views, adapter listeners and drag helper, then starts a
 * background load whose results come back through showGroups into a ClipboardSession filter;
 * search text from the activity reaches the same filter via onSearchTextChanged. Selection lives
 * in the adapter's selected list and selectionMode flag, and clearSelection resets these together
 * with hiding the bottom bar. Adding a group opens the dialog directly only with access or an
 * unexpired free pass, otherwise a background task runs.
 */
package com.obdezo.clipboard;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.DriveBackupHandler;
import app.clipboard2.ClipboardSession;
import app.settings.AppState;
import insets.EdgeInsetsListener;

import com.obdezo.clipboard.database.GroupItem;

import java.util.ArrayList;
import java.util.List;

import np.NPFog;

public class GroupListFragment extends Fragment implements MainActivity.OnAddClickListener, MainActivity.OnSearchListener {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Created on the first showGroups call and reused after that; while it is null,
     * onSearchTextChanged drops the query.
     */
    public ClipboardSession searchFilter;

    /**
     * closeButton, selectedCount, selectAllButton and deleteButton are looked up only when the
     * bottom bar exists, so each may stay null and every use checks for that.
     */
    public ImageView closeButton;

    public TextView selectedCount;

    /**
     * Its visibility serves as the selection-mode marker that isSelectionVisible,
     * updateSelectionBar and onDestroyView test.
     */
    public LinearLayout bottomBar;

    public LinearLayout emptyView;

    public TextView emptyTitle;

    /**
     * Null until onViewCreated builds it, which every selection method checks before use.
     */
    public GroupDialogHost adapter;

    public RecyclerView recyclerView;

    public ImageView deleteButton;

    public ImageView selectAllButton;

    public ItemTouchHelper itemTouchHelper;
    /**
     * Looks up a drawable by resource name in this app's package and falls back to resId when the
     * name is unknown (getIdentifier returns 0) or loads nothing. Returns null if both fail or
     * anything throws, for example requireContext on a detached fragment.
     */
    public static Drawable loadDrawable(GroupListFragment fragment, String resName, int resId) {
        try {
            Resources res = fragment.getResources();
            String pkg = fragment.requireContext().getPackageName();
            int intExtra = res.getIdentifier(resName, "drawable", pkg);
            Drawable d = null;
            if (intExtra != 0) {
                d = ContextCompat.getDrawable(fragment.requireContext(), intExtra);
            }
            if (d == null) {
                d = ContextCompat.getDrawable(fragment.requireContext(), resId);
                if (d == null) {
                    return null;
                }
            }
            return d;
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Resolves the theme attribute, following references, and returns its data only for a color
     * value; any other type, an unresolved attribute or a detached fragment yields fallback.
     */
    public static int resolveColorAttr(GroupListFragment fragment, int attrId, int fallback) {
        try {
            TypedValue tv = new TypedValue();
            if (fragment.requireContext().getTheme().resolveAttribute(attrId, tv, true)) {
                // Only color values (TYPE_FIRST_COLOR_INT..TYPE_LAST_COLOR_INT) are accepted.
                if (tv.type >= 28 && tv.type <= 31) {
                    return tv.data;
                }
            }
        } catch (Exception ignored) {}
        return fallback;
    }
    /**
     * Passes the adapter's own item list, not a copy, to GroupListTask mode 0 on a new thread;
     * does nothing when items is null.
     */
    public static void loadGroups(GroupListFragment fragment) {
        List<GroupItem> list = fragment.adapter.items;
        if (list == null) {
            return;
        }
        new Thread(new GroupListTask(fragment, list, 0)).start();
    }
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(NPFog.d(2111872197));
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.addItemDecoration(new BottomPaddingDecoration(1));

        emptyView = view.findViewById(NPFog.d(2111872924));
        emptyTitle = view.findViewById(NPFog.d(2111872457));

        // The bottom bar is optional in the layout; when present it starts hidden until a
        // selection begins.
        bottomBar = view.findViewById(NPFog.d(2111872823));
        if (bottomBar != null) {
            closeButton = view.findViewById(NPFog.d(2111872513));
            selectedCount = view.findViewById(NPFog.d(2111872461));
            selectAllButton = view.findViewById(NPFog.d(2111872517));
            deleteButton = view.findViewById(NPFog.d(2111872512));
            bottomBar.setVisibility(View.GONE);
        }

        if (bottomBar != null) {
            if (closeButton != null) {
                closeButton.setOnClickListener(new GroupSelectionClickListener(this, 0));
            }
            if (selectAllButton != null) {
                selectAllButton.setOnClickListener(new GroupSelectionClickListener(this, 1));
            }
            if (deleteButton != null) {
                deleteButton.setOnClickListener(new GroupSelectionClickListener(this, 2));
            }
        }

        // The adapter starts empty; rows arrive later through reloadGroups and showGroups.
        adapter = new GroupDialogHost(new ArrayList<>(), this);
        recyclerView.setAdapter(adapter);

        // Click, long-click and selection listeners each get a separate FragmentHolder pointing
        // back at this fragment.
        adapter.clickListener = new FragmentHolder(this);

        adapter.longClickListener = new FragmentHolder(this);

        // Drag handling uses TouchCallback with mode 1 and this fragment as its owner.
        itemTouchHelper = new ItemTouchHelper(new TouchCallback(1, this));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        adapter.selectionListener = new FragmentHolder(this);
        // Loading starts only after the adapter and its listeners exist, so results coming back
        // have somewhere to land.
        reloadGroups();
    }
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Leaving the view while the bar is visible drops the selection, so the adapter does not
        // stay in selection mode.
        if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
            clearSelection();
        }
    }
    /**
     * The null checks make this a no-op before onViewCreated; otherwise it empties the selection,
     * leaves selection mode, redraws, then hides the bar.
     */
    public final void clearSelection() {
        GroupDialogHost adapter = this.adapter;
        if (adapter != null) {
            adapter.selected.clear();
            adapter.selectionMode = false;
            adapter.refresh();
        }
        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
        }
    }
    /**
     * A visible bar with zero selected groups still returns false.
     */
    public final boolean isSelectionVisible() {
        if (bottomBar == null || bottomBar.getVisibility() != View.VISIBLE) {
            return false;
        }
        GroupDialogHost adapter = this.adapter;
        return adapter != null && adapter.selected.size() > 0;
    }
    /**
     * Each call spawns a new thread running GroupFragmentTask with mode 1.
     */
    public final void reloadGroups() {
        new Thread(new GroupFragmentTask(this, 1)).start();
    }
    /**
     * The activity while attached, otherwise null. Background tasks read it to check that the
     * screen still lives.
     */
    public final Activity getHostActivity() {
        return getActivity();
    }
    /**
     * Shows freshly loaded groups. They go through the search filter, which keeps the current
     * query and hands its result to FragmentHolder.
     */
    public final void showGroups(List<GroupItem> groups) {
        // The first load builds the filter and runs it with a null query to show every group;
        // later loads only swap in the new items.
        if (searchFilter == null) {
            searchFilter = new ClipboardSession(groups, new FragmentHolder(this), new EdgeInsetsListener(24));
            searchFilter.filter(null);
        } else {
            searchFilter.setItems(groups);
        }
    }
    public final void showRenameDialog(GroupItem group) {
        // The tag check keeps a second rename dialog from opening on a repeated tap.
        if (requireActivity().getSupportFragmentManager().findFragmentByTag("Rename Group") != null) {
            return;
        }
        // Mode and group travel as serializable arguments and survive recreation of the dialog;
        // the callback is a plain field, so it is not restored when the system recreates the
        // dialog.
        EditMode mode = EditMode.EDIT;
        DriveBackupHandler callback = new DriveBackupHandler(22, this);
        EditGroupDialogFragment dialog = new EditGroupDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("arg_mode", mode);
        bundle.putSerializable("arg_item", group);
        dialog.setArguments(bundle);
        dialog.callback = callback;
        dialog.show(requireActivity().getSupportFragmentManager(), "Rename Group");
    }
    public final void showAddDialog() {
        if (requireActivity().getSupportFragmentManager().findFragmentByTag("Add Group") != null) {
            return;
        }
        EditMode mode = EditMode.ADD;
        AppState callback = new AppState(18, this);
        EditGroupDialogFragment dialog = new EditGroupDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("arg_mode", mode);
        // The add dialog gets a null item, which marks no existing group.
        bundle.putSerializable("arg_item", null);
        dialog.setArguments(bundle);
        dialog.callback = callback;
        dialog.show(requireActivity().getSupportFragmentManager(), "Add Group");
    }
    /**
     * The title shows only when the list is empty and a search is active, and the list is hidden
     * in that case; for example isEmpty true with hasSearch false keeps the title gone and the
     * list visible. emptyView is never touched here.
     */
    public final void updateEmptyState(boolean isEmpty, boolean hasSearch) {
        if (emptyTitle != null) {
            int i = (isEmpty && hasSearch) ? 1 : 0;
            emptyTitle.setVisibility(i != 0 ? View.VISIBLE : View.GONE);
            RecyclerView recyclerView = this.recyclerView;
            if (recyclerView != null) {
                recyclerView.setVisibility(i != 0 ? View.GONE : View.VISIBLE);
            }
        }
    }
    /**
     * Writes the count and shows delete only for a non-zero count, and never shows the bar itself.
     * Example: deselecting the last of 2 groups gives size 0 while the bar is visible, so
     * clearSelection hides it.
     */
    public final void updateSelectionBar() {
        if (bottomBar == null) {
            return;
        }
        GroupDialogHost adapter = this.adapter;
        if (adapter == null) {
            return;
        }
        int size = adapter.selected.size();
        if (selectedCount != null) {
            selectedCount.setText(String.valueOf(size));
        }
        if (deleteButton != null) {
            deleteButton.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
        }
        if (size == 0 && bottomBar.getVisibility() == View.VISIBLE) {
            clearSelection();
        }
    }
    @Override
    public final void onAddClick() {
        // Same duplicate-dialog guard as showAddDialog, checked before the access lookups.
        if (requireActivity().getSupportFragmentManager().findFragmentByTag("Add Group") != null) {
            return;
        }
        boolean hasAccess = AppState.getInstance().hasAccess();
        // The free pass counts only while its stored expiry, in epoch milliseconds, is later than
        // now; a missing value reads as 0 and never passes.
        boolean hasFreePass = ((SharedPreferences) AppState.getInstance().store).getLong("pref_group_free_pass_expiry", 0L) > System.currentTimeMillis();
        if (hasAccess || hasFreePass) {
            showAddDialog();
        } else {
            // Without access, GroupFragmentTask mode 0 runs on a background thread instead of the
            // dialog opening.
            new Thread(new GroupFragmentTask(this, 0)).start();
        }
    }
    @Override
    public final void onSearchTextChanged(String query) {
        ClipboardSession filter = this.searchFilter;
        if (filter != null) {
            filter.filter(query);
        }
    }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(NPFog.d(2112069329), container, false);
    }
}
