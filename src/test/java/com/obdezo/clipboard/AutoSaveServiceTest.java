/*
 * Tests the accessibility service that saves the clipboard when a "Copy" button is clicked in
 * another app. setUp opens the settings singleton again on this test's application, turns the
 * auto-save preference on, then creates and connects a new service. Each copyInOtherApp call feeds
 * the service a synthetic click event, runs the main looper's delayed work and waits for the
 * capture to finish. Only after that do the tests read the stored clips. The tests assert that
 * repeating one copy stores a single clip marked as saved from "auto". They also assert that
 * nothing is stored for this app's own copy, for a clip flagged sensitive, or for a copy made
 * after the preference is switched off.
 */
package com.obdezo.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityEvent;

import com.obdezo.clipboard.database.ClippingItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.settings.AppState;
import app.settings.StringUtils;

@RunWith(RobolectricTestRunner.class)
public class AutoSaveServiceTest {
    private Context context;
    private ClipboardManager clipboard;
    private AutoSaveService service;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        useSettingsOf(context);
        // commit writes the preference synchronously, so it is already set when the service is
        // created on the next line.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_a11y_auto_save", true).commit();
        service = Robolectric.buildService(AutoSaveService.class).create().get();
        // buildService(...).create() runs only onCreate, so the connection callback is called by
        // hand as the system would after binding.
        service.onServiceConnected();
    }

    /**
     * The settings singleton outlives a test's application in Robolectric's shared class loader;
     * it is opened again on this test's preferences.
     */
    static void useSettingsOf(Context context) throws Exception {
        TestSupport.setStatic(AppState.class, "instance", null);
        AppState.init(context);
    }

    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    /** Another app's "Copy" button is clicked; the service's checks run and the save finishes. */
    void copyInOtherApp() throws Exception {
        // The event names a package other than this app and carries "Copy" as its text. These are
        // the only details the test sets on the click.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED);
        event.setPackageName("com.other.app");
        event.getText().add("Copy");
        service.onAccessibilityEvent(event);
        // Two seconds of main-looper time lets any work the service posted with a delay run before
        // finishCapture waits for the save.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        MainActivityCaptureTest.finishCapture();
    }

    @Test
    public void aCopyInAnotherAppIsSavedOnce() throws Exception {
        clipboard.setPrimaryClip(ClipData.newPlainText("", "copied in a browser"));
        copyInOtherApp();
        // The clipboard still holds the same text on the second click, so the single-clip
        // assertion below shows an identical copy is not stored twice.
        copyInOtherApp();

        List<ClippingItem> clips = ContextMenuActivityTest.recentClips();
        assertEquals(1, clips.size());
        assertEquals("copied in a browser", clips.get(0).getContent());
        assertTrue(ContextMenuActivityTest.savedFrom("auto"));
    }

    @Test
    public void ownSensitiveAndSwitchedOffCopiesAreNotSaved() throws Exception {
        // The text goes through the app's own copy helper, so this first click stands for a copy
        // that originated in this app.
        StringUtils.copyText(context, "copied by this app");
        copyInOtherApp();

        ClipData secret = ClipData.newPlainText("", "password123");
        PersistableBundle extras = new PersistableBundle();
        // EXTRA_IS_SENSITIVE is the platform flag for sensitive clipboard content. It is put into
        // the description's extras before the clip reaches the clipboard.
        extras.putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true);
        secret.getDescription().setExtras(extras);
        clipboard.setPrimaryClip(secret);
        copyInOtherApp();

        // The preference is switched off after the service has connected. The zero below therefore
        // also shows that the setting is checked when the copy happens.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_a11y_auto_save", false).commit();
        clipboard.setPrimaryClip(ClipData.newPlainText("", "copied while off"));
        copyInOtherApp();

        // All three copies above, each of a different kind, must leave the recent list empty.
        assertEquals(0, ContextMenuActivityTest.recentClips().size());
    }
}
