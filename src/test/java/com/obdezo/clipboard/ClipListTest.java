/*
 * Robolectric tests of the main screen's clip list. Each test stores clips on the database
 * executor through ClipScreens.addClip, builds MainActivity, lets its loading finish with
 * MainActivityTest.settle, and then reads what the list holds from the fragment adapter's items
 * rather than from laid-out rows. The static helpers shownList, shownContents and popupList are
 * also used by other test classes. The database is closed after every test.
 */
package com.obdezo.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.obdezo.clipboard.database.ClippingItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClipListTest {
    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    /**
     * Casts whatever sits in R.id.fragment_container, so it throws ClassCastException while
     * another fragment, such as GroupListFragment, is shown.
     */
    static ClippingsFragment shownList(MainActivity activity) {
        return (ClippingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Collects the content of every item the adapter holds, in adapter order, so rows that are
     * filtered out or off screen are judged by the adapter and not by views.
     */
    static List<String> shownContents(MainActivity activity) {
        List<String> contents = new ArrayList<>();
        for (ClippingItem item : shownList(activity).adapter.items) contents.add(item.getContent());
        return contents;
    }

    /** The last popup window the activity shows holds the menu's list. */
    static ListView popupList(MainActivity activity) {
        // Takes the newest window the shadow window manager holds as the popup. It must be called
        // right after the popup opens, and it fails when no window has been added.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        List<View> views = windows.getViews();
        return findList(views.get(views.size() - 1));
    }

    /**
     * Depth-first search that returns the first ListView it meets, the view itself included, or
     * null when the subtree holds none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void listsTheClipboardClipsAndTheSortDialogAndFiltersChangeTheList() throws Exception {
        // Times are relative to now so the date filter's 'today' choice later keeps charlie and
        // alpha, while bravo, dated 1000 ms after the epoch, falls outside it.
        long now = System.currentTimeMillis();
        ClipScreens.addClip("alpha https://example.org", now - 3000, false, -1);
        ClipScreens.addClip("charlie", now - 2000, false, -1);
        ClipScreens.addClip("bravo", 1000L, true, -1);
        // Group id 0 keeps this clip off the clipboard list; the other clips use -1 and are
        // listed.
        ClipScreens.addClip("a snippet", now, false, 0);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.settle();
        // Pinned first, then newest first; the snippet is not a clipboard clip.
        assertEquals(Arrays.asList("bravo", "charlie", "alpha https://example.org"), shownContents(activity));

        // The pinned one-line row shows its pin, its text and its whole copy button (moreArea)
        // inside the card, and a tap at the button's centre reaches it: the clip is copied.
        ClipViewHolder pinned = (ClipViewHolder) shownList(activity).recyclerView.findViewHolderForAdapterPosition(0);
        // The tap comes first because tapCentre lays the whole window out, and the bounds checks
        // below read widths, heights and positions set by that layout.
        ClipScreens.tapCentre(activity, pinned.moreArea);
        for (View part : Arrays.asList(pinned.pinIcon, pinned.contentView, pinned.moreArea)) {
            // Inside each parent up to the card, so none cuts it, and clear of the card's left edge.
            Rect box = new Rect(0, 0, part.getWidth(), part.getHeight());
            // Walks from the part up to the card. The box starts in the part's own frame, and each
            // offset moves it into the next parent's frame, where it must fit that parent's size.
            // After the loop the box is in the card's frame, so left > 0 means a gap from the
            // card's edge.
            for (View child = part; child != pinned.card; child = (View) child.getParent()) {
                View parent = (View) child.getParent();
                box.offset(child.getLeft(), child.getTop());
                assertTrue(box.left >= 0 && box.top >= 0 && box.right <= parent.getWidth() && box.bottom <= parent.getHeight());
            }
            assertTrue(box.left > 0);
        }
        assertTrue(pinned.pinIcon.isShown());
        // The tap's copy lands on the system clipboard, which ClipScreens.clipboardText reads
        // back.
        assertEquals("bravo", ClipScreens.clipboardText());

        shadowOf(activity).clickMenuItem(R.id.action_sort);
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        // With A to Z the pinned clip still leads, and the rest follow alphabetically: alpha
        // before charlie.
        sort.getListView().performItemClick(null, 4, 4); // content A to Z
        MainActivityTest.settle();
        assertEquals(Arrays.asList("bravo", "alpha https://example.org", "charlie"), shownContents(activity));

        View root = shownList(activity).requireView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.filterBar).getVisibility());
        // Each chip toggles. The second click turns the URL filter off before the pinned one is
        // tried, so the two filters are never combined here.
        root.findViewById(R.id.chip_url).performClick();
        assertEquals(Arrays.asList("alpha https://example.org"), shownContents(activity));
        root.findViewById(R.id.chip_url).performClick();
        root.findViewById(R.id.chip_pinned).performClick();
        assertEquals(Arrays.asList("bravo"), shownContents(activity));
        root.findViewById(R.id.chip_pinned).performClick();

        root.findViewById(R.id.chip_date).performClick();
        // With A to Z still in force, the two clips made seconds ago stay in alpha, charlie order,
        // and bravo, dated 1000, drops out.
        popupList(activity).performItemClick(null, 1, 1); // today
        assertEquals(Arrays.asList("alpha https://example.org", "charlie"), shownContents(activity));
    }

    /**
     * Checks that a filter chip applied after the last clip is deleted still shows nothing.
     */
    @Test
    public void aDeletedLastClipDoesNotComeBackThroughTheFilters() throws Exception {
        ClipScreens.addClip("the only clip", System.currentTimeMillis(), false, -1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.settle();
        ClippingsFragment list = shownList(activity);

        // Swiping a row asks first; deleting it empties the list.
        new TouchCallback(0, list).onSwiped(list.recyclerView.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivityTest.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the refresh after a delete
        MainActivityTest.settle();
        assertEquals(Collections.emptyList(), shownContents(activity));

        // The code chip reruns the filtering over the now empty data, and the deleted clip must
        // not reappear.
        list.requireView().findViewById(R.id.chip_code).performClick();
        assertEquals(Collections.emptyList(), shownContents(activity));
    }
}
