/*
 * Drives the auto-save intro screen under Robolectric. The screen is started through launch() on
 * the application, and the intent that call started is used to build the activity. Clicking the
 * enable button must switch the auto-save setting on, start the system accessibility settings and
 * finish the screen.
 */
package com.obdezo.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.settings.AppState;

@RunWith(RobolectricTestRunner.class)
public class AutoSaveIntroActivityTest {
    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    @Test
    public void enableTurnsAutoSaveOnAndOpensTheAccessibilitySettings() {
        AutoSaveIntroActivity.launch(RuntimeEnvironment.getApplication(), "first");
        Intent launched = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The activity is built from the intent captured above, so it sees exactly the extras that
        // launch() put there.
        AutoSaveIntroActivity intro = Robolectric.buildActivity(AutoSaveIntroActivity.class, launched).setup().get();

        intro.findViewById(R.id2.autosave_intro_enable).performClick();

        // The setting is read back from the AppState singleton, not from the view, so the click
        // must have stored it.
        assertTrue(AppState.getInstance().isA11yAutoSave());
        Intent settings = Shadows.shadowOf(intro).getNextStartedActivity();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());
        assertTrue(intro.isFinishing());
    }
}
