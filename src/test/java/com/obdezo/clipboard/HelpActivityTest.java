/*
 * Opens HelpActivity under Robolectric and checks that it fills the rating options and that the
 * why section starts hidden and becomes visible when its header is tapped.
 */
package com.obdezo.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    @Test
    public void opensWithTheRatingOptionsAndAWhySectionThatUnfolds() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // Idling the main looper runs work the activity posted during setup before the views are
        // read.
        ShadowLooper.idleMainLooper();

        assertTrue(((ViewGroup) help.findViewById(R.id2.rating_options)).getChildCount() > 0);
        assertEquals(View.GONE, help.findViewById(R.id2.help_why_section).getVisibility());
        help.findViewById(R.id2.help_why_header).performClick();
        assertEquals(View.VISIBLE, help.findViewById(R.id2.help_why_section).getVisibility());
    }
}
