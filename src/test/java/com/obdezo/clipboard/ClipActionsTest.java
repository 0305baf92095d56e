package com.obdezo.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.obdezo.clipboard.database.ClippingItem;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClipActionsTest {
    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    @Test
    public void addsAClipByHand() throws Exception {
        MainActivity main = ClipScreens.start();

        main.findViewById(R.id.fab_add).performClick();
        ClippingActivity screen = ClipScreens.clippingScreen(main).get();
        assertEquals(ClipMode.ADD, screen.mode);
        // Blank content is refused: the screen stays open and nothing is stored.
        ((EditText) screen.findViewById(R.id.edit_content)).setText("   ");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertFalse(screen.isFinishing());
        ((EditText) screen.findViewById(R.id.edit_title)).setText("Note");
        ((EditText) screen.findViewById(R.id.edit_content)).setText("  typed by hand  ");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertTrue(screen.isFinishing());
        ClipScreens.returnResult(main, screen);

        ClippingsFragment list = ClipScreens.clipList(main);
        assertEquals(1, list.adapter.getItemCount());
        assertEquals("typed by hand", list.adapter.items.get(0).getContent());
        assertEquals("Note", ClipScreens.liveClips().get(0).getTitle());
    }

    @Test
    public void addsClipsFromTheMemoIntents() throws Exception {
        Intent memo = new Intent(MainActivity.ACTION_ADD_MEMO).putExtra("value", " from another app ");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, memo).setup();
        MainActivity main = controller.get();
        ClipScreens.settleDelayed();
        ClippingActivity screen = ClipScreens.clippingScreen(main).get();
        assertEquals(ClipMode.ADD, screen.mode);
        assertEquals("from another app", ((EditText) screen.findViewById(R.id.edit_content)).getText().toString());
        shadowOf(screen).clickMenuItem(R.id.action_save);
        ClipScreens.returnResult(main, screen);

        controller.newIntent(new Intent(MainActivity.ACTION_ADD_MEMO_V2).putExtra("value", "second memo"));
        ClipScreens.settleDelayed();
        screen = ClipScreens.clippingScreen(main).get();
        shadowOf(screen).clickMenuItem(R.id.action_save);
        ClipScreens.returnResult(main, screen);

        List<ClippingItem> items = ClipScreens.clipList(main).adapter.items;
        assertEquals(2, items.size());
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
        assertEquals("new text", list.adapter.items.get(0).getContent());
    }
}
