/*
 * Tests the navigation drawer of MainActivity. It stores one group and one clip in each of three
 * lists, then picks drawer entries through performIdentifierAction. After each pick it checks
 * which fragment, group id, title and clips the screen shows. The group submenu fills in
 * asynchronously, so groupMenu polls it before a group entry is picked. A second MainActivity then
 * shows that the last choice is restored at launch.
 */
package com.obdezo.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;
import com.obdezo.clipboard.database.DatabaseManager;
import com.obdezo.clipboard.database.GroupItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DrawerNavigationTest {
    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    /** The drawer reads the groups on a thread of its own; waits (at most 5 s) until the submenu holds them. */
    static Menu groupMenu(MainActivity activity, int count) throws Exception {
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        Menu groups = nav.getMenu().findItem(R.id.nav_group_list).getSubMenu();
        // Up to 100 rounds of a 50 ms sleep plus a main-looper idle, about 5 s. The menu comes
        // back even if fewer than count items arrived, so the caller's asserts report the failure.
        for (int i = 0; i < 100 && groups.size() < count; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return groups;
    }

    static void select(MainActivity activity, Menu menu, int id) throws Exception {
        // Runs the item's action, then settles so the newly chosen list has loaded before the
        // caller checks it.
        menu.performIdentifierAction(id, 0);
        MainActivityTest.settle();
    }

    @Test
    public void theDrawerSwitchesBetweenClipboardSnippetsAGroupAndTheGroupList() throws Exception {
        DatabaseManager db = App.getDatabaseManager();
        // The group is inserted alone, so getAll().get(0) on the next line gives the Work group's
        // id.
        db.executor.submit(() -> db.groupDao.insert(new GroupItem("Work"))).get();
        long work = db.executor.submit(() -> db.groupDao.getAll().get(0).getId()).get();
        // Group id -1 lands on the clipboard list, 0 on the list nav_trash opens, and work in the
        // Work group, one clip each.
        ClipScreens.addClip("from the clipboard", 1000L, false, -1);
        ClipScreens.addClip("a snippet", 1000L, false, 0);
        ClipScreens.addClip("for work", 1000L, false, work);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.settle();
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        Menu groups = groupMenu(activity, 1);
        MenuItem workItem = groups.getItem(0);
        assertEquals("Work", workItem.getTitle().toString());

        select(activity, drawer, R.id.nav_trash);
        // nav_trash shows group 0, whose only clip is the one added with group id 0.
        assertEquals(0, ClipListTest.shownList(activity).groupId);
        assertEquals(Collections.singletonList("a snippet"), ClipListTest.shownContents(activity));
        assertEquals(activity.getString(R.string.nav_trash), activity.getTitle().toString());

        select(activity, groups, workItem.getItemId());
        assertEquals(Collections.singletonList("for work"), ClipListTest.shownContents(activity));
        assertEquals("Work", activity.getTitle().toString());

        select(activity, drawer, R.id.nav_group_manage);
        // The group-management entry replaces the clip list with GroupListFragment in the same
        // container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof GroupListFragment);

        select(activity, drawer, R.id.nav_clipboard_list);
        assertEquals(Arrays.asList("from the clipboard"), ClipListTest.shownContents(activity));

        // The app opens on the list chosen last: a group waits for the drawer's groups.
        select(activity, groups, workItem.getItemId());
        // A second activity starts in the same process. groupMenu runs before settle, so the Work
        // entry exists when the screen opens on the last choice.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        groupMenu(again, 1);
        MainActivityTest.settle();
        assertEquals(Collections.singletonList("for work"), ClipListTest.shownContents(again));
    }
}
