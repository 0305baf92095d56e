/*
 * Shows the clippings of one group selected by groupId, and filters and edits them. The values -1,
 * 0 and others choose the header text, and -2 skips most setup. onViewCreated binds the views,
 * wires the chips, selection icons, adapter and swipe helper, and starts the first load. onResume
 * registers syncReceiver, refreshes the banner, header, save button and filter bar from stored
 * settings, and then reloads unless skipNextReload is set. onPause unregisters the receiver. The
 * chips set filterFlags and periodFilter, which applyFilters reads, and each change re-runs
 * searchController.filter with the current query. Selection mode swaps the banner for the
 * selection bar and runs a deferred reload when it ends.
 */
package com.obdezo.clipboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.clipboard.TaskRunnable;
import app.clipboard2.ClipboardSession;
import app.drive.DispatchRunnable;
import app.drive.DriveAuth;
import app.events.ActionClickListener;
import app.settings.StringUtils;
import app.settings.AppState;
import app.sync.DeleteRequest;
import constraints.ConstraintBroadcastReceiver;
import receivers.ReceiverRegistry;

import com.obdezo.clipboard.database.ClippingItem;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import np.NPFog;

/**
 * Implements five MainActivity callback interfaces so the host activity can send add, search,
 * sort, refresh and memo actions to this list.
 */
