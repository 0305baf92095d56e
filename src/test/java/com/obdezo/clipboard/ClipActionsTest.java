/*
 * Tests the clip actions reached from the main screen. The ClipScreens helpers seed the database,
 * start the main activity, open a row's options sheet, hand the editor's result back to main and
 * read stored clips on the database executor. The class runs with the ShadowHighTypeAssetManager
 * shadow, and shared state is reset after every test. The tests cover adding clips by hand and
 * from the two memo intents, viewing and editing a clip, and copying, sharing, pinning and moving
 * from the sheet. They also cover deletion that also clears a matching system clipboard,
 * multi-select merging, moving and deleting, and drag reordering.
 */
package com.obdezo.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obdezo.clipboard.database.ClippingItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHighTypeAssetManager.class)
public class ClipActionsTest {
    @After
    public void reset() throws Exception {
        ClipScreens.reset();
    }

    @Test
    public void addsAClipByHand() throws Exception {
        MainActivity main = ClipScreens.start();

        main.findViewById(R.id.fab_add).performClick();
        ClippingActivity screen = ClipScreens.clippingScreen(main).get();
        // The add button opens the editor as a new clip, with no content filled in.
        assertEquals(ClipMode.ADD, screen.mode);
        // Blank content is refused: the screen stays open and nothing is stored.
        ((EditText) screen.findViewById(R.id.edit_content)).setText("   ");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        // A blank save leaves the screen open. Nothing else needs undoing before the real text is
        // typed below.
        assertFalse(screen.isFinishing());
        ((EditText) screen.findViewById(R.id.edit_title)).setText("Note");
        ((EditText) screen.findViewById(R.id.edit_content)).setText("  typed by hand  ");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertTrue(screen.isFinishing());
        // The editor's result must be handed to main, since that is what refreshes the list
        // checked below.
        ClipScreens.returnResult(main, screen);

        ClippingsFragment list = ClipScreens.clipList(main);
        assertEquals(1, list.adapter.getItemCount());
        // Surrounding spaces are trimmed on save: "  typed by hand  " is stored as "typed by
        // hand".
        assertEquals("typed by hand", list.adapter.items.get(0).getContent());
        // The title is checked in the database because the list rows only expose the content here.
        assertEquals("Note", ClipScreens.liveClips().get(0).getTitle());
    }

    @Test
    public void addsClipsFromTheMemoIntents() throws Exception {
        // The memo text arrives in the "value" extra. Its surrounding spaces are trimmed before it
        // fills the editor.
        Intent memo = new Intent(MainActivity.ACTION_ADD_MEMO).putExtra("value", " from another app ");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, memo).setup();
        MainActivity main = controller.get();
        // The editor for the launch intent only exists once the delayed main-thread work has run.
        ClipScreens.settleDelayed();
        ClippingActivity screen = ClipScreens.clippingScreen(main).get();
        assertEquals(ClipMode.ADD, screen.mode);
        assertEquals("from another app", ((EditText) screen.findViewById(R.id.edit_content)).getText().toString());
        shadowOf(screen).clickMenuItem(R.id.action_save);
        ClipScreens.returnResult(main, screen);

        // newIntent sends the second memo action to the already running activity. This covers the
        // path for an activity that is already open as well as the launch path.
        controller.newIntent(new Intent(MainActivity.ACTION_ADD_MEMO_V2).putExtra("value", "second memo"));
        ClipScreens.settleDelayed();
        screen = ClipScreens.clippingScreen(main).get();
        shadowOf(screen).clickMenuItem(R.id.action_save);
        ClipScreens.returnResult(main, screen);

