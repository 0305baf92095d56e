package com.obdezo.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.switchmaterial.SwitchMaterial;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    private ServiceController<OverlayService> serviceController;

    @After
    public void tearDown() throws Exception {
        if (serviceController != null) serviceController.destroy();
        TestSupport.closeDatabase();
    }

    static SharedPreferences prefs() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** What ProManager.grantProAccess writes after a real purchase. */
    static void makePaid() {
        prefs().edit().putBoolean("pref_pro_active", true).putLong("pref_pro_expiry", 0L).commit();
    }

    /** Lets the panel's executor and the database executor finish, then runs the main looper. */
    static void settlePanel() throws Exception {
        for (int i = 0; i < 3; i++) {
            OverlayPanel.EXECUTOR.submit(() -> { }).get();
            MainActivityTest.settle();
        }
    }

    /** Turns the toolbar switch on in MainActivity; returns the activity. */
    static MainActivity toggleOverlayOn() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.settle();
        SwitchMaterial overlaySwitch = activity.findViewById(R.id.switch_overlay_toolbar);
        assertNotNull(overlaySwitch);
        overlaySwitch.setChecked(true);
        return activity;
    }

    OverlayPanel startService(MainActivity activity) throws Exception {
        Intent started = Shadows.shadowOf(activity).getNextStartedService();
        assertNotNull(started);
        assertEquals(OverlayService.class.getName(), started.getComponent().getClassName());
        serviceController = Robolectric.buildService(OverlayService.class, started).create().startCommand(0, 1);
        settlePanel();
        return OverlayService.getOverlayView(serviceController.get());
    }

    @Test
    public void toolbarSwitchStartsTheServiceWhichShowsThePanelWithTheRecentClips() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        makePaid();
        MainActivityTest.addClip("first clip", 1000L);
        MainActivityTest.addClip("second clip", 2000L);

        OverlayPanel panel = startService(toggleOverlayOn());

        assertTrue(panel.isAttached());
        assertEquals(2, panel.clipAdapter.getItemCount());
        assertEquals("second clip", panel.clipAdapter.items.get(0).getContent());
        List<WorkInfo> watchdog = WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosForUniqueWork("clipboard_plus_overlay_watchdog").get();
        assertEquals(1, watchdog.size());
    }
}
