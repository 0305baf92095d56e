package com.obdezo.clipboard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.clipboard.UpdateController;
import app.clipboard.UpdateListener;

@RunWith(RobolectricTestRunner.class)
public class UpdateControllerTest {
    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    @Test
    public void theResumeCheckRunsAndANoUpdateAnswerOffersNothing() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("onboarding_pref", 0).edit().putBoolean("done", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        MainActivityTest.settle();
        long before = System.currentTimeMillis();
        // The check runs 1 s after the resume. Without a Play Store the library's task fails and
        // the app's success listener is not called.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(main.getSharedPreferences("in_app_update", 0).getLong("checked_at", 0) >= before);

        // The answer a store gives when there is no update, from the library's own fake.
        AppUpdateInfo none = new FakeAppUpdateManager(main).getAppUpdateInfo().getResult();
        UpdateController controller = new UpdateController(main, null);
        new UpdateListener(controller, 0).onSuccess(none);
        new UpdateListener(controller, 1).onSuccess(none);
        assertFalse(controller.installReady);
    }
}
