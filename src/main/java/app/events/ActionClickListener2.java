/*
 * Runs the action for a dialog button click, picked by the kind fixed at construction together
 * with two untyped values whose real types depend on that kind. Heavier work leaves the click
 * thread: settings and clipboard tasks go to executors and group work to a new thread, while
 * preference saves, analytics, entitlement requests and passing an edited group name to a callback
 * happen inline.
 */
package app.events;

import app.sync.SyncScheduling;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.EditText;

import com.obdezo.clipboard.App;
import com.obdezo.clipboard.ActionRunnable;
import com.obdezo.clipboard.ClipboardTask;
import com.obdezo.clipboard.SettingsTask;
import com.obdezo.clipboard.SettingsActivity;
import com.obdezo.clipboard.GroupListFragment;
import com.obdezo.clipboard.Analytics;
import com.obdezo.clipboard.ClippingsFragment;
import com.obdezo.clipboard.GroupCallback;
import com.obdezo.clipboard.EditGroupDialogFragment;
import com.google.android.material.textfield.TextInputEditText;

import app.drive.DriveAuthManager;
import app.drive.DriveAuth;
import app.settings.StringUtils;
import app.settings.AppState;
import selection.SelectedEntry;
import androidx.appcompat.app.AppCompatActivity;
import androidx.work.ExistingPeriodicWorkPolicy;

import java.util.ArrayList;

import np.NPFog;

/**
 * Handles several dialog button actions, chosen by {@code kind}.
 */
public final class ActionClickListener2 implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; any value outside 0 to 8, negatives included, takes the
     * default settings-task branch.
     */
    public final int kind;
    /**
     * Both values are cast per kind only at click time, so a host or argument of the wrong type
     * fails with ClassCastException then, not at construction.
     */
    public final Object first;
    public final Object second;

    public ActionClickListener2(final Object first, final int kind, final Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        final Object second = this.second;
        final Object first = this.first;
        switch (this.kind) {
            default: {
                final SettingsActivity settingsActivity = (SettingsActivity)first;
                final Resources resources = settingsActivity.getResources();
                // Progress is shown first, then the task for the selected entry runs on the
                // activity's I/O executor rather than on the click thread.
                settingsActivity.showProgress(resources.getString(NPFog.d(2113510554)));
                settingsActivity.ioExecutor.execute(new SettingsTask(settingsActivity, (SelectedEntry)second, 1));
                break;
            }
            case 0: {
                Analytics.log("entitle_prompt", "a", "on");
                final AppCompatActivity hostActivity2 = (AppCompatActivity)first;
                EntitlementClient.requestEnable(hostActivity2, (DriveAuthManager)second, new ActionHolder(1, hostActivity2));
                break;
            }
            case 1:
            case 2:
            case 3: {
                // Kinds 1 to 3 were ads SDK dialog buttons (R8 merged them here): a captcha
                // answer, a denied operation and a cancelled download. The SDK is not served and
                // nothing in the app creates these kinds; its stand-in (stubs/) never fills and
                // shows no such dialog, so they do nothing.
                break;
            }
            case 4: {
                final ClippingsFragment clippingsFragment = (ClippingsFragment)first;
                // Calling getClass throws NullPointerException here if the fragment is null,
                // before any database work is queued.
                clippingsFragment.getClass();
                App.getDatabaseManager().execute(new ClipboardTask(clippingsFragment, (ArrayList)second, 1));
                break;
            }
            case 5: {
                final EditGroupDialogFragment editGroupDialogFragment = (EditGroupDialogFragment)first;
                editGroupDialogFragment.getClass();
                // Trimming first means a name made only of spaces is treated like an empty one and
                // never reaches the callback.
                final String trim = String.valueOf(((EditText)second).getText()).trim();
                if (!StringUtils.isEmpty(trim)) {
                    final GroupCallback callback = editGroupDialogFragment.callback;
                    if (callback != null) {
                        callback.onGroupResult(editGroupDialogFragment.item, trim);
                    }
                }
                break;
            }
            case 6: {
                final GroupListFragment groupListFragment = (GroupListFragment)first;
                groupListFragment.getClass();
                // Each click starts a new, unpooled thread for the group task.
                new Thread(new ActionRunnable(groupListFragment, 1, (ArrayList)second)).start();
                break;
            }
            case 7: {
                final SettingsActivity settingsActivity2 = (SettingsActivity)first;
                settingsActivity2.getClass();
                final TextInputEditText editText = (TextInputEditText)second;
                String str;
                // Null text is stored as an empty separator rather than failing.
                if (editText.getText() == null) {
                    str = "";
                }
                else {
                    str = editText.getText().toString();
                }
                ((SharedPreferences)AppState.getInstance().store).edit().putString("pref_merge_separator", str.replace("\\n", "\n").replace("\\t", "\t")).apply();
                // The label refresh comes after the save so it shows the separator just stored, in
                // which a typed backslash-n has become a newline and backslash-t a tab.
                settingsActivity2.updateMergeSeparatorLabel();
                break;
            }
            case 8: {
                final SettingsActivity settingsActivity3 = (SettingsActivity)first;
                final AppState settingsManager = AppState.getInstance();
                // The dialog's choice index picks the interval: with {0, 15, 60}, choosing the
                // second row stores 15, and an index past the array throws.
                final int[] intervals = (int[])second;
                ((SharedPreferences)settingsManager.store).edit().putInt("pref_sync_interval_min", intervals[which]).apply();
                // The new interval is always saved, but scheduling is only touched when access is
                // held and Drive consent was given.
                if (AppState.getInstance().hasAccess() && DriveAuth.getPrefs(settingsActivity3).getBoolean("consented", false)) {
                    // Zero or negative cancels sync; a positive interval replaces any existing
                    // periodic job, so the new period takes effect at once.
                    if (intervals[which] <= 0) {
                        SyncScheduling.cancelSync(settingsActivity3);
                    }
                    else {
                        SyncScheduling.schedulePeriodic(settingsActivity3, ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE);
                    }
                }
                settingsActivity3.refreshSyncTimes();
                // Only this branch dismisses the dialog explicitly.
                dialogInterface.dismiss();
                break;
            }
        }
    }
}
