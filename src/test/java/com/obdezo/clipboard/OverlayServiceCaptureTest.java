/*
 * Checks that OverlayService, started with the overlay preference on and the draw-over permission
 * granted, listens to the clipboard. A clip copied while it runs is saved once to the database,
 * and its source is recorded as listen. Helpers from other test classes set up the settings, wait
 * for the capture and read back the recent clips. tearDown stops the service before closing the
 * database, so a running service cannot write after the database closes.
 */
package com.obdezo.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.obdezo.clipboard.database.ClippingItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverlayServiceCaptureTest {
    @After
    public void tearDown() throws Exception {
        OverlayService.stop(RuntimeEnvironment.getApplication());
        TestSupport.closeDatabase();
    }

    @Test
    public void aClipChangeWhileTheOverlayRunsIsSavedAsListened() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AutoSaveServiceTest.useSettingsOf(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_overlay_enabled", true).commit();
        ShadowSettings.setCanDrawOverlays(true);
        // startCommand(0, 1) passes no flags and start id 1. The main looper is idled afterwards,
        // so work the service posts on create and start has run before the copy below.
        Robolectric.buildService(OverlayService.class, new Intent(context, OverlayService.class))
                .create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "copied while the panel shows"));
        MainActivityCaptureTest.finishCapture();

        // Exactly one clip is expected, so the copy must be saved once and not again by a second
        // path.
        List<ClippingItem> clips = ContextMenuActivityTest.recentClips();
        assertEquals(1, clips.size());
        assertEquals("copied while the panel shows", clips.get(0).getContent());
        assertTrue(ContextMenuActivityTest.savedFrom("listen"));
    }
}