        List<ClippingItem> items = ClipScreens.clipList(main).adapter.items;
        assertEquals(2, items.size());
        // The list is newest first, so the second memo is at index 0 and the first at index 1.
        assertEquals("second memo", items.get(0).getContent());
        assertEquals("from another app", items.get(1).getContent());
    }

    @Test
    public void viewsAndEditsAClipFromItsSheet() throws Exception {
        ClipScreens.addClip("old text", 1000L);
        MainActivity main = ClipScreens.start();
        ClippingsFragment list = ClipScreens.clipList(main);

        ClipOptionsSheet sheet = ClipScreens.openSheet(main, list, 0);
        sheet.requireView().findViewById(R.id2.sheet_view_button).performClick();
        MainActivityTest.settle();
        ClippingActivity screen = ClipScreens.clippingScreen(main).get();
        assertEquals(ClipMode.VIEW, screen.mode);
        // VIEW mode shows the text in the read-only contentView. action_edit then switches the
        // same screen to EDIT and fills contentEdit.
        assertEquals("old text", screen.contentView.getText().toString());

        shadowOf(screen).clickMenuItem(R.id.action_edit);
        assertEquals(ClipMode.EDIT, screen.mode);
        assertEquals("old text", screen.contentEdit.getText().toString());
        screen.contentEdit.setText("new text");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        ClipScreens.returnResult(main, screen);

        List<ClippingItem> stored = ClipScreens.liveClips();
        assertEquals(1, stored.size());
        assertEquals("new text", stored.get(0).getContent());
        // The row in the still-open list shows the new text as well, because returnResult made
        // main reload.
        assertEquals("new text", list.adapter.items.get(0).getContent());

        // The sheet's edit button opens the clip straight in EDIT mode.
        ClipScreens.openSheet(main, list, 0).requireView().findViewById(R.id2.sheet_edit_button).performClick();
        MainActivityTest.settle();
        screen = ClipScreens.clippingScreen(main).get();
        assertEquals(ClipMode.EDIT, screen.mode);
        assertEquals("new text", screen.contentEdit.getText().toString());
    }

    @Test
    public void sheetCopiesAndSharesClips() throws Exception {
        ClipScreens.addClip("share me", 1000L);
        ClipScreens.addImageClip("pic.png", 2000L);
        MainActivity main = ClipScreens.start();
        ClippingsFragment list = ClipScreens.clipList(main);
        // The image clip at 2000 is newer than the text at 1000, so the image is row 0 and the
        // text row 1.
        assertTrue(list.adapter.items.get(0).isImage());

        ClipScreens.openSheet(main, list, 1).requireView().findViewById(R.id2.sheet_open_button).performClick();
        MainActivityTest.settle();
        // On a text clip the sheet's open button copies the content to the system clipboard.
        assertEquals("share me", ClipScreens.clipboardText());

        ClipScreens.openSheet(main, list, 1).requireView().findViewById(R.id2.sheet_share_button).performClick();
        MainActivityTest.settle();
        // The started intent wraps the real send intent in EXTRA_INTENT, so the assertions read
        // the inner one.
        Intent text = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("text/plain", text.getType());
        assertEquals("share me", text.getStringExtra(Intent.EXTRA_TEXT));

        ClipScreens.openSheet(main, list, 0).requireView().findViewById(R.id2.sheet_share_button).performClick();
        MainActivityTest.settle();
        Intent image = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", image.getType());
        // The image is shared as a content uri from the app's file provider rather than as a file
        // path, with a read grant set on the intent.
        assertEquals("content://com.obdezo.clipboard.fileprovider/images/pic.png",
                image.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue((image.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void imageActionsOfAFreeUserOpenTheUnlockScreen() throws Exception {
        ClipScreens.addImageClip("pic.png", 2000L);
        MainActivity main = ClipScreens.start();
        ClippingsFragment list = ClipScreens.clipList(main);

        ClipOptionsSheet sheet = ClipScreens.openSheet(main, list, 0);
        // Editing is not offered for an image clip, so its sheet hides the edit button.
        assertEquals(View.GONE, sheet.requireView().findViewById(R.id2.sheet_edit_button).getVisibility());
        sheet.requireView().findViewById(R.id2.sheet_open_button).performClick();
        MainActivityTest.settle();
        Intent unlock = shadowOf(main).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), unlock.getComponent().getClassName());
        assertEquals("image", unlock.getStringExtra("src"));
        // Opening the image starts UnlockActivity with src "image" and leaves the clipboard empty.
        assertNull(ClipScreens.clipboardText());
    }

    @Test
    public void sheetPinsAndUnpinsAClip() throws Exception {
        ClipScreens.addClip("older", 1000L);
        ClipScreens.addClip("newer", 2000L);
        MainActivity main = ClipScreens.start();
        ClippingsFragment list = ClipScreens.clipList(main);

        ClipScreens.openSheet(main, list, 1).requireView().findViewById(R.id2.sheet_pin_button).performClick();
        MainActivityTest.settle();
        // Pinning "older", which was row 1, moves it to the top above the newer unpinned clip.
        assertEquals("older", list.adapter.items.get(0).getContent());
        assertTrue(list.adapter.items.get(0).isPinned());
        // findByContent is given group -1, the ungrouped list the clip lives in.
        assertTrue(ClipScreens.onDb(() -> App.getDatabaseManager().clippingDao.findByContent("older", -1).isPinned()));
        assertEquals(View.VISIBLE,
                ClipScreens.row(list, 0).findViewById(R.id2.clip_card_pin).getVisibility());

        // The pin icon of a pinned row unpins it; the clip keeps its place as the newest one.
        ClipScreens.row(list, 0).findViewById(R.id2.clip_card_pin).performClick();
        MainActivityTest.settle();
        assertFalse(ClipScreens.onDb(() -> App.getDatabaseManager().clippingDao.findByContent("older", -1).isPinned()));
        assertFalse(list.adapter.items.get(0).isPinned());
        assertEquals(View.GONE,
                ClipScreens.row(list, 0).findViewById(R.id2.clip_card_pin).getVisibility());
    }

    @Test
    public void sheetMovesAClipToAGroup() throws Exception {
        long work = ClipScreens.addGroup("Work", 0);
        ClipScreens.addClip("to move", 1000L);
        MainActivity main = ClipScreens.start();
        ClippingsFragment list = ClipScreens.clipList(main);

        ClipScreens.openSheet(main, list, 0).requireView().findViewById(R.id2.sheet_move_button).performClick();
        MainActivityTest.settle();
        GroupPickerDialogFragment picker =
                (GroupPickerDialogFragment) main.getSupportFragmentManager().findFragmentByTag("Move Clipping");
        // The clip's own list is not offered: the ungrouped list, then the groups.
        assertEquals(2, picker.groups.size());
        assertEquals(work, (long) picker.groups.get(1).first);
        // Row 1 of the picker is the Work group asserted above.
        ClipScreens.clickRow(picker.requireView().findViewById(R.id2.group_picker_list), 1);
        MainActivityTest.settle();

        // The clip is not deleted by the move. It now carries Work's id as its group.
        assertEquals(work, ClipScreens.liveClips().get(0).getGroupid());
        // The clipboard list is now empty: its empty state replaces the rows.
        assertEquals(View.VISIBLE, list.emptyStateLayout.getVisibility());
        assertEquals(View.GONE, list.recyclerView.getVisibility());
    }

    @Test
    public void sheetDeletesAClipAfterConfirmation() throws Exception {
        ClipScreens.addClip("secret", 1000L);
        ClipScreens.addClip("kept", 2000L);
        ClipboardManager cm = ClipScreens.clipboard();
        // The system clipboard holds the same text as the clip about to be deleted.
        cm.setPrimaryClip(ClipData.newPlainText("", "secret"));
        MainActivity main = ClipScreens.start();
        ClippingsFragment list = ClipScreens.clipList(main);

        ClipScreens.openSheet(main, list, 1).requireView().findViewById(R.id.sheet_delete_button).performClick();
        MainActivityTest.settle();
        // Nothing is deleted until the confirmation dialog's positive button is pressed.
        ClipScreens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        List<ClippingItem> stored = ClipScreens.liveClips();
        assertEquals(1, stored.size());
        assertEquals("kept", stored.get(0).getContent());
        assertEquals(1, list.adapter.getItemCount());
        // Deleting a clip whose text matches the primary clip also clears the system clipboard.
        assertFalse(cm.hasPrimaryClip());
    }

    @Test
    public void multiSelectMergesTheSelectedClips() throws Exception {
        ClipScreens.addClip("first", 1000L);
        ClipScreens.addClip("second", 2000L);
        ClipScreens.addClip("other", 3000L);
        MainActivity main = ClipScreens.start();
        // The separator " + " and deleting the originals are set after start. The merge reads the
        // current preferences, as the result below shows.
        ClipScreens.prefs().edit().putString("pref_merge_separator", " + ")
                .putBoolean("pref_merge_delete_original", true).apply();
        ClippingsFragment list = ClipScreens.clipList(main);

        // The list runs newest first: "other" is row 0, "second" row 1 and "first" row 2. A
        // long-press on row 1 starts selection with "second".
        assertTrue(ClipScreens.row(list, 1).performLongClick());
        assertTrue(list.selectionMode);
        assertEquals(View.VISIBLE, list.selectionBar.getVisibility());
        ClipScreens.row(list, 2).performClick();
        // With two rows selected, the group icon is shown.
        assertEquals(View.VISIBLE, list.groupIcon.getVisibility());
        // A row's copy button toggles that row too while selecting, and copies nothing.
        View copy = ((ClipViewHolder) list.recyclerView.findViewHolderForAdapterPosition(0)).moreArea;
        copy.performClick();
        assertEquals(3, list.adapter.selectedItems.size());
        copy.performClick();
        assertEquals(2, list.adapter.selectedItems.size());
        // In this selection bar the group icon performs the merge.
        list.groupIcon.performClick();
        MainActivityTest.settle();

        List<ClippingItem> stored = ClipScreens.liveClips();
        assertEquals(2, stored.size());
        // The parts are joined in list order, so "second" comes before "first". The merged clip
        // gets the clippings_item5 string as its title.
        assertEquals("second + first", stored.get(0).getContent());
        assertEquals(main.getString(R.string.clippings_item5), stored.get(0).getTitle());
        // Because the originals are deleted, only the merged clip and "other" remain, and
        // selection mode ends.
        assertEquals("other", stored.get(1).getContent());
        assertFalse(list.selectionMode);
        assertEquals(2, list.adapter.getItemCount());
    }

    @Test
    public void multiSelectSelectsAllCancelsMovesAndDeletes() throws Exception {
        long work = ClipScreens.addGroup("Work", 0);
        ClipScreens.addClip("one", 1000L);
        ClipScreens.addClip("two", 2000L);
        ClipScreens.addClip("three", 3000L);
        ClipboardManager cm = ClipScreens.clipboard();
        cm.setPrimaryClip(ClipData.newPlainText("", "one"));
        MainActivity main = ClipScreens.start();
        ClippingsFragment list = ClipScreens.clipList(main);

        ClipScreens.row(list, 0).performLongClick();
        // In selection mode the copy icon selects all three rows.
        list.copyIcon.performClick();
        assertEquals(3, list.adapter.selectedItems.size());
        // The share icon cancels selection: the set is cleared and the bar hidden.
        list.shareIcon.performClick();
        assertFalse(list.selectionMode);
        assertTrue(list.adapter.selectedItems.isEmpty());
        assertEquals(View.GONE, list.selectionBar.getVisibility());

        // Move the newest two to a group.
        ClipScreens.row(list, 0).performLongClick();
        ClipScreens.row(list, 1).performClick();
        // The delete icon opens the move picker, tagged "Move Clipping", for the two selected
        // clips.
        list.deleteIcon.performClick();
        MainActivityTest.settle();
        GroupPickerDialogFragment picker =
                (GroupPickerDialogFragment) main.getSupportFragmentManager().findFragmentByTag("Move Clipping");
        ClipScreens.clickRow(picker.requireView().findViewById(R.id2.group_picker_list), 1);
        MainActivityTest.settle();
        assertEquals(work, ClipScreens.onDb(() -> App.getDatabaseManager().clippingDao.findByContent("three", work)).getGroupid());
        assertEquals(2, ClipScreens.onDb(() -> App.getDatabaseManager().clippingDao.getAllGroupPreview(work, 100)).size());
        // "three" is now in Work, whose preview holds two clips, so only "one" is left in the main
        // list.
        assertEquals(1, list.adapter.getItemCount());
        assertFalse(list.selectionMode);

        // Delete the last one, which the system clipboard also holds.
        ClipScreens.row(list, 0).performLongClick();
        // The more icon asks to delete the selection, here only "one", which the system clipboard
        // also holds.
        list.moreIcon.performClick();
        ClipScreens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The two clips moved to Work remain, since liveClips counts every group.
        assertEquals(2, ClipScreens.liveClips().size());
        assertFalse(cm.hasPrimaryClip());
        assertFalse(list.selectionMode);
    }

    @Test
    public void dragReordersTheClips() throws Exception {
        ClipScreens.addClip("a", 1000L);
        ClipScreens.addClip("b", 2000L);
        ClipScreens.addClip("c", 3000L);
        MainActivity main = ClipScreens.start();
        ClippingsFragment list = ClipScreens.clipList(main);
        assertEquals("c", list.adapter.items.get(0).getContent());

        // Drag the newest clip by its handle below the next one.
        ClipScreens.drag(list.recyclerView, 0, R.id2.clip_card_drag, false, 1.5f);

        // The order is read back from the database, not just the adapter. Timestamps alone would
        // give c, b, a, so b, c, a shows the dragged order was stored.
        List<ClippingItem> stored = ClipScreens.onDb(() -> App.getDatabaseManager().clippingDao.getAllClipboardPreview(100));
        assertEquals("b", stored.get(0).getContent());
        assertEquals("c", stored.get(1).getContent());
        assertEquals("a", stored.get(2).getContent());
        assertEquals("b", list.adapter.items.get(0).getContent());
    }
}
