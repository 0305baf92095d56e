/*
 * Builds and drives a floating clipboard overlay: one inflated view tree holding a panel card that
 * lists saved clips and a circular bubble that stands in for it while minimized. The constructor
 * binds child views, tints header icons and wires listeners, and show() then adds the tree as an
 * application-overlay window. show() restores the stored position, width, opacity and scale before
 * it loads clips. Clips load on the single-thread EXECUTOR and come back through setClips, which
 * keeps the full list in allClips; search filters that list into the adapter, and the resulting
 * clipCount drives updatePassAndUpsell. Window params are read from the attached view and pushed
 * back through updateLayout, so most layout methods expect show() to have run first. Position,
 * width, minimized state and tip state are kept in the SharedPreferences exposed as AppState's
 * store.
 */
package com.obdezo.clipboard;

import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.icu.text.MeasureFormat;
import android.icu.util.Measure;
import android.icu.util.MeasureUnit;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.widget.TooltipCompat;
import adapter.AdapterHost;
import androidx.core.graphics.ColorUtils;
import app.settings.AppState;
import app.settings.StringUtils;
import app.settings.ViewTaskRunnable;
import layout.PanelLayoutManager;
import app.sync.SyncScheduling;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.obdezo.clipboard.database.ClippingItem;
import com.google.android.material.card.MaterialCardView;

import java.text.Format;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import np.NPFog;

/**
 * Fields are public, and every listener and task object created here is handed this panel, so
 * those objects share and change this state directly.
 */
public final class OverlayPanel {
    /**
     * Main-looper handler used for delayed UI work, such as the follow-up task in acquireFocus.
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
	/**
	 * A single worker thread runs clip loading, background text saves and copy actions one at a
	 * time, in submission order. Because it is static, all panels share it.
	 */
	public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    
    /**
     * Only the first entry (120 ms) is read in this file, as the focus follow-up delay.
     */
    public static final long[] ANIMATION_DURATIONS_MS = {120, 180, 250, 350};
	public final Context appContext;
	public final MaterialCardView panelCard;
	public final View panelView;
	public final View settingsButton;
    public final View touchArea, handleView, dismissButton, hintView, newButton, copyAllButton, deleteButton, pageUpButton, pageDownButton;
	public final View actionButton, tipView, tipClose, tipAction, selectionBar;
    public final View autoSaveRow;
	public final ImageView minimizeIcon, moveIcon, closeIcon, searchIcon, bubbleIcon;
	public final MaterialCardView bubbleCard;
	public final ClippingAdapter2 clipAdapter;
	public final RecyclerView clipList;
	public final PanelLayoutManager listLayoutManager;
	public final TextView statusText, actionText, countLabel, hintTitle;
    public final TextView passExpiryLabel, upgradeTextView;
    /**
     * Set by updatePassAndUpsell to "overlay" or "image" when a free pass label is shown,
     * otherwise null. It picks which label string is used.
     */
    public String pendingPassType;
    
	public final WindowManager windowManager;
	/**
	 * Created only when touchArea exists; remove() detaches it before the window goes away.
	 */
	public PanelDragListener dragListener;

	// Touch tracking state used by the touch listeners
	public boolean dragging;
	/**
	 * Pointer coordinates captured at touch-down, both view-relative and raw screen values, for
	 * the touch listeners to compute drag deltas.
	 */
	public float touchDownX, touchDownY, touchDownRawX, touchDownRawY;
	/**
	 * Window position and size captured when a drag or resize starts, so moves apply as offsets
	 * from these.
	 */
	public int dragOriginX, dragOriginY, resizeStartWidth, resizeStartHeight;
    
	// Panel state
	public boolean minimized = false, searching = false, focusRequested = false;
	public final EditText searchBox;
	/**
	 * The last measured usable screen size. onScreenSizeChanged compares against it so repeated
	 * callbacks with the same size do nothing.
	 */
	public int lastScreenWidth, lastScreenHeight;
	/**
	 * The full, unfiltered clip list. filter and closeSearch rebuild the adapter's items from it,
	 * so it must hold every loaded clip, not the current search result.
	 */
	public ArrayList<ClippingItem> allClips = new ArrayList<>();
	public BubbleTouchListener bubbleTouchListener;
    /**
     * Bubble docking: -1 floats freely, 0 is docked to the left edge and 1 to the right edge, as
     * set by snapBubbleToEdge.
     */
    public int dockSide = -1;      
    /**
     * updatePassAndUpsell refreshes fullAccess. showUpsell turns true only when access is limited
     * and more than two clips are shown.
     */
    public boolean fullAccess = true, showUpsell = false;
    // Access level the clip list was last loaded with
    public boolean listFullAccess;
    /**
     * Number of items currently in the adapter, meaning the filtered count while searching. The
     * upsell rule and the empty-search hint read it.
     */
    public int clipCount = 0;
    public final ItemTouchHelper touchHelper;
	/**
	 * Posted to the bubble 5000 ms after each edge snap. Both remove() and resetBubbleTranslation
	 * cancel it.
	 */
	public final ViewTaskRunnable hideTask = new ViewTaskRunnable(16, this);
	/**
	 * Cleared whenever acquireFocus cannot make the window focusable.
	 */
	public boolean pendingShow = false;
	public int selectionCount = 0; // tracks selected clips count
	public int accentColor = -1;
    // Save captured text on the executor instead of the calling thread
    public boolean useAsyncSave = false;
	// Defer list updates; clips arriving meanwhile are kept in pendingClips
	public boolean deferUpdates = false;
	/**
	 * Holds only the latest list delivered while deferUpdates is set, because each new call
	 * overwrites it.
	 */
	public List<ClippingItem> pendingClips;
	public boolean hasPendingUpdate = false;
    /**
     * Kept so cancelPositionAnimation can stop a running bubble move before another move or a
     * removal.
     */
    public ValueAnimator positionAnimator;
    // Bubble position remembered when the panel is expanded
    public int savedX = Integer.MIN_VALUE, savedY = Integer.MIN_VALUE;

	/**
	 * Builds the whole view tree and its listeners but adds no window. Until show() runs,
	 * panelView has no window token and no WindowManager layout params.
	 */
	public OverlayPanel(OverlayService service) {
		// All resources, system services and themed contexts below come from the application
		// context rather than from the service itself.
		appContext = service.getApplicationContext();
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);

		// Use Material theme for MaterialCardView inflation
        panelView = LayoutInflater.from(new ContextThemeWrapper(appContext, 2131886633)).inflate(NPFog.d(2112069144), null);