public class ClippingsFragment extends Fragment implements
        MainActivity.OnAddClickListener,
        MainActivity.OnSearchListener,
        MainActivity.OnSortListener,
        MainActivity.OnRefreshListener,
        MainActivity.OnAddMemoListener {

    /**
     * Starts at -1 and is overwritten in onCreate from the "groupid" argument. In onViewCreated,
     * -2 returns early, -1 shows the autosave header, 0 the ungrouped header, and any other value
     * the grouped header.
     */
    public int groupId = -1;
    /**
     * Bit mask used by applyFilters: 1 pinned, 2 URL, 4 image, 8 code. A value of 0 means no type
     * or pinned filter; the bits come from chipIdToFilterFlag.
     */
    public int filterFlags = 0;
    /**
     * Loaded in the constructor from "pref_clip_sort" and saved again by onSort. Only DATE_DESC
     * and DATE_ASC can make isDefaultSort true.
     */
    public SortOrder sortOrder;
    public boolean selectionMode;
    /**
     * Records whether the banner was showing when selection mode began, so exitSelectionMode
     * brings it back only in that case.
     */
    public boolean bannerWasVisible = false;

    // Set after the view is created so the first onResume does not load twice
    public boolean skipNextReload;

    public RecyclerView recyclerView;
    public ClipListAdapter adapter;
    public TextView emptyText, headerTitle, headerSubtitle, selectionCountText;
    public LinearLayout emptyStateLayout, bannerLayout;
    public View selectionBar, filterBar;
    // The bar shows unless the pref_show_filter_bar setting hides it.
    public boolean filterBarVisible = true;
    public ChipGroup filterChipGroup;
    public ImageView shareIcon, copyIcon, groupIcon, deleteIcon, moreIcon;
    public ItemTouchHelper swipeTouchHelper;
    /**
     * When true, isDefaultSort returns false, so the adapter is not set editable by onSort.
     */
    public boolean searchActive = false;
    /**
     * Keeps the current query in tags. Callers pass that back to filter(...) to re-run the search
     * after a filter change.
     */
    public ClipboardSession searchController;
    /**
     * The last debounced search runnable, kept so the next keystroke can cancel it before it
     * fires.
     */
    public DispatchRunnable pendingSearch;

    /**
     * Holds the same five codes, 0 to 4, that periodFilter takes.
     */
    public static final int[] FILTER_INDEXES = {0, 1, 2, 3, 4};
    /**
     * Saved under "period_filter" in onSaveInstanceState and read back in onViewStateRestored.
     */
    public int periodFilter = 0; // 0=all, 1=today, 2=week, 3=month, 4=year
    public Chip dateChip;

    public boolean restoring = false;

    public boolean dirty = false;

    // Reload requested while in selection mode, run when selection mode ends
    public boolean reloadPending;

    public final ActivityResultLauncher<Intent> addClippingLauncher;
    /**
     * Registered in onResume for the SYNC_APPLIED action and unregistered in onPause, so it is
     * active only while the fragment is resumed.
     */
    public final ConstraintBroadcastReceiver syncReceiver = new ConstraintBroadcastReceiver(3, this);

    public ClippingsFragment() {
        super();
        SortOrder[] orders = SortOrder.values();
        // The preference store is read during construction, so AppState must be ready before this
        // fragment is created.
        int savedSort = ((SharedPreferences) AppState.getInstance().store).getInt("pref_clip_sort", 0);
        // The saved ordinal is bounds-checked. With N orders, 1 gives orders[1], while -1 or N
        // falls back to DATE_DESC.
        sortOrder = savedSort >= 0 && savedSort < orders.length ? orders[savedSort] : SortOrder.DATE_DESC;

        ActivityResultContracts.StartActivityForResult addContract = new ActivityResultContracts.StartActivityForResult();
        ActivityResultHandler addCallback = new ActivityResultHandler(this);
        // registerForActivityResult must be called before the fragment is created and started, so
        // it happens here and the launcher field is final.
        this.addClippingLauncher = registerForActivityResult(addContract, addCallback);
    }
    // Both cleared in onDestroyView() so no Runnable runs on a destroyed view
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler searchHandler = new Handler(Looper.getMainLooper());

    //  WebView cleanup helper
    public static void destroyWebView(WebView wv) {
        // The WebView is stopped, blanked, emptied and then destroyed, in that order. Any
        // Throwable, such as a WebView that is already destroyed, is swallowed.
        try {
            wv.stopLoading();
            wv.loadUrl("about:blank");
            wv.removeAllViews();
            wv.destroy();
        } catch (Throwable ignored) {}
    }

    //  HTML escape helper
    public static String escapeHtml(String s) {
        if (s == null) return "";
        // & must be replaced first. Otherwise the & in "&lt;" would be escaped again into
        // "&amp;lt;". Quotes are left unchanged, and null becomes "".
        return s.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;");
    }

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Each filter chip maps to one bit, and any other id, including chip_date, gives 0. For
     * example, checking pinned and image gives 1 | 4 = 5.
     */
    public static int chipIdToFilterFlag(int chipId) {
        if (chipId == R.id.chip_pinned) return 0b0000_0001;
        if (chipId == R.id.chip_url) return 0b0000_0010;
        if (chipId == R.id.chip_image) return 0b0000_0100;
        if (chipId == R.id.chip_code) return 0b0000_1000;
        return 0;
    }

    // Resolve a theme color attribute, falling back when it is missing or not a color
    public static int resolveThemeColor(ClippingsFragment fragment, int attr, int fallback) {
        try {
            TypedValue tv = new TypedValue();
            Context ctx = fragment.getContext();
            if (ctx != null && ctx.getTheme().resolveAttribute(attr, tv, true)) {
                // Only color-typed values are returned. An attribute that resolves to a dimension
                // or string still gets the fallback.
                if (tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                    return tv.data;
                }
            }
        } catch (Exception e) {
            // intentional — theme may not resolve attr
        }
        return fallback;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The receiver is unregistered on every pause to balance the registration in onResume.
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered. This can happen if onResume() did not run.
            requireContext().unregisterReceiver(syncReceiver);
        } catch (IllegalArgumentException ignored) {}
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Registered again on each resume, because onPause removes it.
        ReceiverRegistry.register(
                requireContext(),
                syncReceiver,
                new IntentFilter("com.obdezo.clipboard.SYNC_APPLIED")
        );
        // Reload banner in case dismiss state changed from another screen
        View v = getView();
        // getView() can be null if the view is not created yet, so the banner is updated only when
        // it exists.
        if (v != null) updateBanner(v);

        // Update autosave header text without full view rebuild
        if (groupId == -1 && headerSubtitle != null) {
            // The subtitle reflects whether autosave is active, which may have changed while
            // another screen was showing.
            updateAutoSaveText();
        }

        // Update save button visibility in case service was just enabled
        updateSaveButton();

        // Reset filter + period when the filter bar setting was disabled from another screen
        if (!((SharedPreferences) AppState.getInstance().store).getBoolean("pref_show_filter_bar", true)
                && filterFlags != 0 && filterChipGroup != null) {
            // setFilterFlags(0) clears the type chips, checks the chip that maps to 0, re-runs the
            // search filter and scrolls to the top.
            setFilterFlags(0);
        }
        if (!((SharedPreferences) AppState.getInstance().store).getBoolean("pref_show_filter_bar", true)
                && periodFilter != 0) {
            // The period is cleared separately from the flags, because either one can be active
            // alone.
            periodFilter = 0;
            updateDateChip();
            ClipboardSession controller = searchController;
            // Re-filters with the current query so the list drops the period restriction at once.
            if (controller != null) controller.filter((String) controller.tags);
            if (recyclerView != null) recyclerView.scrollToPosition(0);
        }

        // Reapply filter bar visibility (re-reads setting)
        updateFilterBarVisibility(filterBarVisible);

        // The flag is consumed here, so it suppresses at most one reload. It covers the load
        // already started by onViewCreated.
        if (skipNextReload) {
            skipNextReload = false;
            return;
        }

        // Reload clips when returning from other screens
        reloadClips();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) { // period filter to restore state on activity recreation
        // Only the period is saved. The flag bits are rebuilt from the chips' own restored checked
        // state in onViewStateRestored.
        outState.putInt("period_filter", periodFilter);
    }

    @Override
    public final void onViewCreated(View v, Bundle savedInstanceState) {
        recyclerView = v.findViewById(R.id.rvClips);
        recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext()));
        // Adds bottom padding to the list through BottomPaddingDecoration, built with 0.
        recyclerView.addItemDecoration(new BottomPaddingDecoration(0));

        emptyStateLayout = v.findViewById(R.id.emptyState);
        emptyText = v.findViewById(R.id.emptyText);
        headerTitle = v.findViewById(R.id.headerTitle);
        headerSubtitle = v.findViewById(R.id.headerSubtitle);
        bannerLayout = v.findViewById(R.id.bannerLayout);

        filterBar = v.findViewById(R.id.filterBar);
        filterChipGroup = v.findViewById(R.id.filterChipGroup);
        // The group may be absent from the layout. In that case no chip listeners are set and
        // dateChip stays null.
        if (filterChipGroup != null) {
            for (int i = 0; i < filterChipGroup.getChildCount(); i++) {
                View childView = filterChipGroup.getChildAt(i);
                if (childView instanceof Chip) {
                    View child = (Chip) childView;
                    if (child.getId() != R.id.chip_date) {
                        // Every chip except the date chip gets an ActionClickListener with code 2
                        // and the chip itself.
                        child.setOnClickListener(new ActionClickListener(this, 2, child));
                    }
                }
            }
            Chip chip = v.findViewById(R.id.chip_date);
            dateChip = chip;
            if (chip != null) {
                // The date chip gets its own MainClickListener (code 9) instead of the type-chip
                // listener, and its label is set at once.
                chip.setOnClickListener(new MainClickListener(this, 9));
                updateDateChip();
            }
        }

        selectionBar = v.findViewById(R.id.selectionBar);
        selectionCountText = v.findViewById(R.id.selectionCountText);

        shareIcon    = v.findViewById(R.id.shareIcon);
        copyIcon     = v.findViewById(R.id.copyIcon);
        groupIcon    = v.findViewById(R.id.groupIcon);
        deleteIcon   = v.findViewById(R.id.deleteIcon);
        moreIcon     = v.findViewById(R.id.moreIcon);

        if (selectionBar != null) {
            // The selection bar starts hidden and is shown only by enterSelectionMode.
            selectionBar.setVisibility(View.GONE);
        }

        // With -2 the method returns before the header, adapter, swipe helper, banner and first
        // load are set up. skipNextReload stays false, so the first onResume does the load.
        if (groupId == -2) {
            return;
        }

        if (groupId == -1) {
            headerTitle.setText(R.string.autosave);
            updateAutoSaveText();
            updateSaveButton();
            // The bulk-add button is shown only for the autosave group.
            View btnAdd = v.findViewById(R.id.btnBulkAdd);
            btnAdd.setVisibility(View.VISIBLE);
            btnAdd.setOnClickListener(new MainClickListener(this, 7));
        } else if (groupId == 0) {
            headerTitle.setText(R.string.ungrouped);
            headerSubtitle.setText(R.string.ungrouped_help);
            updateSaveButton();
        } else {
            headerTitle.setText(R.string.my_clippings);
            headerSubtitle.setText(R.string.grouped_help);
        }

        // The adapter starts with an empty list, which the loader started below fills in.
        ClipListAdapter listAdapter = new ClipListAdapter(new ArrayList<>(), this);
        adapter = listAdapter;
        // Each adapter callback gets its own ActivityResultHandler bound to this fragment.
        listAdapter.clipActionListener = new ActivityResultHandler(this);
        listAdapter.itemClickListener = new ActivityResultHandler(this);
        listAdapter.selectionListener = new ActivityResultHandler(this);
        recyclerView.setAdapter(listAdapter);

        // Swipe gestures are handled by TouchCallback, built with code 0 and this fragment.
        swipeTouchHelper = new ItemTouchHelper(new TouchCallback(0, this));
        swipeTouchHelper.attachToRecyclerView(recyclerView);

        if (selectionBar != null) {
            if (shareIcon != null) shareIcon.setOnClickListener(new MainClickListener(this, 3));
            if (copyIcon != null) copyIcon.setOnClickListener(new MainClickListener(this, 4));
            if (groupIcon != null) groupIcon.setOnClickListener(new MainClickListener(this, 5));
            if (deleteIcon != null) deleteIcon.setOnClickListener(new MainClickListener(this, 6));
            if (moreIcon != null) moreIcon.setOnClickListener(new MainClickListener(this, 8));
        }

        // Called before the first load so the banner is in place when items arrive.
        updateBanner(v);

        // Set before loading, so the next onResume() does not start a second load.
        skipNextReload = true;
        reloadClips();
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        ChipGroup group = filterChipGroup;
        if (group != null) {
            int flags = 0;
            // Rebuilds the mask from the chips restored by the view system. For example, pinned
            // and URL checked give 1 | 2 = 3.
            for (Integer chipId : group.getCheckedChipIds()) {
                flags |= chipIdToFilterFlag(chipId);
            }
            int period;
            if (savedInstanceState != null) {
                // The saved period wins. Without a bundle, the current field is kept.
                period = savedInstanceState.getInt("period_filter", periodFilter);
            } else {
                period = periodFilter;
            }
            // The filter re-runs only if the flags or the period actually changed, which avoids an
            // extra pass on a plain restore.
            boolean changed = !(flags == filterFlags && period == periodFilter);
            filterFlags = flags;
            periodFilter = period;
            updateDateChip();
            if (changed) {
                ClipboardSession controller = searchController;
                if (controller != null) controller.filter((String) controller.tags);
            }
        }
    }

    // Applies the type/pinned flags and the period filter to the list
    public final List<ClippingItem> applyFilters(List<ClippingItem> list) {
        int period = this.periodFilter;
        boolean allTime = period == 0;
        // With no flags and all time selected, or a null list, the same list instance is returned.
        // Otherwise a new list is built.
        if (this.filterFlags == 0 && allTime || list == null) {
            return list;
        }
        Calendar now = Calendar.getInstance();
        long since;
        if (period == 0) {
            // Reached only when flags are set but the period is 0. since is then unused, because
            // allTime short-circuits the date test below.
            since = Long.MIN_VALUE;
        } else {
            // Midnight today is the cutoff for period 1 (today). The other periods move back from
            // there.
            Calendar start = (Calendar) now.clone();
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            if (period == 2) {
                // Steps back to the locale's first weekday. If Monday (2) is first and today is
                // Thursday (5), (5-2+7)%7 = 3 days back. On a Sunday (1), (1-2+7)%7 = 6.
                start.add(Calendar.DAY_OF_MONTH,
                        -((start.get(Calendar.DAY_OF_WEEK) - start.getFirstDayOfWeek() + 7) % 7));
            } else if (period == 3) {
                start.set(Calendar.DAY_OF_MONTH, 1);
            } else if (period == 4) {
                start.set(Calendar.DAY_OF_YEAR, 1);
            }
            since = start.getTimeInMillis();
        }
        ArrayList<ClippingItem> result = new ArrayList<>();
        int flags = this.filterFlags;
        // 0xe keeps only the URL, image and code bits. The pinned bit is tested on its own below.
        int typeFlags = flags & 0xe;
        for (ClippingItem item : list) {
            // An item is dropped if it is older than the cutoff, or if the pinned filter is on and
            // the item is not pinned.
            if (!allTime && item.getTimestamp() < since || (this.filterFlags & 1) != 0 && !item.isPinned()) {
                continue;
            }
            if (typeFlags != 0) {
                String content;
                boolean urlMatch = (flags & 2) != 0 && item.isText() && (content = item.getContent()) != null
                        && !content.isEmpty() && StringUtils.URL_PATTERN.matcher(content).find();
                // The type bits are ORed, so an item passes if it matches any selected type. URL
                // needs text with non-empty content that matches URL_PATTERN, and the code bit
                // accepts any text item. With flags 10, every text item passes and images fail.
                if (!urlMatch && !((flags & 4) != 0 && item.isImage()) && !((flags & 8) != 0 && item.isText())) {
                    continue;
                }
            }
            result.add(item);
        }
        return result;
    }

    public final boolean isDefaultSort() {
        // The sort counts as default only with no filter, no period and no search, and with a date
        // order. onSort feeds this to adapter.setEditable.
        if (filterFlags == 0 && periodFilter == 0 && !searchActive) {
            SortOrder order = this.sortOrder;
            if (order == SortOrder.DATE_DESC || order == SortOrder.DATE_ASC) {
                return true;
            }
        }
        return false;
    }

    public final void enterSelectionMode() {
        selectionMode = true;
        View banner = this.bannerLayout;
        if (banner != null) {
            // Records the banner state before hiding it, so exitSelectionMode restores only a
            // banner that was visible.
            bannerWasVisible = banner.getVisibility() == View.VISIBLE;
            if (bannerWasVisible) {
                this.bannerLayout.setVisibility(View.GONE);
            }
        }
        View bar = this.selectionBar;
        if (bar != null) {
            bar.setVisibility(View.VISIBLE);
        }
        // Sets the count and icon visibility at once, before any item toggles.
        updateSelectionBar();
    }

    public final void exitSelectionMode(boolean clearSelection) {
        selectionMode = false;
        View bar = this.selectionBar;
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
        if (clearSelection) {
            ClipListAdapter listAdapter = adapter;
            // Clearing the adapter's own set and flag keeps its state in line with the fragment's.
            listAdapter.selectedItems.clear();
            listAdapter.selectionMode = false;
            RecyclerView list = listAdapter.recyclerView;
            // Defer the refresh while the list is computing its layout
            if (list != null && list.isComputingLayout()) {
                list.post(new TaskRunnable(19, listAdapter));
            } else {
                // Refreshes every row so the selection marks disappear.
                listAdapter.notifyDataSetChanged();
            }
        }
        View banner = this.bannerLayout;
        if (banner != null && bannerWasVisible) {
            banner.setVisibility(View.VISIBLE);
        }
        // Reset so a later exit without a matching enter does not show a banner that was hidden
        // for another reason.
        bannerWasVisible = false;
        // The deferred reload runs only if isAdded() is true. Otherwise the request is dropped,
        // not kept.
        if (reloadPending) {
            reloadPending = false;
            if (isAdded()) {
                reloadClips();
            }
        }
    }

    public final ClippingItem getItemAt(int position) {
        try {
            // Works on a copy of the adapter items. An index out of range, or any exception such
            // as a missing adapter, gives null.
            ArrayList<ClippingItem> items = new ArrayList<>(adapter.items);
            if (position >= 0 && position < items.size()) {
                return items.get(position);
            }
        } catch (Exception ignored) {}
        return null;
    }

    public final void setGroupId(int groupId) {
        this.groupId = groupId;
        // The id is also written to the arguments under "groupid" so onCreate() can read it back
        // when the fragment is recreated.
        Bundle args = getArguments();
        // Reusing an existing bundle keeps its other arguments. Call this before the fragment's
        // state is saved, because setArguments then throws.
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("groupid", groupId);
        setArguments(args);
    }

    public final void reloadClips() {
        // Every reload goes through App.getDatabaseManager().execute with a ClipListLoader built
        // with code 1.
        App.getDatabaseManager().execute(new ClipListLoader(this, 1));
    }

    public final void openClipping(ClippingItem item) {
        Activity activity = getActivity();
        // Does nothing unless the host is a MainActivity that is neither finishing nor destroyed.
        if (activity instanceof MainActivity && !activity.isFinishing() && !activity.isDestroyed()) {
            if (item.isImage()) {
                // Images need access or an unlocked free pass. Otherwise UnlockActivity opens for
                // "image", and the method returns even if startActivity throws.
                if (!AppState.getInstance().hasAccess() && !MainActivity.isImageFreePassUnlocked(activity)) {
                    Intent intent = UnlockActivity.createIntent(activity, "image")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try {
                        activity.startActivity(intent);
                        return;
                    } catch (Throwable e) {
                        return;
                    }
                }
                // The free-pass use is noted before the image opens.
                MainActivity.noteImagePassUse(activity);
                StringUtils.openImage(activity, item.getImagePath());
                return;
            }
            ActivityStringConsumer opener = new ActivityStringConsumer((MainActivity) activity);
            // Text items are passed, with an opener bound to the activity, to a DeleteRequest with
            // code 8 on the database manager.
            App.getDatabaseManager().execute(new DeleteRequest(this, item, opener, 8));
        }
    }

    public final void setFilterFlags(int filterFlags) {
        this.filterFlags = filterFlags;
        if (filterChipGroup != null) {
            for (int i = 0; i < filterChipGroup.getChildCount(); i++) {
                View childView = filterChipGroup.getChildAt(i);
                if (childView instanceof Chip && childView.getId() != R.id.chip_date) {
                    int flag = chipIdToFilterFlag(childView.getId());
                    Chip chip = (Chip) childView;
                    // A chip that maps to 0 is checked only when the mask is 0. Other chips follow
                    // their bit, so with flags 5 pinned and image are checked and URL is not.
                    boolean checked = flag == 0 ? filterFlags == 0 : (flag & filterFlags) != 0;
                    chip.setChecked(checked);
                }
            }
        }
        ClipboardSession controller = searchController;
        if (controller != null) controller.filter((String) controller.tags);
        // Jumps to the top, since the filtered list may be much shorter.
        if (recyclerView != null) recyclerView.scrollToPosition(0);
    }

    public final void updateFilterBarVisibility(boolean visible) {
        filterBarVisible = visible;
        // The requested state is stored even when the setting hides the bar, so onResume() can
        // reapply it later.
        boolean show = visible
                && ((SharedPreferences) AppState.getInstance().store).getBoolean("pref_show_filter_bar", true);
        View bar = this.filterBar;
        if (bar != null) {
            // The bar is shown only when both the caller's request and the setting allow it.
            bar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public final void updateDateChip() {
        if (dateChip == null) return;
        boolean active = periodFilter != 0;
        String label;
        // Without a period the chip shows the plain "date" label.
        if (!active) label = getString(R.string.date);
        else {
            switch (periodFilter) {
                case 1: label = getString(R.string.date_filter_today); break;
                case 2: label = getString(R.string.date_filter_week); break;
                case 3: label = getString(R.string.date_filter_month); break;
                case 4: label = getString(R.string.date_filter_year); break;
                // Any code outside 1 to 4 gets the "all" label.
                default: label = getString(R.string.date_filter_all); break;
            }
        }
        dateChip.setText(label + " \u25be"); // arrow shows that the chip opens a menu
        // The checked look tracks whether a period is active.
        dateChip.setChecked(active);
    }

    // Save bar: hidden in autosave mode while the service is running
    public final void updateSaveButton() {
        View v = getView();
        // Nothing is done before the view exists, or for group -2.
        if (v == null || groupId == -2) return;
        MaterialButton manualSaveBtn = v.findViewById(R.id.btnManualSave);
        if (manualSaveBtn == null) return;

        if (groupId == -1) {
            // The button is hidden only when accessibility autosave is chosen and the service is
            // enabled. Text-only autosave still shows it.
            if (AppState.getInstance().isA11yAutoSave() && AutoSaveService.isServiceEnabled(requireContext())) {
                manualSaveBtn.setVisibility(View.GONE);
                return;
            }
            manualSaveBtn.setText(R.string.save);
            // Autosave mode wires the listener with code 1, and the other groups (below) with code
            // 2.
            manualSaveBtn.setOnClickListener(new MainClickListener(this, 1));
        } else {
            manualSaveBtn.setText(R.string.manual_add);
            manualSaveBtn.setOnClickListener(new MainClickListener(this, 2));
        }
        manualSaveBtn.setVisibility(View.VISIBLE);
    }

    public final void updateBanner(View v) {
        // The nudges check three cases in order: sync setup, autosave, then the built-in banner.
        // Each shown case returns, so at most one is shown.
        SharedPreferences sp = requireContext().getSharedPreferences("feature_banner", Context.MODE_PRIVATE);
        LinearLayout layout = v.findViewById(R.id.bannerLayout);
        TextView message = v.findViewById(R.id.bannerTitle);
        ImageView close = v.findViewById(R.id.closeBanner);
        View laterAction = v.findViewById(R.id.bannerLaterAction);
        if (laterAction != null) {
            // The later action is reset to visible on each call, because the autosave nudge hides
            // it.
            laterAction.setVisibility(View.VISIBLE);
        }

        boolean hasSyncEntitlement = AppState.getInstance().hasAccess();
        // The sync nudge applies only to users with access who have not yet set the Drive
        // "consented" flag.
        boolean needsSyncSetup = hasSyncEntitlement && !DriveAuth.getPrefs(requireContext()).getBoolean("consented", false);
        boolean nudgeDismissed = sp.getBoolean("sync_nudge_dismissed", false);

        if (needsSyncSetup && !nudgeDismissed) {
            message.setText(getString(R.string.banner_sync_nudge));
            layout.setVisibility(View.VISIBLE);
            // NudgeDismissListener code 0 belongs to the sync nudge, 1 to the autosave nudge and 2
            // to the feature banner.
            close.setOnClickListener(new NudgeDismissListener(layout, sp, 0));
            layout.setOnClickListener(new MainClickListener(this, 10));
            return;
        }

        // Auto-save nudge: autosave is off, user saved manually at least 3 times and hasn't dismissed it
        boolean isAutoSaveActive = AppState.getInstance().isA11yAutoSave() && AutoSaveService.isServiceEnabled(requireContext());
        // The autosave nudge needs the autosave group, autosave off, at least three manual saves,
        // and no earlier dismissal.
        if (groupId == -1 && !isAutoSaveActive
                && ((SharedPreferences) AppState.getInstance().store).getInt("pref_manual_save_count", 0) >= 3
                && !sp.getBoolean("autosave_nudge_dismissed", false)) {
            message.setText(R.string.banner_autosave_nudge);
            if (laterAction != null) {
                laterAction.setVisibility(View.GONE);
            }
            layout.setVisibility(View.VISIBLE);

            // The offer view is tracked only when markTelemetryOnce returns true for
            // "autosave_offer_view".
            if (ClipboardUtils.markTelemetryOnce(requireContext(), "autosave_offer_view", null)) {
                ClipboardUtils.trackAutoSave("offer_view");
            }

            close.setOnClickListener(new NudgeDismissListener(layout, sp, 1));
            layout.setOnClickListener(new MainClickListener(this, 11));
            return;
        }

        // Built-in feature banner
        String bannerText = getString(R.string.banner_after_sync).trim();

        // Suppress on fresh install (< 3 days)
        if (!bannerText.isEmpty()) {
            try {
                long installTime = requireContext().getPackageManager()
                        .getPackageInfo(requireContext().getPackageName(), 0).firstInstallTime;
                // 3 × 86,400,000 ms = 259,200,000 ms, which is three days. If the package lookup
                // throws, the check is skipped and the banner can show.
                if (System.currentTimeMillis() - installTime < 3 * 86400000L) {
                    layout.setVisibility(View.GONE);
                    return;
                }
            } catch (Exception ignored) {
            }
        } else {
            layout.setVisibility(View.GONE);
            return;
        }

        String lastBanner = sp.getString("last_banner_msg", "");
        boolean dismissed = sp.getBoolean("banner_dismissed", false);

        // Reset dismissed state if the banner text changed
        if (!bannerText.equals(lastBanner)) {
            sp.edit()
                    .putString("last_banner_msg", bannerText)
                    .putBoolean("banner_dismissed", false)
                    .apply();
            dismissed = false;
        }

        if (!dismissed) {
            message.setText(bannerText);
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }

        // The listeners are attached even when the banner is hidden, so they are ready if it
        // reappears.
        close.setOnClickListener(new NudgeDismissListener(layout, sp, 2));
        layout.setOnClickListener(new MainClickListener(this, 0));
    }

    // Update header subtitle based on current autosave service state
    public final void updateAutoSaveText() {
        boolean isActive = AppState.getInstance().isA11yAutoSave() && AutoSaveService.isServiceEnabled(requireContext());
        // Accessibility autosave active gives its help text. Otherwise text autosave gives its own
        // help, and with neither the accessibility hint is shown.
        headerSubtitle.setText(isActive ? R.string.autosave_help_a11y :
                (AppState.getInstance().isTextAutoSave() ? R.string.autosave_help_text : R.string.autosave_help_a11y_hint));
    }

    public final void updateEmptyState(boolean isEmpty, boolean isSearching) {
        if (emptyText != null) {
            // The empty message appears only for an empty search result. An empty list outside a
            // search keeps the list visible, and emptyStateLayout is not changed here.
            boolean showEmpty = isEmpty && isSearching;
            emptyText.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
            if (recyclerView != null) {
                recyclerView.setVisibility(showEmpty ? View.GONE : View.VISIBLE);
            }
        }
    }

    // Selection count and which actions apply to the current selection
    public final void updateSelectionBar() {
        if (selectionBar != null) {
            // The selection bar calls the adapter directly, so it must not run before the adapter
            // exists.
            int size = adapter.selectedItems.size();
            TextView countText = this.selectionCountText;
            if (countText != null) {
                // The count string is formatted with the selection size.
                countText.setText(getResources().getString(NPFog.d(2113510560), size));
            }
            // Needs more than one item and no images among them
            boolean canGroup = false;
            // Grouping needs at least two items and no image. For example, two texts allow it, but
            // two texts and an image hide the icon.
            if (size > 1) {
                boolean hasImage = false;
                // Iterates over a copy so changes to the selection cannot affect this loop.
                Iterator iterator = new ArrayList<>(adapter.selectedItems).iterator();
                while (iterator.hasNext()) {
                    ClippingItem item = (ClippingItem) iterator.next();
                    if (item != null && item.isImage()) {
                        hasImage = true;
                        break;
                    }
                }
                canGroup = !hasImage;
            }
            if (groupIcon != null) {
                groupIcon.setVisibility(canGroup ? View.VISIBLE : View.GONE);
            }
            // Delete and the more menu need at least one selected item.
            boolean hasSelection = size > 0;
            if (deleteIcon != null) {
                deleteIcon.setVisibility(hasSelection ? View.VISIBLE : View.GONE);
            }
            if (moreIcon != null) {
                moreIcon.setVisibility(hasSelection ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public final void onAddClick() {
        // A fragment already tagged "Add Clipping" blocks a second add.
        if (requireActivity().getSupportFragmentManager().findFragmentByTag("Add Clipping") != null) {
            return;
        }
        Intent intent = ClippingActivity.createIntent(requireContext(), ClipMode.ADD, null, null);
        // Results come back through the ActivityResultHandler registered in the constructor.
        addClippingLauncher.launch(intent, null);
    }

    @Override
    public final void onAddMemo(String text) {
        Context context = requireContext();
        ClipMode mode = ClipMode.ADD;
        // Builds the add intent by hand so the memo text goes in as "extra_value".
        Intent intent = new Intent(context, ClippingActivity.class);
        intent.putExtra("extra_mode", mode);
        intent.putExtra("extra_value", text);
        addClippingLauncher.launch(intent, null);
    }

    @Override
    public final void onRefresh() {
        // Posted on its own Handler, not mainHandler, so the clearing in onDestroyView() does not
        // cancel it.
        new Handler(Looper.getMainLooper()).postDelayed(new ClipListLoader(this, 0), 100L);
    }

    @Override
    public final void onSearchTextChanged(String query) {
        // Input is ignored until a search controller exists.
        if (searchController == null) {
            return;
        }
        DispatchRunnable previous = pendingSearch;
        Handler handler = searchHandler;
        if (previous != null) {
            // Cancels the earlier keystroke's search. Typing "a" then "b" within 180 ms runs only
            // the search for "ab".
            handler.removeCallbacks(previous);
        }
        // Debounce search input
        handler.postDelayed(pendingSearch = new DispatchRunnable(this, 22, query), 180L);
    }

    @Override
    public final void onSort(SortOrder order) {
        this.sortOrder = order;
        AppState settings = AppState.getInstance();
        int ordinal = order.ordinal();
        ((SharedPreferences) settings.store).edit().putInt("pref_clip_sort", ordinal).apply();
        ClipListAdapter listAdapter = adapter;
        if (listAdapter != null) {
            // A custom order makes the list non-editable, because isDefaultSort is false.
            listAdapter.setEditable(isDefaultSort());
        }
        reloadClips();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Restores the id written by setGroupId. With no key present, the current value stays.
            groupId = args.getInt("groupid", groupId);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(NPFog.d(2112069330), container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Cancels debounced searches and main-handler work so none reach the destroyed views.
        searchHandler.removeCallbacksAndMessages(null);
        pendingSearch = null;
        mainHandler.removeCallbacksAndMessages(null);
        try {
            // Hides the selection bar and restores the banner without touching the adapter. A
            // pending reload can still run if the fragment is added, and any exception is ignored.
            exitSelectionMode(false);
        } catch (Exception ignored) {}
    }

    public static Drawable loadDrawableByName(ClippingsFragment fragment, String name, int fallbackId) {
        Context ctx = fragment.getContext();
        Drawable drawable = null;
        // Returns null when the fragment has no context.
        if (ctx == null) return null;

        // 1. Try the named resource
        try {
            // getIdentifier returns 0 for an unknown name, which skips to the fallback.
            int resId = fragment.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
            if (resId != 0) {
                drawable = ContextCompat.getDrawable(ctx, resId);
            }
        } catch (Exception ignored) {}

        // 2. Fallback resource
        if (drawable == null) {
            try {
                // The fallback id is used when the name is unknown or fails to load. The result
                // can still be null if that also fails.
                drawable = ContextCompat.getDrawable(ctx, fallbackId);
            } catch (Exception ignored) {}
        }

        return drawable;
    }

}
