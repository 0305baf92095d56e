/*
 * Tests the text-selection menu entry. A PROCESS_TEXT intent starts ContextMenuActivity, which
 * must finish at once and store the selected text as one clip. It must also count the save as
 * coming from the menu in the usage telemetry and copy the text to the system clipboard. Settings
 * are reset before each test and the database is closed after it.
 */
package com.obdezo.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.obdezo.clipboard.database.ClippingItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContextMenuActivityTest {
    @Before
    public void useFreshSettings() throws Exception {
        AutoSaveServiceTest.useSettingsOf(RuntimeEnvironment.getApplication());
    }

    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    /** The clips in the database, newest first, read on the database executor as Room requires. */
    static List<ClippingItem> recentClips() throws Exception {
        // Reads at most 100 clips, which is enough to see that exactly one was saved.
        return App.getDatabaseManager().executor.submit(() -> App.getDatabaseManager().getRecentClips(100)).get();
    }

    /** The save source is counted in the usage telemetry as "save_<source>" (still pending or queued). */
    static boolean savedFrom(String source) {
        // Map.toString writes key=value pairs, so a quoted name followed by a colon can match only
        // text inside a stored value. Any count passes.
        return Analytics.prefs().getAll().toString().contains("\"save_" + source + "\":");
    }

    @Test
    public void processTextIsSavedAsAMenuClipAndCopied() throws Exception {
        Intent intent = new Intent(Intent.ACTION_PROCESS_TEXT)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_PROCESS_TEXT, "selected words");

        ContextMenuActivity activity = Robolectric.buildActivity(ContextMenuActivity.class, intent).setup().get();
        // Settles pending work before the activity's state, the database and the clipboard are
        // checked.
        MainActivityTest.settle();

        assertTrue(activity.isFinishing());
        List<ClippingItem> clips = recentClips();
        assertEquals(1, clips.size());
        assertEquals("selected words", clips.get(0).getContent());
        assertTrue(savedFrom("menu"));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("selected words", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
