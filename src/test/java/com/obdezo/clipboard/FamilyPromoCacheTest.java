/*
 * Checks under Robolectric that the settings screen shows the family promo served by a local stub
 * server. The server starts once for the class, and its URL goes into a system property before the
 * application starts, so the start-up refresh fetches from it. The property's earlier value is
 * kept and put back when the class ends. The test waits on the promo refresh executor, then on the
 * settings screen's IO executor, then drains the main looper, so the views are read only after
 * both background steps have posted their results.
 */
package com.obdezo.clipboard;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import loopback.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class FamilyPromoCacheTest {
    private static PromoServer server;
    private static String setting;

    /**
     * Before the application starts, so its start-up refresh reads from the server. The refresh
     * executor is process-wide: a refresh left by an earlier test finishes first.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        FamilyPromoCache.networkExecutor.submit(() -> { }).get();
        server = new PromoServer(new File("stubs/loopback/promo"));
        // System.setProperty returns the value it replaced, or null if there was none, and
        // stopServer uses that to restore or clear the property.
        setting = System.setProperty("obdezo.promo.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        if (setting == null) System.clearProperty("obdezo.promo.url");
        else System.setProperty("obdezo.promo.url", setting);
        server.stop();
    }

    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    @Test
    public void aFreeUserSeesThePromoInSettings() throws Exception {
        // The application's start-up refresh fetches the catalog and its icon.
        FamilyPromoCache.networkExecutor.submit(() -> { }).get();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The empty task acts as a barrier for the promo load already queued on the screen's IO
        // executor, and idling the main looper then runs what that load posted back to the views.
        settings.ioExecutor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();

        ViewGroup container = settings.findViewById(R.id.promo_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("Notes", ((TextView) container.findViewById(R.id2.promo_title)).getText().toString());
    }
}
