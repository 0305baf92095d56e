package app.settings;

import views.ViewTags;

import work.WorkResult;

import sheet.BottomSheetSettleTask;

import autoscroll.AutoScrollState;
import autoscroll.AutoScroller;

import tasks.QueuedTask;
import tasks.TaskExecutor;
import tasks.TaskRecord;

import drag.DragHelper;

import app.backup.DriveBackupHandler;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.V_2;
import androidx.fragment.app.r_2;
import androidx.fragment.app.z_2;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.U_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.work.Worker;

import result.ResultMessage;

import drawer.DrawerEdgeRunner;
import drawer.DrawerLayoutParams;

import client.ClientSession;
import client.ConnectionPresenter;

import com.bumptech.glide.m_2;
import com.obdezo.clipboard.ClippingActivity;
import com.obdezo.clipboard.OverlayPanel;
import com.obdezo.clipboard.R;
import com.obdezo.clipboard.SettingsActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import refs.WeakCleanupRef;

import display.DisplayUtils;

import connection.ConnectTask;
import connection.ConnectionHandler;
import connection.OpenConnectionHelper;

import ui.MenuPanelHolder;
import ui.WindowCallbackDelegate;

import java.lang.ref.ReferenceQueue;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;

import menu.MenuBuilder;

import widget.DropdownTextView;

import appset.AppSetIdStore;

import recycler.RecyclerAutoScroll;
import recycler.RecyclerLayoutHelper;
import recycler.SlideAnimatorHolder;
import recycler.ViewHolderItem;

/**
 * One Runnable type serves many small posted tasks: kind picks the branch, and target must be the
 * type that branch casts to, or run() throws ClassCastException. Any kind above 27 goes to the
 * default branch.
 */
