/*
 * Starts MainActivity under Robolectric on a database seeded with two clips and checks that its
 * first fragment is the clip list, with both clips and the newer one first. It also holds settle
 * and addClip, which the other test classes call to wait for database work and to seed clips.
 */
package com.obdezo.clipboard;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    /** Lets the database executor finish its queue, then runs what it posted to the main thread. */
    static void settle() throws Exception {
        // Three rounds because main-thread work run by one round can queue more database work,
        // which posts back to the main thread again.
        for (int i = 0; i < 3; i++) {
            App.getDatabaseManager().executor.submit(() -> { }).get();
            ShadowLooper.idleMainLooper();
        }
    }

    static void addClip(String content, long time) throws Exception {
        ClipScreens.addClip(content, time);
    }

    @Test
    public void startsWithTheClipListOfTheDatabase() throws Exception {
        addClip("first clip", 1000L);
        addClip("second clip", 2000L);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ClippingsFragment list = (ClippingsFragment) fragment;
        assertEquals(2, list.adapter.getItemCount());
        // The clip saved at 2000 comes before the one at 1000, so the list is newest first.
        assertEquals("second clip", list.adapter.items.get(0).getContent());
    }
}
