/*
 * Drives the group screens of MainActivity under Robolectric: listing, creating, renaming,
 * deleting, multi-select delete, drag reordering and name checks. Each test seeds groups and clips
 * through ClipScreens, starts the activity, opens the group list from the drawer and then acts
 * through real views, dialogs and the options sheet. Database writes and view refreshes run off
 * the test thread, so results are polled with ClipScreens.waitUntil instead of asserted at once.
 * Each outcome is checked in three places that must agree: the drawer's group menu, the stored
 * rows from the group DAO and the list adapter.
 */
package com.obdezo.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.obdezo.clipboard.database.GroupItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHighTypeAssetManager.class)
public class GroupsTest {
    @After
    public void reset() throws Exception {
        ClipScreens.reset();
    }

    /** The names of the drawer's group entries, in order. */
    private static List<String> drawerGroups(MainActivity main) {
        // Reads the live menu each time it is called, so callers poll it with waitUntil while the
        // drawer rebuilds after database work.
        Menu groups = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu()
                .findItem(R.id.nav_group_list).getSubMenu();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) names.add(groups.getItem(i).getTitle().toString());
        return names;
    }

    /**
     * Runs the DAO query through ClipScreens.onDb and keeps getAll's order, so tests can compare
     * stored order and names with the drawer's.
     */
    private static List<String> storedGroups() throws Exception {
        List<String> names = new ArrayList<>();
        for (GroupItem group : ClipScreens.onDb(() -> App.getDatabaseManager().groupDao.getAll())) {
            names.add(group.getName());
        }
        return names;
    }

    /** Opens the group list screen from the drawer once the drawer lists the groups. */
    private static GroupListFragment openGroupList(MainActivity main, int groups) throws Exception {
        // The drawer listing every group shows the groups have loaded before the manage entry is
        // tapped. The adapter fills in separately, so its count is awaited too.
        ClipScreens.waitUntil(() -> drawerGroups(main).size() == groups);
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.nav_group_manage, 0);
        MainActivityTest.settle();
        // The cast fails if the manage action did not put the group list on screen.
        GroupListFragment list = (GroupListFragment) ClipScreens.shown(main);
        ClipScreens.waitUntil(() -> list.adapter.getItemCount() == groups);
        return list;
    }

    private static View groupRow(GroupListFragment list, int position) {
        return ClipScreens.row(list.recyclerView, position);
    }

    private static AlertDialog shownDialog(MainActivity main, String tag) throws Exception {
        // Settling first lets the dialog fragment's transaction commit, so findFragmentByTag finds
        // it and requireDialog has a dialog to return.
        MainActivityTest.settle();
        EditGroupDialogFragment dialog =
                (EditGroupDialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        return (AlertDialog) dialog.requireDialog();
    }

    @Test
    public void listsTheGroupsAndOpensOneToListItsClips() throws Exception {
        // Positions 0 and 1 set the order, the clip at 1000 has no group, and the clip at 2000
        // belongs to Home only.
        ClipScreens.addGroup("Work", 0);
        long home = ClipScreens.addGroup("Home", 1);
        ClipScreens.addClip("on the clipboard", 1000L);
        ClipScreens.addClip("at home", 2000L, home);
        MainActivity main = ClipScreens.start();

        GroupListFragment list = openGroupList(main, 2);
        assertEquals(List.of("Work", "Home"), drawerGroups(main));
        assertEquals("Work", list.adapter.items.get(0).getName());
        assertEquals("Home", list.adapter.items.get(1).getName());

        // Row 1 is Home, so the clip list it opens is filtered to that group: one of the two
        // clips, with the group's name as the screen title.
        groupRow(list, 1).performClick();
        MainActivityTest.settle();
        ClippingsFragment clips = ClipScreens.clipList(main);
        assertEquals(home, clips.groupId);
        assertEquals("Home", main.getTitle().toString());
        assertEquals(1, clips.adapter.getItemCount());
        assertEquals("at home", clips.adapter.items.get(0).getContent());
    }

    @Test
    public void createsAGroupWithAGroupPass() throws Exception {
        MainActivity main = ClipScreens.start();
        GroupListFragment list = openGroupList(main, 0);

        // A free user without a group pass is sent to the unlock screen.
        ClipScreens.clearStartedActivities(main);
        main.findViewById(R.id.fab_add).performClick();
        ClipScreens.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent unlock = shadowOf(main).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), unlock.getComponent().getClassName());
        assertEquals("group_limit", unlock.getStringExtra("src"));
        // No Add Group dialog fragment exists, so without a pass the tap only leads to the unlock
        // screen.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Add Group"));

        // The pass the unlock screen grants opens the add dialog.
        ClipScreens.prefs().edit()
                .putLong("pref_group_free_pass_expiry", System.currentTimeMillis() + 3600_000L).apply();
        main.findViewById(R.id.fab_add).performClick();
        AlertDialog dialog = shownDialog(main, "Add Group");
        ((EditText) dialog.findViewById(R.id2.edit_group_name)).setText("  Recipes ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ClipScreens.waitUntil(() -> drawerGroups(main).size() == 1);
        assertEquals(List.of("Recipes"), storedGroups());
        assertEquals(List.of("Recipes"), drawerGroups(main));
        ClipScreens.waitUntil(() -> list.adapter.getItemCount() == 1);
    }

    @Test
    public void renamesAGroupFromItsSheet() throws Exception {
        ClipScreens.addGroup("Wrok", 0);
        MainActivity main = ClipScreens.start();
        GroupListFragment list = openGroupList(main, 1);

        // The row's more button opens the options sheet under the tag "group_menu", which holds
        // the rename and delete actions.
        groupRow(list, 0).findViewById(R.id.group_more).performClick();
        MainActivityTest.settle();
        ClipOptionsSheet sheet = (ClipOptionsSheet) main.getSupportFragmentManager().findFragmentByTag("group_menu");
        sheet.requireView().findViewById(R.id2.sheet_rename_button).performClick();
        AlertDialog dialog = shownDialog(main, "Rename Group");
        EditText name = dialog.findViewById(R.id2.edit_group_name);
        // The rename dialog starts filled with the current name.
        assertEquals("Wrok", name.getText().toString());
        name.setText("Work");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ClipScreens.waitUntil(() -> drawerGroups(main).equals(List.of("Work")));
        assertEquals(List.of("Work"), storedGroups());
        ClipScreens.waitUntil(() -> "Work".equals(list.adapter.items.get(0).getName()));
    }

    @Test
    public void deletesAGroupAfterConfirmation() throws Exception {
        long work = ClipScreens.addGroup("Work", 0);
        ClipScreens.addGroup("Home", 1);
        ClipScreens.addClip("work note", 2000L, work);
        MainActivity main = ClipScreens.start();
        GroupListFragment list = openGroupList(main, 2);

        groupRow(list, 0).findViewById(R.id.group_more).performClick();
        MainActivityTest.settle();
        ClipOptionsSheet sheet = (ClipOptionsSheet) main.getSupportFragmentManager().findFragmentByTag("group_menu");
        sheet.requireView().findViewById(R.id.sheet_delete_button).performClick();
        MainActivityTest.settle();
        // Confirms the delete question the sheet's delete action raised.
        ClipScreens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        ClipScreens.waitUntil(() -> drawerGroups(main).equals(List.of("Home")));
        assertEquals(List.of("Home"), storedGroups());
        ClipScreens.waitUntil(() -> list.adapter.getItemCount() == 1);
        // The group's clip goes back to the clipboard.
        assertEquals(-1L, ClipScreens.liveClips().get(0).getGroupid());
    }

    @Test
    public void deletesTheSelectedGroups() throws Exception {
        ClipScreens.addGroup("Work", 0);
        ClipScreens.addGroup("Home", 1);
        ClipScreens.addGroup("Trips", 2);
        MainActivity main = ClipScreens.start();
        GroupListFragment list = openGroupList(main, 3);

        // Each of the bar's icons takes a tap at its centre, clear of the main screen's add button:
        // close, select all and delete.
        assertTrue(groupRow(list, 0).performLongClick());
        ClipScreens.tapCentre(main, list.closeButton);
        assertEquals(View.GONE, list.bottomBar.getVisibility());
        assertTrue(groupRow(list, 0).performLongClick());
        assertEquals(View.VISIBLE, list.bottomBar.getVisibility());
        // Trace of the selection: the long press selects row 0, tapping row 2 adds it (2), select
        // all takes all three (3), and tapping row 1 deselects Home (2). The delete then removes
        // Work and Trips.
        groupRow(list, 2).performClick();
        assertEquals(2, list.adapter.selected.size());
        ClipScreens.tapCentre(main, list.selectAllButton);
        assertEquals(3, list.adapter.selected.size());
        groupRow(list, 1).performClick();
        assertEquals(2, list.adapter.selected.size());
        ClipScreens.tapCentre(main, list.deleteButton);
        ClipScreens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        ClipScreens.waitUntil(() -> drawerGroups(main).equals(List.of("Home")));
        assertEquals(List.of("Home"), storedGroups());
        ClipScreens.waitUntil(() -> list.adapter.getItemCount() == 1);
        // After the delete the bar is hidden and selection mode is off, not only emptied.
        assertEquals(View.GONE, list.bottomBar.getVisibility());
        assertFalse(list.adapter.selectionMode);
    }

    @Test
    public void dragReordersTheGroups() throws Exception {
        ClipScreens.addGroup("Work", 0);
        ClipScreens.addGroup("Home", 1);
        ClipScreens.addGroup("Trips", 2);
        MainActivity main = ClipScreens.start();
        GroupListFragment list = openGroupList(main, 3);

        // The expected orders show the drag moves the first row below the second, so Work and Home
        // swap places.
        ClipScreens.drag(list.recyclerView, 0, 0, true, 1.5f);

        ClipScreens.waitUntil(() -> drawerGroups(main).equals(List.of("Home", "Work", "Trips")));
        // The new order is written to the stored positions, not only applied to the views.
        assertEquals(List.of("Home", "Work", "Trips"), storedGroups());
    }

    @Test
    public void refusesBlankAndTakenGroupNames() throws Exception {
        ClipScreens.addGroup("Work", 0);
        ClipScreens.addGroup("Home", 1);
        MainActivity main = ClipScreens.start();
        // The active pass makes the add button open the dialog instead of the unlock screen.
        ClipScreens.prefs().edit()
                .putLong("pref_group_free_pass_expiry", System.currentTimeMillis() + 3600_000L).apply();
        GroupListFragment list = openGroupList(main, 2);

        main.findViewById(R.id.fab_add).performClick();
        AlertDialog dialog = shownDialog(main, "Add Group");
        ((EditText) dialog.findViewById(R.id2.edit_group_name)).setText("   ");
        // A name of only spaces trims to empty and is refused. The test settles and taps add again
        // to reopen the dialog for the next name.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivityTest.settle();
        main.findViewById(R.id.fab_add).performClick();
        dialog = shownDialog(main, "Add Group");
        ((EditText) dialog.findViewById(R.id2.edit_group_name)).setText("Work");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An exact match with an existing name brings up the group-exists toast and stores
        // nothing.
        ClipScreens.waitUntil(() -> main.getString(R.string.toast_group_exists).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("Work", "Home"), storedGroups());

        // Renaming to a taken name, in any letter case, keeps the old name.
        ShadowToast.reset();
        groupRow(list, 1).findViewById(R.id.group_more).performClick();
        MainActivityTest.settle();
        ((ClipOptionsSheet) main.getSupportFragmentManager().findFragmentByTag("group_menu"))
                .requireView().findViewById(R.id2.sheet_rename_button).performClick();
        dialog = shownDialog(main, "Rename Group");
        ((EditText) dialog.findViewById(R.id2.edit_group_name)).setText("WORK");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ClipScreens.waitUntil(() -> main.getString(R.string.toast_group_exists).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("Work", "Home"), storedGroups());
        assertEquals(List.of("Work", "Home"), drawerGroups(main));
    }
}
