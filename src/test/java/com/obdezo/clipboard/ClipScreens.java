package com.obdezo.clipboard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obdezo.clipboard.database.ClippingItem;
import com.obdezo.clipboard.database.DatabaseManager;
import com.obdezo.clipboard.database.GroupItem;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;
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

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static ClippingsFragment clipList(MainActivity activity) {
        return (ClippingsFragment) shown(activity);
    }

    /** Lets background threads, the database executor and the main looper finish until the condition holds. */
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
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        }
        MainActivityTest.settle();
    }

    static <T> T onDb(Callable<T> work) throws Exception {
        return App.getDatabaseManager().executor.submit(work).get();
    }

    static List<ClippingItem> liveClips() throws Exception {
        return onDb(() -> App.getDatabaseManager().clippingDao.getAll());
    }

    static long addGroup(String name, int order) throws Exception {
        return onDb(() -> {
            GroupItem group = new GroupItem(name);
            group.setSortOrder(order);
            App.getDatabaseManager().groupDao.insert(group);
            for (GroupItem g : App.getDatabaseManager().groupDao.getAll()) {
                if (g.getName().equals(name)) return g.getId();
            }
            throw new AssertionError("group not stored");
        });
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

    /** The row view of the clip list at the position, laid out. */
    static View row(ClippingsFragment list, int position) {
        RecyclerView rv = list.recyclerView;
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        if (holder == null) throw new AssertionError("no row at " + position);
        return holder.itemView;
    }

    static void addClip(String content, long time) throws Exception {
        MainActivityTest.addClip(content, time);
    }

    /** Taps the row and returns the options sheet it opens. */
    static ClipOptionsSheet openSheet(MainActivity main, ClippingsFragment list, int position) throws Exception {
        View row = row(list, position);
        row.findViewById(R.id2.clip_row_body).performClick();
        MainActivityTest.settle();
        return (ClipOptionsSheet) main.getSupportFragmentManager().findFragmentByTag("bottom_menu");
    }

    /** An image clip whose file exists in the app's images folder. */
    static void addImageClip(String fileName, long time) throws Exception {
        java.io.File dir = DatabaseManager.getImagesDir(org.robolectric.RuntimeEnvironment.getApplication());
        dir.mkdirs();
        java.io.File file = new java.io.File(dir, fileName);
        java.nio.file.Files.write(file.toPath(), new byte[]{1, 2, 3});
        onDb(() -> {
            App.getDatabaseManager().insertImageClip(file.getAbsolutePath(), null, "image/png", "h" + time,
                    1, 1, 3, time, -1);
            return null;
        });
    }

    /** Lays the list out and clicks the row at the position. */
    static void clickRow(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        if (holder == null) throw new AssertionError("no row at " + position);
        holder.itemView.performClick();
    }

    /** Clicks a button of the newest dialog. */
    static void clickDialogButton(int which) throws Exception {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null) throw new AssertionError("no dialog");
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        MainActivityTest.settle();
    }

    static String clipboardText() {
        android.content.ClipboardManager cm = (android.content.ClipboardManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        if (!cm.hasPrimaryClip()) return null;
        return cm.getPrimaryClip().getItemAt(0).coerceToText(org.robolectric.RuntimeEnvironment.getApplication()).toString();
    }

    /** Closes the database and drops the settings singleton, so the next test starts on its own prefs. */
    static void reset() throws Exception {
        TestSupport.closeDatabase();
        java.lang.reflect.Field settings = app.settings.AppState.class.getDeclaredField("instance");
        settings.setAccessible(true);
        settings.set(null, null);
    }

    /** The settings the app reads (AppState's store). */
    static android.content.SharedPreferences prefs() {
        return (android.content.SharedPreferences) app.settings.AppState.getInstance().store;
    }

    /**
     * Presses the handle of the row at the position, moves the finger down by rows times the row's
     * height in steps, and lifts it, as a finger on the screen does.
     */
    static void drag(RecyclerView rv, int position, int handleId, float rows) throws Exception {
        View row = row(rv, position);
        View handle = row.findViewById(handleId);
        android.graphics.Rect box = new android.graphics.Rect(0, 0, handle.getWidth(), handle.getHeight());
        rv.offsetDescendantRectToMyCoords(handle, box);
        float x = box.exactCenterX();
        float y = box.exactCenterY();
        long t = android.os.SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        float distance = row.getHeight() * rows;
        for (int i = 1; i <= 10; i++) {
            t += 16;
            rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, x, y + distance * i / 10, 0));
            layout(rv);
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        t += 16;
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, y + distance, 0));
        settleDelayed();
    }

    static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
    }

    static View row(RecyclerView rv, int position) {
        layout(rv);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        if (holder == null) throw new AssertionError("no row at " + position);
        return holder.itemView;
    }

    /** Holds a finger on the row until the long press, then moves it down by rows row heights and lifts it. */
    static void longPressDrag(RecyclerView rv, int position, float rows) throws Exception {
        View row = row(rv, position);
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getLongPressTimeout() + 100,
                java.util.concurrent.TimeUnit.MILLISECONDS);
        t = android.os.SystemClock.uptimeMillis();
        float distance = row.getHeight() * rows;
        for (int i = 1; i <= 10; i++) {
            t += 16;
            rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, x, y + distance * i / 10, 0));
            layout(rv);
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        t += 16;
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, y + distance, 0));
        settleDelayed();
    }

    /** Forgets the activities started so far (the first-launch screens). */
    static void clearStartedActivities(MainActivity main) {
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drained
        }
    }
}
