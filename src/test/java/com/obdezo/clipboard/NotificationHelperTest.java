/*
 * Checks under Robolectric that NotificationHelper posts notification 1002 on channel
 * clipboard_channel. Its actions list the latest clips newest first, and firing one puts that
 * clip's text on the clipboard. Turning the pref_show_notification setting off and calling
 * updateVisibility removes the notification. Each test starts on fresh settings and waits on the
 * helper's executor after updateVisibility, since the notification is built there.
 */
package com.obdezo.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    @Before
    public void useFreshSettings() throws Exception {
        AutoSaveServiceTest.useSettingsOf(RuntimeEnvironment.getApplication());
    }

    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    @Test
    public void theNotificationOffersTheLatestClipsAndItsActionCopiesOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MainActivityTest.addClip("older clip", 1000L);
        MainActivityTest.addClip("newer clip", 2000L);

        NotificationHelper.updateVisibility(context);
        // The empty task waits for the notification build queued ahead of it on the helper's
        // executor.
        NotificationHelper.executor.submit(() -> { }).get();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1002);
        assertEquals("clipboard_channel", notification.getChannelId());
        assertEquals(2, notification.actions.length);
        assertEquals("newer clip", notification.actions[0].title.toString());
        assertEquals("older clip", notification.actions[1].title.toString());

        // Fires the action's PendingIntent for the older clip, and settling runs the database read
        // and the clipboard write it starts.
        notification.actions[1].actionIntent.send();
        MainActivityTest.settle();

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("older clip", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void turningTheSettingOffRemovesTheNotification() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotificationHelper.updateVisibility(context);
        NotificationHelper.executor.submit(() -> { }).get();

        // commit writes synchronously, so updateVisibility reads the changed setting at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_show_notification", false).commit();
        NotificationHelper.updateVisibility(context);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // No wait on the helper's executor comes before this check, so the removal must already be
        // done when updateVisibility returns.
        assertNull(shadowOf(manager).getNotification(1002));
    }
}
