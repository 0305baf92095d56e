/*
 * Checks that running a ClipboardClearer empties the system clipboard after a plain-text clip was
 * put on it.
 */
package com.obdezo.clipboard;

import static org.junit.Assert.assertFalse;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClipboardClearerTest {
    @Test
    public void clearsTheSystemClipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "secret"));

        // run() is called directly on the test thread, so no scheduling or delay takes part.
        new ClipboardClearer(clipboard, 0).run();

        assertFalse(clipboard.hasPrimaryClip());
    }
}
