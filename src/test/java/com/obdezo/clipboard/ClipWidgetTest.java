/*
 * Robolectric tests of the home-screen widget's list. Clips are stored, and a RemoteViewsFactory
 * is created and filled on the database executor. Each row's RemoteViews is then inflated to check
 * its text and visibility, or searched for the fill-in intent a tap would send. A tap is replayed
 * by merging that fill-in intent into a template intent for WidgetCopyActivity and starting it.
 * Fresh settings are installed before each test and the database is closed after it.
 */
package com.obdezo.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClipWidgetTest {
    @Before
    public void useFreshSettings() throws Exception {
        AutoSaveServiceTest.useSettingsOf(RuntimeEnvironment.getApplication());
    }

    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    /** The list row as the widget host shows it (marked as a collection item). */
    static View row(RemoteViews views) {
        Context context = RuntimeEnvironment.getApplication();
        // The flag is set before apply, which inflates the row into a throwaway FrameLayout
        // parent.
        views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        return views.apply(context, new FrameLayout(context));
    }

    /** The fill-in intent a row sets for a tap on the view viewId (the last one set wins). */
    static Intent fillInIntent(RemoteViews views, int viewId) {
        Intent fillIn = null;
        // Reads the private action list of the RemoteViews by field name through Robolectric's
        // ReflectionHelpers.
        List<?> actions = ReflectionHelpers.getField(views, "mActions");
        for (Object action : actions) {
            // Only click-response actions for the requested view count. A later match overwrites
            // an earlier one, and null comes back when none matches.
            if (action.getClass().getSimpleName().equals("SetOnClickResponse")
                    && (int) ReflectionHelpers.getField(action, "mViewId") == viewId) {
                fillIn = ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent");
            }
        }
        return fillIn;
    }

    @Test
    public void theWidgetListsTheClipsAndARowTapCopiesItsClip() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MainActivityTest.addClip("older clip", 1000L);
        MainActivityTest.addClip("newer clip", 2000L);
        // Registers a widget instance with the shadow AppWidgetManager, so the factory is given a
        // real widget id.
        int widgetId = shadowOf(AppWidgetManager.getInstance(context))
                .createWidget(ClipboardWidgetProvider.class, R.layout.widget_clipboard);

        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(WidgetListService.class).create().get()
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        // onCreate loads the clips, so it runs on the database executor like the other database
        // reads in these tests.
        App.getDatabaseManager().executor.submit(factory::onCreate).get();
        View first = row(factory.getViewAt(0));
        RemoteViews secondRow = factory.getViewAt(1);
        View second = row(secondRow);
        // Rows come newest first: row 0 holds the clip saved at 2000, and row 1 holds the one at
        // 1000.
        assertEquals("newer clip", ((TextView) first.findViewById(0x7f08033e)).getText().toString());
        assertEquals("older clip", ((TextView) second.findViewById(0x7f08033e)).getText().toString());

        // The host fills the provider's row template with the tapped row's fill-in intent.
        Intent tap = new Intent(context, WidgetCopyActivity.class);
        // Intent.fillIn with flags 0 copies only fields the template leaves unset, so the
        // component stays WidgetCopyActivity and the row's intent supplies the rest.
        tap.fillIn(fillInIntent(secondRow, 0x7f0800a2), 0);
        Robolectric.buildActivity(WidgetCopyActivity.class, tap).setup();
        MainActivityTest.settle();

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("older clip", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void anImageRowOpensTheUnlockScreenForAFreeUserWithoutThePass() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File image = new File(context.getFilesDir(), "picture.png");
        // An empty file is enough, since the test only checks that the activity goes to the unlock
        // screen instead of copying.
        image.createNewFile();
        Intent tap = new Intent(context, WidgetCopyActivity.class)
                .setAction(WidgetCopyActivity.ACTION_COPY_IMAGE)
                .putExtra("image_path", image.getPath());

        WidgetCopyActivity activity = Robolectric.buildActivity(WidgetCopyActivity.class, tap).setup().get();

        // UnlockActivity is started with src 'image', and the clipboard is left empty.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("image", started.getStringExtra("src"));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertFalse(clipboard.hasPrimaryClip());
    }

    @Test
    public void aFreeUserSeesRowsFromTheThirdOnLocked() throws Exception {
        // Three clips at 1000, 2000 and 3000, so row 2 holds the oldest one, 'clip 1'.
        for (int i = 1; i <= 3; i++) MainActivityTest.addClip("clip " + i, 1000L * i);
        RemoteViewsService.RemoteViewsFactory factory =
                new ClipWidgetFactory(RuntimeEnvironment.getApplication());
        App.getDatabaseManager().executor.submit(factory::onCreate).get();

        // Row 1 still copies its text, while row 2 carries the unlock action and shows the view
        // checked below.
        assertEquals(WidgetCopyActivity.ACTION_COPY_TEXT, fillInIntent(factory.getViewAt(1), 0x7f0800a2).getAction());
        RemoteViews third = factory.getViewAt(2);
        assertEquals(WidgetCopyActivity.ACTION_OPEN_UNLOCK, fillInIntent(third, 0x7f0800a2).getAction());
        assertEquals(View.VISIBLE, row(third).findViewById(0x7f08025f).getVisibility());
    }
}
