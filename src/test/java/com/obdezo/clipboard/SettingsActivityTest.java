/*
 * Opens the settings screen the way a user does, from the main screen's menu, and checks that
 * tapping two rows flips the setting behind each. Every toggle is compared with the value read
 * just before its click, so the test holds whatever the stored starting values are.
 */
package com.obdezo.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import app.settings.AppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    @Test
    public void opensFromTheMenuAndItsSwitchesChangeTheirSettings() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.settle();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // Robolectric only records the started Intent; the settings activity is built from it
        // below.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        SharedPreferences prefs = (SharedPreferences) AppState.getInstance().store;
        boolean textAutoSave = AppState.getInstance().isTextAutoSave();
        settings.findViewById(R.id.row_text_autosave).performClick();
        assertEquals(!textAutoSave, AppState.getInstance().isTextAutoSave());
        assertEquals(!textAutoSave, settings.textAutoSaveSwitch.isChecked());

        // Both reads use true as the default, so an unset key compares the same way before and
        // after the click.
        boolean notification = prefs.getBoolean("pref_show_notification", true);
        settings.findViewById(R.id.row_notification).performClick();
        assertEquals(!notification, prefs.getBoolean("pref_show_notification", true));
        // Toggling must leave the screen open.
        assertFalse(settings.isFinishing());
    }
}
