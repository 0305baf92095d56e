/*
 * Checks that schedulePeriodic enqueues exactly one unique periodic work named
 * clipboard_plus_sync, tagged with the SyncWorker class name and repeating every 60 minutes.
 * tearDown cancels the sync and closes the database so that no work or data is left for later
 * tests.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.obdezo.clipboard.TestSupport;
import com.obdezo.clipboard.sync.SyncScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SyncSchedulingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        SyncScheduling.cancelSync(context);
        TestSupport.closeDatabase();
    }

    @Test
    public void periodicSyncIsUniqueWorkOfTheSyncWorker() throws Exception {
        // KEEP would leave an existing work with this name in place; none exists here, so this
        // call enqueues a new one.
        SyncScheduling.schedulePeriodic(context, ExistingPeriodicWorkPolicy.KEEP);

        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("clipboard_plus_sync").get();
        // A single entry under the unique name shows that only one sync work is scheduled.
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        assertTrue(work.get(0).getTags().contains(SyncScheduler.SyncWorker.class.getName()));
        // The default interval of the settings.
        assertEquals(TimeUnit.MINUTES.toMillis(60), work.get(0).getPeriodicityInfo().getRepeatIntervalMillis());
    }
}