        // Bind panel views
		panelCard = panelView.findViewById(NPFog.d(2111872570));
        bubbleCard = panelView.findViewById(NPFog.d(2111872571));
        minimizeIcon = panelView.findViewById(NPFog.d(2111873021));
        moveIcon = panelView.findViewById(NPFog.d(2111873023));
        closeIcon = panelView.findViewById(NPFog.d(2111873022));
        searchIcon = panelView.findViewById(NPFog.d(2111872994));
        dismissButton = panelView.findViewById(NPFog.d(2111872569));
        newButton = panelView.findViewById(NPFog.d(2111872883));
        copyAllButton = panelView.findViewById(NPFog.d(2111872881));
        deleteButton = panelView.findViewById(NPFog.d(2111872841));
        pageUpButton = panelView.findViewById(NPFog.d(2111872887));
        pageDownButton = panelView.findViewById(NPFog.d(2111872845));
        settingsButton = panelView.findViewById(NPFog.d(2111872847));
        countLabel = panelView.findViewById(NPFog.d(2111872880));
        touchArea = panelView.findViewById(NPFog.d(2111872803));
        hintView = panelView.findViewById(NPFog.d(2111872427));
        // The hint re-measures on layout changes, because whether its text fits depends on the
        // header width after layout.
        if (hintView != null) {
                hintView.addOnLayoutChangeListener(new LayoutChangeListener(0, this));
        }
        bubbleIcon = panelView.findViewById(NPFog.d(2111873020));
        handleView = panelView.findViewById(NPFog.d(2111872568));
        searchBox = panelView.findViewById(NPFog.d(2111872901));
        // Resolve accent color for dynamic tinting
        try {
            // If the lookup throws, accentColor stays -1 and is passed to the adapter as-is.
            accentColor = appContext.getResources().getColor(NPFog.d(2112724432));
        } catch (Throwable ignored) {}
        // Tint header icons according to the contrast of the theme's primary color
        int primary = -1;
        try {
            View root = panelView;
            Context ctx = root.getContext();
            TypedValue tv = new TypedValue();
            // A resolved attribute either points at a color resource (resourceId non-zero) or
            // carries the color directly in data. If nothing resolves, primary stays -1, which is
            // opaque white.
            if (ctx.getTheme().resolveAttribute(2130903337, tv, true)) {
                primary = (tv.resourceId != 0) ? ctx.getColor(tv.resourceId) : tv.data;
            }
        } catch (Throwable ignored) {}
        // With the fallback -1 (white), luminance is 1.0, so the icons get the dark tint.
        boolean isDarkPrimary = ColorUtils.calculateLuminance(primary) < 0.5;
        // Dark primary colors get white icons and light ones get black icons, both at alpha 0xA6
        // (166 of 255, about 65 percent).
        int onPrimary = isDarkPrimary ? 0xA6FFFFFF : 0xA6000000;
        ColorStateList csl = ColorStateList.valueOf(onPrimary);
        if (minimizeIcon != null) minimizeIcon.setImageTintList(csl);
        if (moveIcon != null) moveIcon.setImageTintList(csl);
        if (closeIcon != null) closeIcon.setImageTintList(csl);
        // Bind list and adapter — use Material context for MaterialCardView inflation in item views
        clipList = panelView.findViewById(NPFog.d(2111872198));
        new ContextThemeWrapper(appContext, 2131886633);
        listLayoutManager = new PanelLayoutManager(1, this);
        clipList.setLayoutManager(listLayoutManager);
        // The list's own size changes with its content, because updateListHeight switches it
        // between wrap-content and computed heights.
        clipList.setHasFixedSize(false);
        ContextThemeWrapper materialCtx = new ContextThemeWrapper(appContext, 2131886633);
        clipAdapter = new ClippingAdapter2(materialCtx, new AdapterHost(20, this), accentColor);
		clipList.setAdapter(clipAdapter);
        
        // Attach touch helper to the list
        TouchCallback callback = new TouchCallback(2, this);
        touchHelper = new ItemTouchHelper(callback);
        // The touch helper attaches to the list to handle item swipe and drag gestures through
        // TouchCallback.
        touchHelper.attachToRecyclerView(clipList);
        clipList.addOnLayoutChangeListener(new LayoutChangeListener(1, this));
        LayoutChangeListener layoutChangeListener = new LayoutChangeListener(2, this);
        // The attacher receives one shared layout-change listener to register on list children as
        // they attach.
        clipList.addOnChildAttachStateChangeListener(new LayoutListenerAttacher(layoutChangeListener));
        hintTitle = panelView.findViewById(NPFog.d(2111872457));
        // Bind counter/status TextViews and make selectionBar respond to click
        selectionBar = panelView.findViewById(NPFog.d(2111872850));
        statusText = panelView.findViewById(NPFog.d(2111872455));
        actionText = panelView.findViewById(NPFog.d(2111872449));
        if (selectionBar != null) selectionBar.setOnClickListener(new ClickListener(this, 14));
        actionButton = panelView.findViewById(NPFog.d(2111872557));
        upgradeTextView = panelView.findViewById(NPFog.d(2111872448));
        if (upgradeTextView != null) upgradeTextView.setOnClickListener(new ClickListener(this, 15));
		autoSaveRow = panelView.findViewById(NPFog.d(2111872247));
        tipView = panelView.findViewById(NPFog.d(2111872170));
        tipClose = panelView.findViewById(NPFog.d(2111872169));
        tipAction = panelView.findViewById(NPFog.d(2111872521));
		// Tint the icon on the autosave row
		{
			ImageView autosaveIcon = panelView.findViewById(NPFog.d(2111872995));
			if (autosaveIcon != null) {
				try {
					int iconColor = panelView.getContext().getColor(NPFog.d(2112724622));
					autosaveIcon.setImageTintList(ColorStateList.valueOf(iconColor));
				} catch (Throwable ignored) {}
			}
		}
        passExpiryLabel = panelView.findViewById(NPFog.d(2111872462));
        if (passExpiryLabel != null) {
            passExpiryLabel.setOnClickListener(new ClickListener(this, 16));
        }
        // Reacts to list scroll state changes.
        clipList.addOnScrollListener(new ScrollStateListener());
        if (touchArea != null) {
            // The platform's scaled touch slop (how far a pointer may move before it counts as a
            // scroll) is handed to the drag listener so small jitters can be told apart from
            // drags.
            int touchSlop = ViewConfiguration.get(appContext).getScaledTouchSlop();
            dragListener = new PanelDragListener(this, touchSlop);
            // The drag listener reads and updates the public touch-tracking fields above.
            touchArea.setOnTouchListener(dragListener);
        }
        if (minimizeIcon != null) minimizeIcon.setOnClickListener(new ClickListener(this, 0));
        if (moveIcon != null) moveIcon.setOnClickListener(new ClickListener(this, 5));
        if (closeIcon != null) closeIcon.setOnClickListener(new ClickListener(this, 6));
        if (searchIcon != null) searchIcon.setOnClickListener(new ClickListener(this, 7));

        if (searchBox != null) {
            searchBox.addTextChangedListener(new SearchTextWatcher(0, this));
        }

		if (newButton != null) newButton.setOnClickListener(new ClickListener(this, 8));
		if (copyAllButton != null) copyAllButton.setOnClickListener(new ClickListener(this, 9));
		if (deleteButton != null) deleteButton.setOnClickListener(new ClickListener(this, 10));
        if (autoSaveRow != null) autoSaveRow.setOnClickListener(new ClickListener(this, 11));
        View freeAccessBtn = panelView.findViewById(NPFog.d(2111872520));
        if (freeAccessBtn != null) freeAccessBtn.setOnClickListener(new ClickListener(this, 12));
        if (tipAction != null) tipAction.setOnClickListener(new ClickListener(this, 13));
        if (pageUpButton != null) pageUpButton.setOnClickListener(new ClickListener(this, 1));
        if (pageDownButton != null) pageDownButton.setOnClickListener(new ClickListener(this, 2));
        if (settingsButton != null) settingsButton.setOnClickListener(new ClickListener(this, 3));

        if (bubbleIcon != null) {
            // The bubble gets both a click listener and a touch listener. The touch listener
            // decides which gestures reach the click.
            bubbleIcon.setOnClickListener(new ClickListener(this, 4));
            bubbleTouchListener = new BubbleTouchListener(this);
            bubbleIcon.setOnTouchListener(bubbleTouchListener);
        }

