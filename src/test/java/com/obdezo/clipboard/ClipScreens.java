package com.obdezo.clipboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.AppState;

import com.obdezo.clipboard.database.ClippingItem;
import com.obdezo.clipboard.database.DatabaseManager;
import com.obdezo.clipboard.database.GroupItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Drives the running app for the clip and group tests: the main screen, its lists and ClippingActivity. */
final class ClipScreens {
    private ClipScreens() {
    }

    static MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.settle();
        return activity;
    }

    /** Closes the database and drops the settings singleton, so the next test starts on its own prefs. */
    static void reset() throws Exception {
        TestSupport.closeDatabase();
    }

    /** The settings the app reads (AppState's store). */
    static SharedPreferences prefs() {
        return (SharedPreferences) AppState.getInstance().store;
    }

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static ClippingsFragment clipList(MainActivity activity) {
        return (ClippingsFragment) shown(activity);
    }

    /** Lets background threads, the database executor and the main looper work until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            MainActivityTest.settle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
            Thread.sleep(10);
        }
    }

    /** Runs delayed main-thread work too (the list applies a save 500 ms after the result). */
    static void settleDelayed() throws Exception {
        for (int i = 0; i < 3; i++) {
            MainActivityTest.settle();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        MainActivityTest.settle();
    }

    static <T> T onDb(Callable<T> work) throws Exception {
        return App.getDatabaseManager().executor.submit(work).get();
    }

    static List<ClippingItem> liveClips() throws Exception {
        return onDb(() -> App.getDatabaseManager().clippingDao.getAll());
    }

    static void addClip(String content, long time) throws Exception {
        addClip(content, time, -1);
    }

    static void addClip(String content, long time, long groupId) throws Exception {
        addClip(content, time, false, groupId);
    }

    static void addClip(String content, long time, boolean pinned, long groupId) throws Exception {
        onDb(() -> {
            ClippingItem item = new ClippingItem("", content, time, pinned, groupId);
            App.getDatabaseManager().prepareForInsert(item);
            App.getDatabaseManager().insert(item);
            return null;
        });
    }

    /** An image clip whose file exists in the app's images folder. */
    static void addImageClip(String fileName, long time) throws Exception {
        File dir = DatabaseManager.getImagesDir(RuntimeEnvironment.getApplication());
        dir.mkdirs();
        File file = new File(dir, fileName);
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        onDb(() -> {
            App.getDatabaseManager().insertImageClip(file.getAbsolutePath(), null, "image/png", "h" + time,
                    1, 1, 3, time, -1);
            return null;
        });
    }

    static long addGroup(String name, int order) throws Exception {
        return onDb(() -> {
            GroupItem group = new GroupItem(name);
            group.setSortOrder(order);
            App.getDatabaseManager().groupDao.insert(group);
            return App.getDatabaseManager().groupDao.findLiveByName(name).getId();
        });
    }

    static ClipboardManager clipboard() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    static String clipboardText() {
        ClipboardManager cm = clipboard();
        if (!cm.hasPrimaryClip()) return null;
        return cm.getPrimaryClip().getItemAt(0).coerceToText(RuntimeEnvironment.getApplication()).toString();
    }

    /** Forgets the activities started so far (the first-launch screens). */
    static void clearStartedActivities(MainActivity main) {
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drained
        }
    }

    /** The ClippingActivity the main screen started for a result, created from its intent. */
    static ActivityController<ClippingActivity> clippingScreen(MainActivity main) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        if (started == null) throw new AssertionError("no activity started for a result");
        return Robolectric.buildActivity(ClippingActivity.class, started.intent).setup();
    }

    /** Hands the finished ClippingActivity's result back to the main screen, as the system does. */
    static void returnResult(MainActivity main, ClippingActivity screen) throws Exception {
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(main).receiveResult(new Intent(main, ClippingActivity.class),
                shadow.getResultCode(), shadow.getResultIntent());
        settleDelayed();
    }

    /** Clicks a button of the newest dialog. */
    static void clickDialogButton(int which) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) throw new AssertionError("no dialog");
        ((AlertDialog) dialog).getButton(which).performClick();
        MainActivityTest.settle();
    }

    /** Lays the list out on a phone-sized screen and gives the row view at the position. */
    static View row(RecyclerView rv, int position) {
        layout(rv);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        if (holder == null) throw new AssertionError("no row at " + position);
        return holder.itemView;
    }

    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
    }

    static View row(ClippingsFragment list, int position) {
        return row(list.recyclerView, position);
    }

    /** Taps the row and gives the options sheet it opens. */
    static ClipOptionsSheet openSheet(MainActivity main, ClippingsFragment list, int position) throws Exception {
        row(list, position).performClick();
        MainActivityTest.settle();
        return (ClipOptionsSheet) main.getSupportFragmentManager().findFragmentByTag("bottom_menu");
    }

    /**
     * Puts a finger down on the view inside the row at the position (the row itself when viewId is
     * 0), holds it for a long press when asked, moves it down by rows times the row's height in
     * steps and lifts it, as on a screen.
     */
    static void drag(RecyclerView rv, int position, int viewId, boolean longPress, float rows) throws Exception {
        View row = row(rv, position);
        View target = viewId == 0 ? row : row.findViewById(viewId);
        Rect box = new Rect(0, 0, target.getWidth(), target.getHeight());
        rv.offsetDescendantRectToMyCoords(target, box);
        float x = box.exactCenterX();
        float y = box.exactCenterY();
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
            t = SystemClock.uptimeMillis();
        }
        float distance = row.getHeight() * rows;
        for (int i = 1; i <= 10; i++) {
            t += 16;
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + distance * i / 10, 0));
            layout(rv);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        t += 16;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + distance, 0));
        settleDelayed();
    }

    /**
     * Lays the whole window out again and taps the screen at the centre of the view: whatever lies
     * on top there takes the tap, as under a finger.
     */
    static void tapCentre(android.app.Activity activity, View view) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.requestLayout();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Rect box = new Rect();
        view.getGlobalVisibleRect(box);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, box.exactCenterX(), box.exactCenterY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, box.exactCenterX(), box.exactCenterY(), 0));
        MainActivityTest.settle();
    }

    /** Lays the list out and clicks the row at the position. */
    static void clickRow(RecyclerView rv, int position) {
        row(rv, position).performClick();
    }
}
