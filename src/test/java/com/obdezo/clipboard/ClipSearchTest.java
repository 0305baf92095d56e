/*
 * Checks the toolbar search on the main clip list. Clips are stored before MainActivity starts,
 * and the search header is opened from the menu. A query typed into it takes effect only after the
 * main looper is idled past the debounce, and then the adapter's contents are compared.
 */
package com.obdezo.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.obdezo.clipboard.database.ClippingItem;
import com.obdezo.clipboard.database.DatabaseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ClipSearchTest {
    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    @Test
    public void theToolbarSearchNarrowsTheListByTitleAndContent() throws Exception {
        MainActivityTest.addClip("Lunch at noon", 1000L);
        MainActivityTest.addClip("lunchbox list", 2000L);
        MainActivityTest.addClip("unrelated", 3000L);
        DatabaseManager db = App.getDatabaseManager();
        // This clip's content is 'soup', so it can match 'lunch' only through its title, 'Lunch
        // menu'.
        db.executor.submit(() -> {
            ClippingItem titled = new ClippingItem("Lunch menu", "soup", 4000L, false, -1);
            db.prepareForInsert(titled);
            db.insert(titled);
        }).get();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.settle();
        assertEquals(4, ClipListTest.shownContents(activity).size());

        shadowOf(activity).clickMenuItem(R.id.action_search);
        SearchView search = activity.findViewById(R.id.search_header);
        assertEquals(View.VISIBLE, search.getVisibility());
        // The query is upper case while the stored text is 'Lunch' or 'lunch', so the expected
        // matches show the search ignores case.
        search.setQuery("LUNCH", false);
        // Debounced: nothing changes before 180 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(4, ClipListTest.shownContents(activity).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Newest first: soup at 4000, lunchbox list at 2000, Lunch at noon at 1000. The clip
        // 'unrelated', at 3000, is filtered out.
        assertEquals(Arrays.asList("soup", "lunchbox list", "Lunch at noon"), ClipListTest.shownContents(activity));

        // A word that no clip holds: the list gives way to the no-match message, and clearing the
        // query brings it back.
        ClippingsFragment list = ClipListTest.shownList(activity);
        search.setQuery("zebra", false);
        // One 200 ms step passes the debounce.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(list.emptyText.isShown());
        assertEquals(activity.getString(R.string.panel_no_matches), list.emptyText.getText().toString());
        // The list view is hidden, not only emptied, while the message shows.
        assertFalse(list.recyclerView.isShown());
        search.setQuery("", false);
        // Clearing the query also waits out the debounce before all four clips return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(list.emptyText.isShown());
        assertEquals(4, ClipListTest.shownContents(activity).size());

        // Back closes the search and shows the whole list again.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(4, ClipListTest.shownContents(activity).size());
    }
}