        if (handleView != null) {
            // The handle gets the same touch listener type as the window root (see show()), with a
            // different mode value.
            handleView.setOnTouchListener(new PanelTouchListener(this, 1));
        }

        // Set accessibility descriptions
        setTooltip(minimizeIcon, 2131820984);
        setTooltip(moveIcon, 2131820655);
        setTooltip(closeIcon, 2131820983);
    }

	// Attach descriptions to actionable icons
	public final void setTooltip(View view, int resId) {
		// Null views are skipped, and failures to load the string or set the tooltip are ignored.
		if (view != null) {
			try {
				TooltipCompat.setTooltipText(view, appContext.getString(resId));
			} catch (Throwable ignored) {}
		}
	}

	/**
	 * Hides the autosave row while search is open, or when autosave is on in AppState and the
	 * autosave service is enabled. Visibility is written only when it actually changes.
	 */
	public final void updateAutoSaveRow() {
		if (autoSaveRow == null) return;
		boolean shouldShow;
		if (searching || isSearchVisible()) {
			shouldShow = false;
		} else {
			// Hide incognito/autosave row if clipboard autosave is active
			try {
				// If either check throws, the row is shown rather than hidden.
				shouldShow = !(AppState.getInstance().isA11yAutoSave() && AutoSaveService.isServiceEnabled(appContext));
			} catch (Throwable t) { shouldShow = true; }
		}
		int newVisibility = shouldShow ? View.VISIBLE : View.GONE;
		if (autoSaveRow.getVisibility() != newVisibility) {
			autoSaveRow.setVisibility(newVisibility);
		}
	}

	/**
	 * The tip shows only when the stored tip state is 1 (set by show() on a first run with no
	 * stored position), the panel is expanded and search is closed.
	 */
	public final void updateTip() {
		if (tipView == null) return;
		SharedPreferences prefs = (SharedPreferences) AppState.getInstance().store;
		boolean shouldShow = prefs.getInt("panel_tip_state", 0) == 1 && !minimized && !searching && !isSearchVisible();
		// Hide close/install buttons when autosave is enabled
		if (shouldShow) {
			boolean autosaveEnabled = false;
			try { autosaveEnabled = AppState.getInstance().isA11yAutoSave() && AutoSaveService.isServiceEnabled(appContext); } catch (Throwable ignored) {}
			// With autosave active, the close and action buttons are hidden but the tip itself
			// stays visible.
			int closeVis = autosaveEnabled ? View.GONE : View.VISIBLE;
			if (tipClose != null) tipClose.setVisibility(closeVis);
			if (tipAction != null) tipAction.setVisibility(closeVis);
		}
		int newVisibility = shouldShow ? View.VISIBLE : View.GONE;
		if (tipView.getVisibility() != newVisibility) {
			tipView.setVisibility(newVisibility);
		}

		// Log one-time telemetry for tip first-show
		if (shouldShow && ClipboardUtils.markTelemetryOnce(appContext, "panel_tip_view", null)) {
			// markTelemetryOnce gates this, so the view event is logged only on the first time it
			// returns true, not on every refresh.
			Analytics.log("panel", "a", "tip_view");
		}
	}

	/**
	 * Sizes the list to its content unless the user set a fixed list height.
	 */
    public final void updateListHeight(int itemCount) {
        // A positive stored "overlay_list_height" means the user fixed the height, so content
        // sizing is skipped.
        if (clipList == null || clipList.getLayoutParams() == null) return;
        boolean isUserHeight = ((SharedPreferences) AppState.getInstance().store).getInt("overlay_list_height", 0) > 0;
        if (isUserHeight) return;
        // Up to five items simply wrap their content. With more, sizing is posted to the list so
        // it runs on the UI thread after the current work and the new rows can lay out first.
        if (itemCount <= 5) {
            setListHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            clipList.post(new OverlayTask(this, 4));
        }
    }

	/**
	 * Width is stored in dp and converted here. setPanelWidth then clamps it between 200 dp and
	 * maxPanelWidth().
	 */
	public final void applySavedSize() {
        if (panelCard == null) return;
        int width = ((SharedPreferences) AppState.getInstance().store).getInt("overlay_width", OverlayService.DEFAULT_WIDTH);
        setPanelWidth(dp(width));

		int storedHeight = ((SharedPreferences) AppState.getInstance().store).getInt("overlay_list_height", 0);
		// A stored list height of zero means automatic sizing. A positive value is converted to
		// pixels and applied through a task posted to the list.
		if (storedHeight > 0) {
			int px = dp(storedHeight);
			clipList.post(new ClipboardPanelTask(this, px, 1));
		}
	}

	/**
	 * Undoes search in a fixed order: move focus off the box, hide the keyboard, reset the header
	 * views, make the window non-focusable again, then restore the full list.
	 */
	public final void closeSearch() {
		// Returns early unless search is open, so repeated calls are harmless.
		if (!isSearchVisible() && !searching) return;
		searching = false;
		// Restore focus to card and hide keyboard
		try {
			if (panelCard != null) {
				panelCard.requestFocus();
			} else if (searchBox != null) {
				searchBox.clearFocus();
			}
		} catch (Throwable ignored) {}
		
		try {
			InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && searchBox != null) imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
		} catch (Throwable ignored) {}
		
		// Reset UI
        if (searchBox != null) {
			searchBox.setText("");
            searchBox.setVisibility(View.GONE);
        }
        if (searchIcon != null) {
			searchIcon.setVisibility(View.GONE);
        }
        if (moveIcon != null) moveIcon.setVisibility(View.VISIBLE);
        if (hintView != null) hintView.setVisibility(View.VISIBLE);
			// Refresh header hint, autosave row and tip
			updateHintVisibility();
			updateAutoSaveRow();
			updateTip();
		
		// Restore original window flag (FLAG_NOT_FOCUSABLE) -> disable focusability
		// and ensure softInputMode keeps the keyboard hidden
		try {
			WindowManager.LayoutParams params = layoutParams();
			// Restore flag (FLAG_NOT_FOCUSABLE)
			params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			// Together with the flag, this keeps the keyboard from reappearing when the window
			// updates.
			params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
			windowManager.updateViewLayout(panelView, params);
		} catch (Throwable ignored) {}
		
		// Restore the full clip list
		if (clipAdapter != null) {
			List<ClippingItem> original = allClips;
            hasFullAccess();
			
			// Ensure original is not null
			if (original == null) original = new ArrayList<>();
			
			// Update adapter with non-null list
			clipAdapter.items = original;
			clipAdapter.notifyDataSetChanged();
			clipCount = allClips.size();
            updateListHeight(clipAdapter.getItemCount());
            updatePassAndUpsell();
        }
    }

	/**
	 * Search is closed first, so window flags and the list are restored before the panel hides.
	 */
	public final void minimize() {
		if (searching) {
			closeSearch();
		}
    	minimized = true;
        if (panelCard != null) panelCard.setVisibility(View.GONE);
        if (bubbleCard != null) {
			bubbleCard.setVisibility(View.VISIBLE);
			// Prepare for entrance animation
			bubbleCard.animate().cancel();
			// The bubble starts fully transparent, and a later task or animation makes it visible
			// again.
			bubbleCard.setAlpha(0f);
		}
		applyBubbleSize();
        if (handleView != null) handleView.setVisibility(View.GONE);

		// Reset window size and position for minimized state
		WindowManager.LayoutParams params = layoutParams();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Only savedX is checked; expand() always writes savedX and savedY together.
        if (savedX != Integer.MIN_VALUE) {
            params.x = savedX;
            params.y = savedY;
        } else {
			// No saved position — put the bubble on the screen side nearest the panel's center
			int panelWidth = (panelCard != null) ? panelCard.getWidth() : 0;
            int[] screenSize = screenSize();
            int screenWidth = screenSize[0];
            // Example: screen width 1080, panel at x=600 with width 400. The center is 800, which
            // is at least 540, so the bubble goes right at x = 1080 - bubble width (for a 144 px
            // bubble, 936).
            int centerX = params.x + (panelWidth / 2);
			if (centerX >= (screenWidth / 2)) {
                int bubbleWidth = bubbleSize();
				int x = screenWidth - bubbleWidth;
				params.x = Math.max(0, x);
			} else {
				params.x = 0;
			}
		}
		// Ensure layout constraints update so measured bubble size updates
		updateLayout(params);
		// Post to re-measure after minimized bubble is available and move window accordingly
		if (bubbleCard != null) {
			OverlayTask updateTask = new OverlayTask(this, 2);
			// Posted so it runs after the bubble has been measured at its new size.
			bubbleCard.post(updateTask);
		}
	}

	/**
	 * Records the bubble's window position before turning back into the panel, so a later
	 * minimize() puts the bubble where it was.
	 */
	public final void expand() {
		try {
			WindowManager.LayoutParams current = layoutParams();
			if (current != null) {
				savedX = current.x;
				savedY = current.y;
			}
		} catch (Throwable ignored) {}
		minimized = false;
        Analytics.logUse("panel_open");
		SyncScheduling.syncOnOpen(appContext);
		// Reset bubble translation and edge docking
		resetBubbleTranslation(false);
		// The panel is never docked, so docking state is cleared along with the bubble's
		// translation.
		dockSide = -1;
		if (bubbleCard != null) bubbleCard.setVisibility(View.GONE);
		if (panelCard != null) panelCard.setVisibility(View.VISIBLE);
        if (handleView != null) handleView.setVisibility(View.VISIBLE);
		updateAutoSaveRow();
		updateTip();

		WindowManager.LayoutParams params = layoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		updateLayout(params);
		applySavedSize();

        // Allow the layout to update before adjusting position so we can measure panel size
        if (panelCard != null) {
            // Posted so the panel has its new size before its position is adjusted.
            OverlayTask positionTask = new OverlayTask(this, 8);
            panelCard.post(positionTask);
        }

		// true sets useAsyncSave, so captureClipboard saves text on the executor while the panel
		// is open.
		acquireFocus(true);
		
		// Reload clips if the access level changed since the last load
        boolean panelAccess = hasFullAccess();
		// A change of access level (for example a pass starting or expiring) is picked up on
		// expand by reloading with the matching limit.
		if (this.listFullAccess != panelAccess) {
            loadClips();
        }
    }

	/**
	 * Makes the overlay window focusable so it can take keyboard input. Without a window token it
	 * gives up and clears pendingShow.
	 */
	public final void acquireFocus(boolean async) {
		// Once set, later calls return at once until the flag is cleared. In this file only the
		// failure path below clears it.
		if (focusRequested) return;
		if (panelView == null || panelView.getWindowToken() == null) {
			// Window not attached, don't try to focus
			pendingShow = false;
			return;
		}
		focusRequested = true;
		useAsyncSave = async;
		
		// Transform window to focusable
		try {
			WindowManager.LayoutParams params = layoutParams();
			// Remove FLAG_NOT_FOCUSABLE
			params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			windowManager.updateViewLayout(panelView, params);
			// Request focus on the view to ensure it gets keyboard input
			panelView.requestFocus();
		} catch (Throwable ignored) {
			// If focus transformation fails, don't show the panel
			focusRequested = false;
			pendingShow = false;
			return;
		}
        
        // Brief delay before the follow-up task
        long delay = ANIMATION_DURATIONS_MS[Math.min(0, ANIMATION_DURATIONS_MS.length - 1)];
        
        // The follow-up runs on the main looper after that delay.
        MAIN_HANDLER.postDelayed(new ClipboardPanelTask(this, 0, 2), delay);
    }

	public final void loadClips() {
        // Records the access level the list is loaded with, for expand() to compare. Full access
        // loads every clip; otherwise at most 16.
        int limit = (listFullAccess = hasFullAccess()) ? Integer.MAX_VALUE : 16;
        ClipboardPanelTask task = new ClipboardPanelTask(this, limit, 0);
        EXECUTOR.execute(task);
    }

	public final boolean isAttached() {
		// A view added through WindowManager gets a parent, so a non-null parent means the overlay
		// window exists.
		return panelView != null && panelView.getParent() != null;
	}

	public final void hideDismissButton() {if (dismissButton != null) dismissButton.setVisibility(View.GONE);}

    /**
     * Sizes the bubble card to a snapped square from the stored dp size and rounds it into a
     * circle.
     */
    public final void applyBubbleSize() {
        if (bubbleCard == null) return;
        int rawDp = ((SharedPreferences) AppState.getInstance().store).getInt("overlay_bubble_size", OverlayService.DEFAULT_BUBBLE_SIZE);
        int size = dp(snapBubbleDp(rawDp));

        ViewGroup.LayoutParams bParams = bubbleCard.getLayoutParams();
        if (bParams != null) {
            // Layout params are re-set only on a change, avoiding a needless relayout.
            if (bParams.width != size || bParams.height != size) {
                bParams.width = size;
                bParams.height = size;
                bubbleCard.setLayoutParams(bParams);
            }
        }
        
        // Ensure the corner radius is exactly half the size for a perfect circle
        bubbleCard.setRadius(size / 2f);

        if (bubbleIcon != null) {
            bubbleIcon.setPadding(0, 0, 0, 0);
            // The icon is shrunk to 75 percent by scaling rather than by padding, which is zeroed
            // above.
            bubbleIcon.setScaleX(0.75f);
            bubbleIcon.setScaleY(0.75f);
        }
    }

	// Clamp to 32..56dp and snap to 8dp steps.
    public static int snapBubbleDp(int dp) {
        int min = 32, max = 56, stepDp = 8;
        int clamped = Math.max(min, Math.min(dp, max));
        return min + Math.round((clamped - min) / (float) stepDp) * stepDp;
    }

    public final void remove() {
		// The bubble's pending hide task is cancelled even if the window is not attached.
		if (bubbleCard != null) bubbleCard.removeCallbacks(hideTask);
        if (isAttached()) {
            // Detach listeners and cancel pending animations before the overlay window is removed.
            // Ensure search UI state is reset before window destruction
            if (searching) {
                try { closeSearch(); } catch (Throwable ignored) {}
            }
            // Remove focus and hide IME gracefully before destroying the window.
            try {
                if (searchBox != null) searchBox.clearFocus();
                panelView.clearFocus();
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden using the panel's token while the window still exists;
                // after removal the token is gone.
                if (imm != null) imm.hideSoftInputFromWindow(panelView.getWindowToken(), 0);
            } catch (Throwable ignored) {}

            // Cancel any running animators
            cancelPositionAnimation();
            if (touchArea != null && dragListener != null) {
                touchArea.setOnTouchListener(null);
            }
            if (bubbleIcon != null && bubbleTouchListener != null) {
                bubbleIcon.setOnTouchListener(null);
            }

            // removeViewImmediate tears the window down synchronously, so nothing is drawn into it
            // afterwards.
            try { windowManager.removeViewImmediate(panelView); } catch (Exception ignored) {}
        }
    }

    public final void updateLayout(WindowManager.LayoutParams params) {
        try {
            // Without a window token the view was never added or has been removed, and
            // updateViewLayout would throw, so the update is skipped.
            if (panelView != null && panelView.getWindowToken() != null) {
                windowManager.updateViewLayout(panelView, params);
            }
		} catch (Throwable ignored) {}
    }

	public final int bubbleSize() {
        // The measured width is preferred. Before the first layout, the stored size is snapped and
        // converted instead, matching applyBubbleSize.
        if (bubbleCard != null && bubbleCard.getWidth() > 0) return bubbleCard.getWidth();
        int rawDp = ((SharedPreferences) AppState.getInstance().store).getInt("overlay_bubble_size", OverlayService.DEFAULT_BUBBLE_SIZE);
        return dp(snapBubbleDp(rawDp));
	}

	/**
	 * The panel is inflated with no parent, so these params are null until show() adds the window.
	 * Callers that dereference them need the window shown first.
	 */
	public final WindowManager.LayoutParams layoutParams() {return (WindowManager.LayoutParams) panelView.getLayoutParams();}

    /**
     * Returns the usable width and height in pixels, excluding system bars.
     */
    public final int[] screenSize() {
        Context ctx = appContext;
        int width = ctx.getResources().getDisplayMetrics().widthPixels;
        int height = ctx.getResources().getDisplayMetrics().heightPixels;
        try {
            // getCurrentWindowMetrics needs API 30. On older devices the call throws, the
            // Throwable is caught, and the display-metrics values above are kept.
            WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
            Rect bounds = metrics.getBounds();
            Insets insets = metrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            width = bounds.width() - insets.left - insets.right;
            height = bounds.height() - insets.top - insets.bottom;
        } catch (Throwable ignored) {}
        // Each dimension is at least 1, so later division and clamping never see zero.
        return new int[]{Math.max(1, width), Math.max(1, height)};
    }

	public final void minimizeIfExpanded() {if (!minimized) minimize();}

	// Picks a list height made of whole rows that comes closest to the requested height
	public final int snapListHeight(int nheight) {
        int maxLimit = dp(560);
        int minLimit = dp(90);
        int targetPx = Math.max(minLimit, Math.min(nheight, maxLimit));
        int layoutOverhead = 0;
        if (clipList != null) {
            layoutOverhead = clipList.getPaddingTop() + clipList.getPaddingBottom();
        }
        ViewGroup parent = clipList;
        int size = (parent != null) ? parent.getChildCount() : 0;
        int exponentialStep = dp(62);
        int currentTotal = layoutOverhead;
        int bestFit = -1;
        int minDiff = Integer.MAX_VALUE;
        for (int i = 0; i < size; i++) {
            View child = clipList.getChildAt(i);
            int h = (child != null) ? child.getHeight() : 0;
            // Rows that are not measured yet are skipped, so they neither count nor set the step.
            if (h <= 0) continue;
            currentTotal += h;
            int diff = Math.abs(currentTotal - targetPx);
            if (diff < minDiff) {
                minDiff = diff;
                bestFit = currentTotal;
            }
            exponentialStep = h;
            if (currentTotal >= targetPx) break;
        }
        while (currentTotal < targetPx) {
            currentTotal += exponentialStep;
            int diff = Math.abs(currentTotal - targetPx);
            if (diff < minDiff) {
                minDiff = diff;
                bestFit = currentTotal;
            }
        }
        // Happens when the clamped target is already covered by the padding alone; one step is
        // then added so the list still shows a row.
        if (bestFit <= layoutOverhead) {
            return layoutOverhead + exponentialStep;
        }
        return bestFit;
    }

    /**
     * The cast truncates. Example: at density 2.625, 16 dp is 42 px.
     */
    public final int dp(int dp) {
        Context ctx = appContext;
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }

	/**
	 * Caps the width at 600 dp and at the screen width minus 16 dp, but never below 200 dp.
	 * Example: a 360 dp screen gives 344 dp; a 150 dp screen still gives 200 dp.
	 */
	public final int maxPanelWidth() {
        int maxWidth = dp(600);
        int[] screen = screenSize();
        int screenWidth = screen[0];
        int availableWidth = screenWidth - dp(16);
        int memBasedMax = Math.min(maxWidth, availableWidth);
        return Math.max(dp(200), memBasedMax);
    }

	public final void setPanelWidth(int widthPx) {
		// Update the panel width, keeping the panel within the screen
        int constrainedWidth = Math.max(dp(200), Math.min(widthPx, maxPanelWidth()));
		WindowManager.LayoutParams params = layoutParams();
        if (params == null) return;
		// An unchanged width returns early, so no layout update or list refresh is posted.
		if (params.width == constrainedWidth) return;
		params.width = constrainedWidth;
		// Position clamping applies only while expanded; minimized, the window wraps the bubble
		// instead.
		if (!minimized) {
			clampToScreen(params, constrainedWidth, panelCard != null ? panelCard.getHeight() : 0);
		}
        updateLayout(params);
		
		// Refresh the list layout after the width change
		if (clipList != null && clipAdapter != null) {
			OverlayTask listTask = new OverlayTask(this, 10);
			clipList.post(listTask);
		}
	}

	/**
	 * Sets the list height in pixels (or WRAP_CONTENT), then pushes the window layout so the
	 * wrap-content window resizes to match.
	 */
	public final void setListHeight(int heightPx) {
		if (clipList == null) return;
        ViewGroup.LayoutParams listParams = clipList.getLayoutParams();
        if (listParams == null) return;
        if (listParams.height == heightPx) return;
        listParams.height = heightPx;
        clipList.setLayoutParams(listParams);
        if (panelView.getWindowToken() != null) {
            try { windowManager.updateViewLayout(panelView, layoutParams()); } catch (Exception ignored) {}
        }
    }

    /**
     * Stretches the limit bar from the top of the third row (position 2) to the bottom of the
     * list. Example: list height 600 and third-row top 240 give a bar 360 px tall. With no third
     * row laid out, or none visible, the bar is hidden.
     */
    public final void updateUpsellBar() {
        if (!showUpsell || selectionBar == null) return;
        if (clipList == null) return;
        View targetView;
		if (listLayoutManager != null) {
			targetView = listLayoutManager.findViewByPosition(2);
		} else {
			targetView = clipList.getChildAt(2);
		}
        if (targetView == null) {
            selectionBar.setVisibility(View.GONE);
            return;
        }
		int visibleHeight = clipList.getHeight() - targetView.getTop();
        if (visibleHeight <= 0) {
            selectionBar.setVisibility(View.GONE);
            return;
        }
        ViewGroup.LayoutParams barParams = selectionBar.getLayoutParams();
        if (barParams != null && barParams.height != visibleHeight) {
            barParams.height = visibleHeight;
            selectionBar.setLayoutParams(barParams);
        }
        if (statusText != null) {
            // Status text priority: the search message first, then a plural count of selected
            // clips, then the default text.
            if (isSearchVisible()) {
                statusText.setText(2131820981);
            } else if (selectionCount > 0) {
                statusText.setText(appContext.getResources().getQuantityString(2131689473, selectionCount, selectionCount));
            } else {
                statusText.setText(2131820979);
            }
        }
        boolean hasPass = UnlockActivity.hasFreePass(appContext, "overlay");
        if (actionText != null) {
            actionText.setText(hasPass ? 2131820980 : 2131820982);
        }
        // The action button is made inert here, so taps on the bar go to the bar's own click
        // listener set in the constructor.
        if (actionButton != null) {
            actionButton.setOnClickListener(null);
            actionButton.setClickable(false);
        }
        if (upgradeTextView != null) {
            upgradeTextView.setText(hasPass ? 2131820980 : 2131820679);
            upgradeTextView.setVisibility(View.GONE);
        }
        selectionBar.setVisibility(View.VISIBLE);
    }

    public static boolean hasFullAccess() {
        // Full access means either general access in AppState or an active overlay pass.
        if (!AppState.getInstance().hasAccess() && !AppState.isOverlayPassActive()) return false;
        return true;
    }

	/**
	 * Returns 1 if at least one item was saved or queued, 0 if there was nothing to save, and -1
	 * if the clip could not be read. Example: one image URI and one text item produce two saves
	 * and a result of 1.
	 */
	public final int captureClipboard() {
		Context ctx = appContext;
        ClipboardManager clipboardManager = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) return 0;
        if (!clipboardManager.hasPrimaryClip()) return 0;
		ClipData clip = null;
		try {
			clip = clipboardManager.getPrimaryClip();
		} catch (Throwable ignored) { return -1; }
		if (clip == null) return -1;
		if (clip.getItemCount() == 0) return 0;
		boolean saved = false;
        for (int i = 0; i < clip.getItemCount(); i++) {
            ClipData.Item item = clip.getItemAt(i);
            if (item == null) continue;
            // 1. Try to handle as URI (Image)
            Uri uri = item.getUri();
            if (uri != null) {
				String mime = null;
				try {mime = ctx.getContentResolver().getType(uri);} catch (Throwable ignored) {}
				
				// Only URIs whose resolved MIME type is an image are saved as images. Other URIs
				// fall through and are coerced to text.
				if (mime != null && mime.startsWith("image/")) {
					// Handle image saving using MainActivity logic
					MainActivity.saveImageClipToDatabase(ctx, uri, -1, "panel");
					saved = true;
					continue; // URI processed, skip text check for this item
				}
            }
            // 2. Try to handle as Text
            CharSequence text = null;
			try {text = item.coerceToText(ctx);} catch (Throwable ignored) {}
			if (text == null || text.length() <= 0) continue;
			String textStr = text.toString();
			// Strings that StringUtils marks as ignored are skipped and do not count as saved.
			if (StringUtils.isIgnored(textStr)) continue;
            // In async mode the result of 1 is returned before the background save has finished.
            if (useAsyncSave) {
                ClipSaveTask saveTask = new ClipSaveTask(this, textStr, 0);
                EXECUTOR.execute(saveTask);
            } else {
                MainActivity.saveTextClipToDatabase(ctx, textStr, -1, "panel");
            }
            saved = true;
        }
        return saved ? 1 : 0;
    }

	/**
	 * Matches the trimmed, lower-cased query as a substring of a clip's title or content, using
	 * the default locale. Example: " Foo " becomes "foo" and matches a title "FOOD". An empty
	 * query restores a copy of every clip.
	 */
	public final void filter(String query) {
		if (clipAdapter == null) return;
        String filtered = (query == null ? "" : query.trim().toLowerCase());
		if (filtered.isEmpty()) {
			List<ClippingItem> copy = new ArrayList<ClippingItem>(allClips);
			clipAdapter.items = copy;
			clipAdapter.notifyDataSetChanged();
			clipCount = copy.size();
        } else {
            ArrayList<ClippingItem> filteredClips = new ArrayList<>();
            for (ClippingItem item : allClips) {
                // Null entries are skipped, so they never show while filtering.
                if (item == null) continue;
                String title = (item.getTitle() == null ? "" : item.getTitle().toLowerCase());
                String content = (item.getContent() == null ? "" : item.getContent().toLowerCase());
                if (title.contains(filtered) || content.contains(filtered)) {
                    filteredClips.add(item);
                }
            }
            clipAdapter.items = filteredClips;
            clipAdapter.notifyDataSetChanged();
            clipCount = filteredClips.size();
        }
        updatePassAndUpsell();
        updateListHeight(clipAdapter.getItemCount());
    }

	/**
	 * Runs only for a TextView hint that isn't GONE. It shows the hint when its single-line text
	 * width fits the padded width, and otherwise makes it INVISIBLE, which keeps its space in the
	 * header.
	 */
	public final void updateHintVisibility() {
		if (hintView != null && hintView instanceof TextView && hintView.getVisibility() != View.GONE) {
			TextView textView = (TextView) hintView;
			int availableWidth = textView.getWidth() - textView.getPaddingStart() - textView.getPaddingEnd();
			// A width of zero or less means the view has not been laid out yet, so visibility is
			// left unchanged.
			if (availableWidth <= 0) return; // layout not ready yet
			CharSequence text = textView.getText();
			float textWidth = textView.getPaint().measureText(text == null ? "" : text.toString());
			if (textWidth <= availableWidth) {
				textView.setVisibility(View.VISIBLE);
			} else {
				// Hide the hint completely when it won't fit the available header width
				textView.setVisibility(View.INVISIBLE);
			}
		}
	}

	public static void copyClip(OverlayPanel panel, ClippingItem clip) {
		if (clip == null) return;
        List<ClippingItem> clips = panel.allClips;
        // Copying the third or any later clip calls AppState's syncOverlayPassUsage, matching the
        // upsell bar that starts at position 2.
        if (clips != null && clips.indexOf(clip) >= 2)
            AppState.getInstance().syncOverlayPassUsage();
        boolean hasPass;
        try {
            // Text clips are copied on the executor and return at once. Only images go on to the
            // access check below.
            if (!clip.isImage()) {
                // Copy to clipboard in background to avoid blocking IPC-heavy flows on main thread
                Analytics.logUse("panel_copy");
                EXECUTOR.execute(new ActionRunnable(panel, 6, clip));
                return;
            }
            hasPass = AppState.getInstance().hasAccess();
        } catch (Throwable ignored) {
            return;
        }
        final Context ctx = panel.appContext;
        try {
            // Image copies need general access or an unlocked image free pass; without either the
            // unlock screen opens instead.
            if (!hasPass && !MainActivity.isImageFreePassUnlocked(ctx)) {
                panel.openUnlock("image", false);
                return;
            }
            MainActivity.noteImagePassUse(ctx);
            StringUtils.copyImage(ctx, clip.getImagePath());
            Analytics.logUse("panel_copy");
        } catch (Throwable ignored) {}
    }

	/**
	 * The panel is minimized first, so the bubble is showing when the unlock screen opens.
	 */
	public final void openUnlock(String actionTag, boolean useOld) {
		Context app = appContext;
		try {
			minimizeIfExpanded();
			Intent intent = UnlockActivity.createIntent(app, actionTag)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (useOld) intent.putExtra("renew", true);
			app.startActivity(intent);
        } catch (Throwable ignored) {}
    }

    /**
     * apply() writes the preference asynchronously. Failures are ignored.
     */
    public static void saveMinimized(boolean m) {
        try {
            ((SharedPreferences) AppState.getInstance().store).edit()
                    .putBoolean("overlay_panel_minimized", m)
                    .apply();
        } catch (Throwable ignored) {}
    }

    /**
     * Stores the window position in pixels. show() and onScreenSizeChanged read it back, with
     * Integer.MIN_VALUE meaning unset.
     */
    public static void savePosition(int x, int y) {
        try {
            ((SharedPreferences) AppState.getInstance().store).edit()
                    .putInt("overlay_pos_x", x)
                    .putInt("overlay_pos_y", y)
                    .apply();
        } catch (Throwable ignored) {}
    }

    // Handling resize/reposition
	public final void onScreenSizeChanged() {
		if (!isAttached()) return;
        int[] curSize = screenSize();
        int curW = curSize[0];
        int curH = curSize[1];
        if (curW == lastScreenWidth && curH == lastScreenHeight) return;
        // The new size is recorded before the drag check, so a change that arrives mid-drag is not
        // applied later either.
        lastScreenWidth = curW; lastScreenHeight = curH;
        if (dragging) return; // Do nothing if user is dragging the panel

        // Cancel any running animations before recalculating position
        cancelPositionAnimation();

        WindowManager.LayoutParams params = layoutParams();
        if (params == null) return;

        if (!minimized) {
            // Use freshest saved position, with sane clamps
            AppState appState = AppState.getInstance();
            SharedPreferences prefs = (SharedPreferences) appState.store;
            int sx = prefs.getInt("overlay_pos_x", Integer.MIN_VALUE);
            int sy = prefs.getInt("overlay_pos_y", Integer.MIN_VALUE);
			if (sx != Integer.MIN_VALUE) params.x = sx;
			if (sy != Integer.MIN_VALUE) params.y = sy;
            int panelWidth = ((SharedPreferences) appState.store).getInt("overlay_width", OverlayService.DEFAULT_WIDTH);
            panelWidth = dp(panelWidth);
            int panelMinWidth = dp(200);
            int panelMaxWidth = maxPanelWidth();
            panelWidth = Math.max(panelMinWidth, Math.min(panelWidth, panelMaxWidth));
            if (params.width != panelWidth) params.width = panelWidth;
            if (panelCard != null) {
                clampToScreen(params, panelWidth, panelCard.getHeight());
            }
            updateLayout(params);
        } else {
            int bubbleW = bubbleSize();
            // A docked bubble is moved to the same edge of the new width; a floating bubble
            // (dockSide -1) keeps its x.
            if (dockSide == 0) params.x = 0;
            else if (dockSide == 1) params.x = curW - bubbleW;
            resetBubbleTranslation(false);
            updateLayout(params);
            if (bubbleCard != null) {
                OverlayTask bubbleTask = new OverlayTask(this, 3);
                bubbleCard.post(bubbleTask);
            }
        }
    }

    /**
     * When the range is empty (max below min) the result is min. Example: clamp(5, 10, 0) returns
     * 10.
     */
    public static int clamp(int v, int min, int max) {
        if (max < min) return min;
        return Math.max(min, Math.min(v, max));
    }

    /**
     * Keeps the panel inside the screen, allowing for its scale. The default pivot is the view
     * center, so a panel scaled by s may shift (1 - s) / 2 of its size off each edge. Example:
     * width 1000 at scale 0.8 allows 100 px on each side; scale 1.2 gives -100, narrowing the
     * range instead.
     */
    public final void clampToScreen(WindowManager.LayoutParams params, int panelWidth, int panelHeight) {
        // With an unknown size (0, before layout) nothing is clamped.
        if (panelWidth <= 0 || panelHeight <= 0) return;
        int[] dims = screenSize();
        int screenWidth = dims[0];
        int screenHeight = dims[1];
        // Account for view scale so scaled extents can slightly overhang screen edges.
        float scale = (panelView != null) ? panelView.getScaleX() : 1f;
        if (scale <= 0f) scale = 1f;
        float extra = 1f - scale;
        int allowedOverflowX = Math.round(panelWidth * extra / 2f);
        int allowedOverflowY = Math.round(panelHeight * extra / 2f);
        int minX = -allowedOverflowX;
        int maxX = Math.max(minX, screenWidth - panelWidth + allowedOverflowX);
        params.x = clamp(params.x, minX, maxX);
        int minY = -allowedOverflowY;
        int maxY = Math.max(minY, screenHeight - panelHeight + allowedOverflowY);
        params.y = clamp(params.y, minY, maxY);
    }

    // Snap the bubble to the nearest edge when close enough and persist its position
    public final void snapBubbleToEdge(boolean animate) {
        View bubble = bubbleCard;
        if (!minimized) return;
        if (panelView == null || panelView.getWindowToken() == null) return;

        int bubbleWidth = bubbleSize();
        int[] screen = screenSize();
        WindowManager.LayoutParams params = layoutParams();

        int maxRightX = Math.max(0, screen[0] - bubbleWidth);
        int maxY = Math.max(0, screen[1] - bubbleWidth);

        // Determine nearest edge
        int left = params.x;
        int right = screen[0] - (params.x + bubbleWidth);
        int dragDistEdgePx = dp(24);
        // On a tie, the left edge wins.
        if (left <= dragDistEdgePx && left <= right) dockSide = 0; // dock left
        else if (right <= dragDistEdgePx) dockSide = 1; // dock right
        else dockSide = -1; // free floating

        int finalX = params.x;
        if (dockSide == 0) finalX = 0;
        else if (dockSide == 1) finalX = screen[0] - bubbleWidth;
        // clamp within screen
        finalX = clamp(finalX, 0, maxRightX);
        int finalY = clamp(params.y, 0, maxY);

        if (animate) {
            // Move the WindowManager window to finalX,finalY
            cancelPositionAnimation();
            WindowManager.LayoutParams current = layoutParams();
            int startX = current.x;
            int startY = current.y;
            if (startX != finalX || startY != finalY) {
                // A 0-to-1 animator runs for 180 ms with deceleration; the listener receives the
                // start and end coordinates for both axes.
                ValueAnimator positionAnimator = ValueAnimator.ofFloat(0f, 1f);
                positionAnimator.setDuration(180);
                positionAnimator.setInterpolator(new DecelerateInterpolator());
                positionAnimator.addUpdateListener(new PanelAnimationListener(this, startX, finalX, startY, finalY));
                this.positionAnimator = positionAnimator;
                positionAnimator.start();
            }
        } else {
            params.x = finalX;
            params.y = finalY;
            updateLayout(params);
        }

        if (dockSide == -1) {
            resetBubbleTranslation(animate);
        } else {
            // Shift the bubble half its width past the docked edge
            float visualTx = bubbleSize() / 2f;
            if (dockSide == 0) visualTx = -visualTx;
            if (bubble != null && dockSide != -1) {
                if (animate) {
                    bubble.animate().translationX(visualTx).alpha(1f).setDuration(180).start();
                } else {
                    bubble.setTranslationX(visualTx);
                    bubble.setAlpha(1f);
                }
            }
        }

        if (bubble != null) {
            bubble.removeCallbacks(hideTask);
            // The hide task is rescheduled on every snap, so it runs 5 seconds after the latest
            // one.
            bubble.postDelayed(hideTask, 5000);
        }

        // The target position is saved even when animating, before the window reaches it.
        savePosition(finalX, finalY);
    }

    /**
     * Creates the overlay window. It starts non-focusable, so it takes no key input until
     * acquireFocus. FLAG_WATCH_OUTSIDE_TOUCH lets it see touches that land outside it.
     */
    public final void show() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        panelView.setOnTouchListener(new PanelTouchListener(this, 0));
        SharedPreferences prefs = (SharedPreferences) AppState.getInstance().store;
        int storedX = prefs.getInt("overlay_pos_x", Integer.MIN_VALUE);
        int storedY = prefs.getInt("overlay_pos_y", Integer.MIN_VALUE);
        // Without a stored position, the panel defaults to 16 dp from the left and 96 dp from the
        // top.
        params.x = storedX == Integer.MIN_VALUE ? dp(16) : storedX;
        params.y = storedY == Integer.MIN_VALUE ? dp(96) : storedY;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        int width = dp(prefs.getInt("overlay_width", OverlayService.DEFAULT_WIDTH));
        // The width is set directly because setPanelWidth, called from applySavedSize, returns
        // early while panelView has no layout params before addView.
        params.width = Math.max(dp(200), Math.min(width, maxPanelWidth()));
        applySavedSize();
        applyBubbleSize();
        float opacity = prefs.getFloat("overlay_opacity", OverlayService.DEFAULT_OPACITY);
        panelView.setAlpha(opacity);
        float scale = prefs.getFloat("overlay_scale", OverlayService.DEFAULT_SCALE);
        panelView.setScaleX(scale);
        panelView.setScaleY(scale);
        // First show: the tip is shown only when no position was stored yet
        if (prefs.getInt("panel_tip_state", 0) == 0) {
            // On the first run, the tip state becomes 1 (show the tip) if no position was stored,
            // and 2 otherwise. After that the stored state is left alone.
            int tipState = storedY == Integer.MIN_VALUE ? 1 : 2;
            prefs.edit().putInt("panel_tip_state", tipState).apply();
        }
        updateAutoSaveRow();
        updateTip();
        // From here on, layoutParams() and the window token are available.
        windowManager.addView(panelView, params);
        if (ClipboardUtils.markTelemetryOnce(appContext, "panel_first_show", null)) {
            Analytics.log("panel", "a", "first_show");
        }
        // A stored minimized state is restored only after the window is added, because minimize()
        // reads the window's params.
        if (prefs.getBoolean("overlay_panel_minimized", false) && !minimized) {
            minimize();
            panelView.post(new OverlayTask(this, 6));
        }
        // Seeds the last-known screen size so the first onScreenSizeChanged call only acts on a
        // real change.
        int[] screen = screenSize();
        lastScreenWidth = screen[0];
        lastScreenHeight = screen[1];
        if (panelCard != null) {
            panelCard.post(new OverlayTask(this, 12));
        }
        loadClips();
    }

    /**
     * Clears the bubble's edge offset and pending hide task. Without animation it also cancels
     * running view animations, so a half-finished slide cannot override the reset.
     */
    public final void resetBubbleTranslation(boolean animate) {
        View bubble = bubbleCard;
        if (bubble == null) return;
        if (bubble != null) bubble.removeCallbacks(hideTask);
        if (animate) bubble.animate().translationX(0f).alpha(1f).setDuration(180).start();
        else {bubble.animate().cancel(); bubble.setTranslationX(0f); bubble.setAlpha(1f);}
    }

    // Shows the remaining free pass time and the upsell bar for limited users
    public final void updatePassAndUpsell() {
        // The label is reset on every call. It shows only for users without general access, with
        // search closed and the region check passing, when a pass whose stored "used for" value
        // equals its current expiry is active. The overlay pass is checked before the image pass.
        if (passExpiryLabel != null) {
            pendingPassType = null;
            AppState appState = AppState.getInstance();
            boolean unlocked = appState.hasAccess();
            long expiry = 0L;
            Context ctx = appContext;
            if (!unlocked && !isSearchVisible() && ClipboardUtils.isOutsideRussia(ctx)) {
                long overlayExpiry = appState.getOverlayExpiry();
                long imageExpiry = MainActivity.getImageFreePassExpiry(ctx);
                boolean overlayActive = AppState.isActive(overlayExpiry);
                SharedPreferences prefs = (SharedPreferences) appState.store;
                long currentOverlayExpiry;
                if (overlayActive && (currentOverlayExpiry = appState.getOverlayExpiry()) > 0L
                        && prefs.getLong("pref_overlay_pass_used_for", 0L) == currentOverlayExpiry) {
                    pendingPassType = "overlay";
                    expiry = overlayExpiry;
                } else if (AppState.isActive(imageExpiry) && imageExpiry > 0L
                        && prefs.getLong("pref_image_pass_used_for", 0L) == imageExpiry) {
                    pendingPassType = "image";
                    expiry = imageExpiry;
                }
            }
            if (pendingPassType == null) {
                passExpiryLabel.setVisibility(View.GONE);
            } else {
                long remaining = expiry - System.currentTimeMillis();
                Format format = MeasureFormat.getInstance(Locale.getDefault(), MeasureFormat.FormatWidth.WIDE);
                // Round up to whole minutes, at least one
                long minutes = Math.max(1L, (remaining + 59999L) / 60000L);
                String text = minutes >= 60L ? format.format(new Measure(Long.valueOf(minutes / 60L), MeasureUnit.HOUR))
                        : format.format(new Measure(Long.valueOf(minutes), MeasureUnit.MINUTE));
                passExpiryLabel.setText(ctx.getString("overlay".equals(pendingPassType) ? 2131821073 : 2131821072, text));
                passExpiryLabel.setVisibility(View.VISIBLE);
            }
        }
        if (selectionBar != null && clipList != null) {
            // The limit bar is needed only when access is limited and more than two clips are
            // listed.
            showUpsell = !(fullAccess = hasFullAccess()) && clipCount > 2;
            if (hintTitle != null) {
                // The empty-result hint shows only while search is visible and nothing matches.
                hintTitle.setVisibility(isSearchVisible() && clipCount == 0 ? View.VISIBLE : View.GONE);
            }
            if (!showUpsell) {
                selectionBar.setVisibility(View.GONE);
                return;
            }
            Analytics.logLimit("panel");
            // Scrolling to the top puts the third row on screen; the posted task then sizes the
            // bar after that layout.
            clipList.scrollToPosition(0);
            clipList.post(new OverlayTask(this, 5));
        }
    }

    /**
     * Takes a freshly loaded list. While deferUpdates is set it only keeps the list in
     * pendingClips. Otherwise it copies the list into allClips and re-applies the search filter,
     * or shows the list directly when search is closed.
     */
    public final void setClips(List<ClippingItem> clips) {
        if (clipAdapter == null) return;
        if (deferUpdates) {
            pendingClips = clips;
            return;
        }
        allClips = clips != null ? new ArrayList<>(clips) : new ArrayList<>();
        updateAutoSaveRow();
        updateTip();
        hasFullAccess();
        // While searching, the new clips are filtered by the current query, and filter handles the
        // counts and heights.
        if (searching) {
            if (searchBox != null) {
                filter(searchBox.getText() == null ? "" : searchBox.getText().toString());
                return;
            }
        }
        List<ClippingItem> list = clips != null ? clips : new ArrayList<>();
        // The adapter receives the caller's list itself, while allClips holds a separate copy.
        clipAdapter.items = list;
        clipAdapter.notifyDataSetChanged();
        clipCount = clips != null ? clips.size() : 0;
        updateListHeight(clipAdapter.getItemCount());
        updatePassAndUpsell();
    }

    public final void cancelPositionAnimation() {
        ValueAnimator anim = positionAnimator;
        if (anim != null) {
            // Cancellation errors are ignored, and the field is cleared so the animator is not
            // cancelled twice.
            try {anim.cancel();} catch (Throwable ignored) {}
            positionAnimator = null;
        }
    }

    /**
     * Search counts as open when the search box is visible, which can differ from the searching
     * flag. Callers check both.
     */
    public final boolean isSearchVisible() {
        return searchBox != null && searchBox.getVisibility() == View.VISIBLE;
    }
}