public final class ViewTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ViewTaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int dx;
        switch (this.kind) {
            case 0:
                // Long-press timer posted by CardLinkTouchListener when a span was pressed.
                CardLinkTouchListener listener = (CardLinkTouchListener) this.target;
                // Set before performLongClick so the ACTION_UP that follows does not also click
                // the pressed span.
                listener.longPressFired = true;
                listener.card.performLongClick();
                return;
            case 1:
                Worker worker = (Worker) this.target;
                try {
                    WorkResult workerResult = worker.e();
                    worker.e.k(workerResult);
                    return;
                } catch (Throwable th) {
                    worker.e.l(th);
                    return;
                }
            case 2:
                BottomSheetSettleTask bottomSheetSettleTask = (BottomSheetSettleTask) this.target;
                bottomSheetSettleTask.running = false;
                BottomSheetBehavior<?> bottomSheetBehavior = (BottomSheetBehavior) bottomSheetSettleTask.sheet;
                DragHelper dragHelper = bottomSheetBehavior.M;
                // Once the drag helper stops settling or is absent, the target state is applied
                // only when L is 2; while it still settles, the task is posted again.
                if (dragHelper == null || !dragHelper.continueSettling()) {
                    if (bottomSheetBehavior.L == 2) {
                        bottomSheetBehavior.J(bottomSheetSettleTask.targetState);
                        return;
                    }
                    return;
                }
                bottomSheetSettleTask.settle(bottomSheetSettleTask.targetState);
                return;
            case 3:
                AutoScrollState autoScrollState = (AutoScrollState) this.target;
                if (autoScrollState.active) {
                    // A fresh start moves lastTime off 0, so the scroll-delta step below does not
                    // throw.
                    if (autoScrollState.needsReset) {
                        autoScrollState.needsReset = false;
                        AutoScroller autoScroller = autoScrollState.scroller;
                        autoScroller.startTime = AnimationUtils.currentAnimationTimeMillis();
                        // A deadline of -1 means no stop time is set, so the timeout check below
                        // cannot fire.
                        autoScroller.deadline = -1L;
                        autoScroller.lastTime = autoScroller.startTime;
                        autoScroller.smoothing = 0.5f;
                    }
                    AutoScroller autoScroller2 = autoScrollState.scroller;
                    boolean z3 = false;
                    // Stops once maxDuration ms have passed after a positive deadline.
                    if (autoScroller2.deadline > 0 && AnimationUtils.currentAnimationTimeMillis() > autoScroller2.deadline + ((long) autoScroller2.maxDuration)) {
                        z3 = true;
                    }
                    if (z3 || !autoScrollState.canScroll()) {
                        autoScrollState.active = false;
                        return;
                    }
                    // Sends ACTION_CANCEL (action 3) to the view once, so whatever touch handling
                    // it has in progress ends before the list scrolls under it.
                    if (autoScrollState.needsCancel) {
                        autoScrollState.needsCancel = false;
                        long jUptimeMillis = SystemClock.uptimeMillis();
                        MotionEvent motionEventObtain = MotionEvent.obtain(jUptimeMillis, jUptimeMillis, 3, 0.0f, 0.0f, 0);
                        autoScrollState.view.onTouchEvent(motionEventObtain);
                        motionEventObtain.recycle();
                    }
                    AutoScroller autoScroller3 = autoScrollState.scroller;
                    if (autoScroller3.lastTime == 0) {
                        throw new RuntimeException("Cannot compute scroll delta before calling start()");
                    }
                    long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                    float fInterpolate = autoScroller3.interpolate(currentAnimationTimeMillis);
                    // Elapsed time since the previous frame; lastTime is advanced right away so
                    // each frame scrolls only its own interval.
                    long j4 = currentAnimationTimeMillis - autoScroller3.lastTime;
                    autoScroller3.lastTime = currentAnimationTimeMillis;
                    // The speed factor is 4f - 4f², which is 0 at f = 0 and f = 1 and peaks at 1
                    // when f = 0.5. Example: f = 0.5, 16 ms since the last frame, scale 2 gives 16
                    // * 1 * 2 = 32 px.
                    autoScrollState.recycler.scrollListBy((int) (j4 * (fInterpolate * 4.0f + -4.0f * fInterpolate * fInterpolate) * autoScroller3.scale));
                    WeakHashMap viewMap = ViewTags.viewMap;
                    // Runs again on the next animation frame until active is cleared above.
                    autoScrollState.view.postOnAnimation(this);
                    return;
                }
                return;
            case 4:
                // Drains the queue on this thread until nextTask returns null; only the dequeue
                // holds the executor's lock.
                while (true) {
                    TaskExecutor taskExecutor = (TaskExecutor) this.target;
                    QueuedTask queuedTask;
                    synchronized (taskExecutor) {
                        queuedTask = taskExecutor.nextTask();
                    }
                    if (queuedTask == null) {
                        return;
                    }
                    TaskRecord taskRecord = queuedTask.record;
                    // Timing and log lines happen only at FINE level; startNanos stays -1
                    // otherwise and is never read.
                    boolean zIsLoggable = TaskExecutor.LOG.isLoggable(Level.FINE);
                    long startNanos;
                    if (zIsLoggable) {
                        TaskBackend backend = taskRecord.runner.backend;
                        startNanos = System.nanoTime();
                        TaskLog.log(queuedTask, taskRecord, "starting");
                    } else {
                        startNanos = -1L;
                    }
                    try {
                        TaskExecutor.runTask(taskExecutor, queuedTask);
                    } catch (Throwable th) {
                        // Let another thread keep draining the queue before the failure propagates.
                        try {
                            ((ThreadPoolExecutor) taskExecutor.backend.executor).execute(this);
                            throw th;
                        } finally {
                            if (zIsLoggable) {
                                TaskBackend backend = taskRecord.runner.backend;
                                TaskLog.log(queuedTask, taskRecord, "failed a run in ".concat(TaskLog.formatDuration(System.nanoTime() - startNanos)));
                            }
                        }
                    }
                    if (zIsLoggable) {
                        TaskBackend backend = taskRecord.runner.backend;
                        TaskLog.log(queuedTask, taskRecord, "finished run in ".concat(TaskLog.formatDuration(System.nanoTime() - startNanos)));
                    }
                }
            case 5:
                ((DragHelper) this.target).cancel(0);
                return;
            case 6:
                r_2 dialogHost = (r_2) this.target;
                dialogHost.Z.onDismiss(dialogHost.h0);
                return;
            case 7:
                z_2 fragment = (z_2) this.target;
                if (fragment.J != null) {
                    fragment.f();
                }
                return;
            case 8:
                ((V_2) this.target).A(true);
                return;
            case 9:
                Object obj = ((LiveData) this.target).a;
                // The stored value is swapped for the sentinel under the lock on a, and i is
                // called outside the lock with the value taken.
                synchronized (obj) {
                    obj = ((LiveData) this.target).f;
                    ((LiveData) this.target).f = LiveData.k;
                }
                ((LiveData) this.target).i(obj);
                return;
            case 10:
                DrawerEdgeRunner drawerEdgeRunner = (DrawerEdgeRunner) this.target;
                int edgeSize = drawerEdgeRunner.dragHelper.edgeSize;
                int i5 = drawerEdgeRunner.edge;
                // Edge 3 is the left gravity and 5 the right gravity.
                boolean z4 = i5 == 3;
                DrawerLayout drawerLayout = drawerEdgeRunner.drawer;
                View drawerView;
                if (z4) {
                    drawerView = drawerLayout.f(3);
                    // Left drawer peek position: with width 300 and edgeSize 20, the target left
                    // is -280, leaving 20 px on screen.
                    dx = (drawerView != null ? -drawerView.getWidth() : 0) + edgeSize;
                } else {
                    drawerView = drawerLayout.f(5);
                    // Right drawer peek position: with layout width 1080 and edgeSize 20, the
                    // target left is 1060.
                    dx = drawerLayout.getWidth() - edgeSize;
                }
                // Slides only when the drawer is hidden further than the peek position and j
                // returns 0 for it.
                if (drawerView != null && (z4 && drawerView.getLeft() < dx || !z4 && drawerView.getLeft() > dx)
                        && drawerLayout.j(drawerView) == 0) {
                    DrawerLayoutParams drawerLayoutParams = (DrawerLayoutParams) drawerView.getLayoutParams();
                    drawerEdgeRunner.dragHelper.smoothSlideViewTo(drawerView, dx, drawerView.getTop());
                    drawerLayoutParams.peeking = true;
                    drawerLayout.invalidate();
                    View viewF4 = drawerLayout.f(i5 == 3 ? 5 : 3);
                    if (viewF4 != null) {
                        drawerLayout.c(viewF4, true);
                    }
                    // Children get one ACTION_CANCEL so none keeps handling the touch that started
                    // the peek; q stays true afterwards, so this runs once until q is cleared.
                    if (!drawerLayout.q) {
                        long jUptimeMillis2 = SystemClock.uptimeMillis();
                        MotionEvent motionEventObtain2 = MotionEvent.obtain(jUptimeMillis2, jUptimeMillis2, 3, 0.0f, 0.0f, 0);
                        int childCount = drawerLayout.getChildCount();
                        for (int i13 = 0; i13 < childCount; i13++) {
                            drawerLayout.getChildAt(i13).dispatchTouchEvent(motionEventObtain2);
                        }
                        motionEventObtain2.recycle();
                        drawerLayout.q = true;
                        return;
                    }
                    return;
                }
                return;
            case 11:
                ((ClientSession) this.target).process();
                return;
            case 12:
                com.google.android.gms.common.api.c_2 apiClient = ((ClientSession) ((DriveBackupHandler) this.target).delegate).client;
                // The disconnect reason is the client's class name followed by the sign-out text.
                apiClient.disconnect(apiClient.getClass().getName().concat(" disconnecting because it was signed out."));
                return;
            case 13:
                ((ConnectionPresenter) this.target).callback.onResult(new ResultMessage(4, null, null));
                return;
            case 14:
                m_2 manager = (m_2) this.target;
                manager.c.b(manager);
                return;
            case 15:
                ClippingActivity clippingActivity = (ClippingActivity) this.target;
                View view2 = clippingActivity.contentEdit;
                if (view2 == null) {
                    return;
                }
                if (clippingActivity.scrollView == null) {
                    return;
                }
                WeakHashMap weakHashMap = ViewTags.viewMap;
                // Scrolls only while both views are attached and the edit field is still inside
                // the scroll view.
                if (!view2.isAttachedToWindow() || !clippingActivity.scrollView.isAttachedToWindow()
                        || !ClippingActivity.containsView(clippingActivity.scrollView, clippingActivity.contentEdit)) {
                    return;
                }
                // A failing setSelection is ignored so the scroll to the top still happens.
                try {
                    clippingActivity.contentEdit.setSelection(0);
                } catch (Throwable ignored) {
                }
                clippingActivity.scrollView.scrollTo(0, 0);
                return;
            case 16:
                OverlayPanel overlayPanel = (OverlayPanel) this.target;
                View bubbleView = overlayPanel.bubbleCard;
                // Fades the bubble to 60% opacity over 180 ms, and only while the panel is
                // minimized.
                if (bubbleView != null && overlayPanel.minimized) {
                    bubbleView.animate().alpha(0.6f).setDuration(180L).start();
                    return;
                }
                return;
            case 17:
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                settingsActivity.refreshOverlayPermission();
                settingsActivity.refreshSyncViews();
                settingsActivity.refreshProExpiry();
                // Reposts itself, so the three refreshes repeat every 60 s for as long as this
                // runnable stays queued on mainHandler.
                settingsActivity.mainHandler.postDelayed(this, 60000L);
                return;
            case 18:
                MenuPanelHolder menuPanelHolder = (MenuPanelHolder) this.target;
                WindowCallbackDelegate windowCallbackDelegate = menuPanelHolder.callback;
                Menu menu = menuPanelHolder.getMenu();
                MenuBuilder menuBuilder = menu instanceof MenuBuilder ? (MenuBuilder) menu : null;
                // Updates are suspended so that clearing and rebuilding the menu does not refresh
                // it after each change; finally resumes them even if a callback throws.
                if (menuBuilder != null) {
                    menuBuilder.suspendUpdates();
                }
                try {
                    menu.clear();
                    // If either callback returns false, the menu is left empty.
                    if (!windowCallbackDelegate.onCreatePanelMenu(0, menu) || !windowCallbackDelegate.onPreparePanel(0, null, menu)) {
                        menu.clear();
                    }
                    return;
                } finally {
                    if (menuBuilder != null) {
                        menuBuilder.resumeUpdates();
                    }
                }
            case 19:
                U_2 cleaner = (U_2) this.target;
                // This loop never returns: it blocks on the reference queue and passes each
                // dequeued reference to i.
                while (true) {
                    try {
                        cleaner.i((WeakCleanupRef) ((ReferenceQueue) cleaner.c).remove());
                    } catch (InterruptedException interrupted) {
                        // Restores the interrupt flag, and the loop keeps waiting.
                        Thread.currentThread().interrupt();
                    }
                }
            case 20:
                ConnectionHandler connectionHandler = (ConnectionHandler) this.target;
                // pending moves to current and is cleared before the open is posted, so a later
                // request starts from an empty pending slot.
                connectionHandler.current = connectionHandler.pending;
                connectionHandler.pending = null;
                connectionHandler.post(new ConnectTask(connectionHandler, new OpenConnectionHelper(connectionHandler, 1), 2), "fireOpenConnection");
                return;
            case 21:
                DropdownTextView dropdownTextView = (DropdownTextView) this.target;
                // The popup is cleared before the drawable state refresh, so the refresh sees it
                // as closed.
                dropdownTextView.popup = null;
                dropdownTextView.drawableStateChanged();
                return;
            case 22:
                ((Toolbar) this.target).v();
                return;
            case 23:
                AppSetIdStore appSetIdStore = (AppSetIdStore) this.target;
                long j5 = AppSetIdStore.getPrefs((Context) appSetIdStore.context).getLong("app_set_id_last_used_time", -1L);
                // -1 means no last-used time was stored. Otherwise the ID expires 33696000000 ms
                // (390 days) after that time.
                long j6 = j5 != -1 ? 33696000000L + ((long) j5) : -1L;
                if (j6 != -1) {
                    if (System.currentTimeMillis() > j6) {
                        Context context = (Context) appSetIdStore.context;
                        // The two removals are attempted independently; a failed commit is only
                        // logged, and the other removal still runs.
                        if (!AppSetIdStore.getPrefs(context).edit().remove("app_set_id").commit()) {
                            String strValueOf = String.valueOf(context.getPackageName());
                            Log.e("AppSet", strValueOf.length() != 0 ? "Failed to clear app set ID generated for App ".concat(strValueOf) : new String("Failed to clear app set ID generated for App "));
                        }
                        if (!context.getSharedPreferences("app_set_id_storage", 0).edit().remove("app_set_id_last_used_time").commit()) {
                            String strValueOf2 = String.valueOf(context.getPackageName());
                            Log.e("AppSet", strValueOf2.length() != 0 ? "Failed to clear app set ID last used time for App ".concat(strValueOf2) : new String("Failed to clear app set ID last used time for App "));
                        }
                    }
                }
                return;
            case 24:
                TextInputLayout textInputLayout = (TextInputLayout) this.target;
                View endIconView = textInputLayout.c.g;
                endIconView.performClick();
                // Skips the drawable state animation the click would start.
                endIconView.jumpDrawablesToCurrentState();
                return;
            case 25:
                SlideAnimatorHolder slideAnimatorHolder = (SlideAnimatorHolder) this.target;
                int i14 = slideAnimatorHolder.state;
                ValueAnimator valueAnimator = slideAnimatorHolder.animator;
                // State 1 cancels the running animation and state 2 continues from the current
                // value; both then animate back to 0. Every other state is a no-op.
                if (i14 == 1) {
                    valueAnimator.cancel();
                } else if (i14 != 2) {
                    return;
                }
                slideAnimatorHolder.state = 3;
                // Starts from the current animated value, e.g. 0.7 down to 0.0 over 500 ms.
                valueAnimator.setFloatValues(((Float) valueAnimator.getAnimatedValue()).floatValue(), 0.0f);
                valueAnimator.setDuration(500);
                valueAnimator.start();
                return;
            case 26:
                RecyclerAutoScroll recyclerAutoScroll = (RecyclerAutoScroll) this.target;
                if (recyclerAutoScroll.holder != null) {
                    long jCurrentTimeMillis = System.currentTimeMillis();
                    long j7 = recyclerAutoScroll.scrollStart;
                    // Long.MIN_VALUE marks that no auto-scroll is in progress, so elapsed time is
                    // 0 on the first frame.
                    long j8 = j7 != Long.MIN_VALUE ? jCurrentTimeMillis - j7 : 0L;
                    RecyclerLayoutHelper recyclerLayoutHelper = recyclerAutoScroll.recycler.getLayoutManager();
                    // The rect is allocated once and reused on every frame.
                    if (recyclerAutoScroll.itemRect == null) {
                        recyclerAutoScroll.itemRect = new Rect();
                    }
                    View view4 = recyclerAutoScroll.holder.view;
                    Rect rect2 = recyclerAutoScroll.itemRect;
                    RecyclerView recyclerView = recyclerLayoutHelper.recyclerView;
                    if (recyclerView == null) {
                        rect2.set(0, 0, 0, 0);
                    } else {
                        rect2.set(recyclerView.O(view4));
                    }
                    // Horizontal overshoot of the dragged item past the padded bounds.
                    int i15 = 0;
                    if (recyclerLayoutHelper.canScrollHorizontally()) {
                        int itemLeft = (int) (recyclerAutoScroll.posX + recyclerAutoScroll.velX);
                        int i16 = (itemLeft - recyclerAutoScroll.itemRect.left) - recyclerAutoScroll.recycler.getPaddingLeft();
                        float f4 = recyclerAutoScroll.velX;
                        // Moving left keeps a negative overshoot, for example itemLeft 10, rect
                        // left 0, padding 16 gives -6. Moving right uses only a positive overflow
                        // past the right padding. No horizontal movement means no scroll.
                        if (!(f4 < 0.0f) || i16 >= 0) {
                            if (!(f4 > 0.0f)) {
                                i16 = 0;
                            } else {
                                i16 = (recyclerAutoScroll.holder.view.getWidth() + itemLeft + recyclerAutoScroll.itemRect.right) - (recyclerAutoScroll.recycler.getWidth() - recyclerAutoScroll.recycler.getPaddingRight());
                                if (i16 <= 0) {
                                    i16 = 0;
                                }
                            }
                        }
                        i15 = i16;
                    }
                    // Vertical overshoot of the dragged item past the padded bounds.
                    int dy = 0;
                    if (recyclerLayoutHelper.canScrollVertically()) {
                        int itemTop = (int) (recyclerAutoScroll.posY + recyclerAutoScroll.velY);
                        int i17 = (itemTop - recyclerAutoScroll.itemRect.top) - recyclerAutoScroll.recycler.getPaddingTop();
                        float f5 = recyclerAutoScroll.velY;
                        if (f5 < 0.0f && i17 < 0) {
                            dy = i17;
                        } else if (f5 > 0.0f) {
                            int overflow = ((recyclerAutoScroll.holder.view.getHeight() + itemTop) + recyclerAutoScroll.itemRect.bottom) - (recyclerAutoScroll.recycler.getHeight() - recyclerAutoScroll.recycler.getPaddingBottom());
                            if (overflow > 0) {
                                dy = overflow;
                            }
                        }
                    }
                    // The easing turns the raw overshoot into this frame's scroll, using the item
                    // size and the time since the scroll started.
                    if (i15 != 0) {
                        int width = recyclerAutoScroll.holder.view.getWidth();
                        recyclerAutoScroll.recycler.getWidth();
                        i15 = recyclerAutoScroll.easing.computeDelta(recyclerAutoScroll.recycler, width, i15, j8);
                    }
                    if (dy != 0) {
                        int height = recyclerAutoScroll.holder.view.getHeight();
                        recyclerAutoScroll.recycler.getHeight();
                        dy = recyclerAutoScroll.easing.computeDelta(recyclerAutoScroll.recycler, height, dy, j8);
                    }
                    // Nothing to scroll resets the start time, so the next scroll eases from zero
                    // again.
                    if (i15 == 0 && dy == 0) {
                        recyclerAutoScroll.scrollStart = Long.MIN_VALUE;
                    } else {
                        if (recyclerAutoScroll.scrollStart == Long.MIN_VALUE) {
                            recyclerAutoScroll.scrollStart = jCurrentTimeMillis;
                        }
                        recyclerAutoScroll.recycler.scrollBy(i15, dy);
                        ViewHolderItem viewHolderItem = recyclerAutoScroll.holder;
                        if (viewHolderItem != null) {
                            recyclerAutoScroll.dispatchScroll(viewHolderItem);
                        }
                        // Any pending scrollTask is removed before this runnable is posted for the
                        // next frame, so only one copy stays queued.
                        recyclerAutoScroll.recycler.removeCallbacks(recyclerAutoScroll.scrollTask);
                        View recyclerHost = recyclerAutoScroll.recycler;
                        WeakHashMap viewMap = ViewTags.viewMap;
                        recyclerHost.postOnAnimation(this);
                        return;
                    }
                }
                return;
            case 27:
                ((StaggeredGridLayoutManager) this.target).H0();
                return;
            default:
                U_2 loadingPanel = (U_2) this.target;
                View view5 = (View) loadingPanel.d;
                if (view5 != null) {
                    Activity activity = (Activity) loadingPanel.b;
                    // In picture-in-picture mode, w is called instead of resizing.
                    if (activity.isInPictureInPictureMode()) {
                        loadingPanel.w();
                        return;
                    }
                    try {
                        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view5.getLayoutParams();
                        if (layoutParams != null) {
                            // Height is the smaller of the dimension resource and 60% of screen
                            // height; for example, a 2000 px screen caps it at 1200 px.
                            layoutParams.height = Math.min(activity.getResources().getDimensionPixelSize(R.dimen.hsdp_loading_effect_size), (int) (DisplayUtils.getScreenHeight(activity) * 0.6f));
                            // Wide screens cap the width at 640 dp; otherwise width is -1
                            // (MATCH_PARENT).
                            if (activity.getResources().getConfiguration().screenWidthDp > 640) {
                                layoutParams.width = DisplayUtils.dpToPx(activity, 640);
                            } else {
                                layoutParams.width = -1;
                            }
                            ((WindowManager) loadingPanel.c).updateViewLayout(view5, layoutParams);
                            Log.i("HsdpLoadingPanel", "updateLoadingView: updated window size.");
                            return;
                        }
                        return;
                    } catch (RuntimeException e) {
                        Log.e("HsdpLoadingPanel", "updateLoadingView: error updating window size.", e);
                        return;
                    }
                }
                return;
        }
    }
}
