package app.clipboard;

import app.drive.TaskDispatcher;
import app.settings.AppState;
import app.sync.DriveSync;
import app.sync.SyncOptions;
import app.sync.SyncScheduling;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.webkit.BlockingStartUpLocation;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewStartUpResult;

import com.obdezo.clipboard.ActionRunnable;
import com.obdezo.clipboard.BackupProgressListener;
import com.obdezo.clipboard.ClipListAdapter;
import com.obdezo.clipboard.DismissClickListener;
import com.obdezo.clipboard.ManageProActivity;
import com.obdezo.clipboard.ProManager;
import com.obdezo.clipboard.HelpBannerAdListener;
import com.obdezo.clipboard.Analytics;
import com.obdezo.clipboard.UnlockActivity;
import com.obdezo.clipboard.UnlockDismissListener;
import com.obdezo.clipboard.WidgetCopyActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;

import kotlinx.coroutines.Job;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;

import np.NPFog;

/**
 * Runs one of several unrelated jobs picked by taskType. The target must be the type that case
 * casts to, or a ClassCastException follows. Any value not listed, negative ones too, falls to the
 * default font job.
 */
public final class TaskRunnable implements Runnable {
  public final int taskType;
  public final Object target;

  public TaskRunnable(int taskType, Object target) {
    this.taskType = taskType;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (taskType) {
      case 0:
        {
          UpdateController controller = (UpdateController) target;
          ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
          ActivityManager.getMyMemoryState(info);
          // A lower importance value means more important, so anything at or above foreground
          // importance counts as foreground.
          boolean isForeground = info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
          // A downloaded update is only completed while the app is not in the foreground.
          if (controller.installReady && !isForeground) {
            // Cleared before the call, so a later run never repeats completeUpdate, even when this
            // call throws.
            controller.installReady = false;
            try {
              controller.appUpdateManager.completeUpdate();
              Analytics.log("upd", "a", "install");
            } catch (Exception ignored) {
            }
          }
          return;
        }
      case 1:
        {
          // WebViewCompat.startUpWebView's no-op start-up (R8 merged its lambda here): the
          // callback gets a result that knows no timings, as the library's own
          // NullReturningWebViewStartUpResult (package-private) gives.
          WebViewStartUpResult callback = new WebViewStartUpResult() {
            @Override
            public Long getTotalTimeInUiThreadMillis() {
              return null;
            }

            @Override
            public Long getMaxTimePerTaskInUiThreadMillis() {
              return null;
            }

            @Override
            public List<BlockingStartUpLocation> getBlockingStartUpLocations() {
              return null;
            }
          };
          ((WebViewCompat.WebViewStartUpCallback) target).onSuccess(callback);
          return;
        }
      case 2:
        // WorkManager 2.9's CoroutineWorker (R8 merged its lambda here; nothing in the app
        // creates this kind): a cancelled result future cancelled the worker's job. Both were
        // private, and WorkManager 2.10.3, which this build uses, ties them together itself.
        throw new UnsupportedOperationException("CoroutineWorker cancels its own job in WorkManager 2.10");
      case 3:
        // Cronet's HttpEngine bridge (R8 merged it here; nothing in the app creates this kind):
        // it posted TaskWrapper kind 10 to the request's executor. The bridge's classes are not
        // in this build (see TaskWrapper.run).
        throw new UnsupportedOperationException("Cronet HttpEngine bridge is not in this build");
      case 4:
        {
          // Material's CarouselLayoutManager refreshes its keylines when its RecyclerView's bounds
          // change. refreshKeylineState is private; setting the alignment it already has runs it.
          CarouselLayoutManager carousel = (CarouselLayoutManager) target;
          carousel.setCarouselAlignment(carousel.getCarouselAlignment());
          return;
        }
      case 5:
        ((ComponentActivity) target).invalidateMenu();
        return;
      case 6:
        // androidx.activity's ReportFullyDrawnExecutorImpl (package-private in the library,
        // which runs its own copy; nothing in the app creates this kind).
        throw new UnsupportedOperationException("ReportFullyDrawnExecutorImpl is private to androidx.activity");
      case 7:
        // An androidx.activity lambda (R8 merged it here) that could not be matched to a public
        // member of the library; nothing in the app creates this kind.
        throw new UnsupportedOperationException("androidx.activity internal");
      case 8:
        {
          // ProcessLifecycleOwner's delayed pause: ON_PAUSE once nothing is resumed, then ON_STOP
          // once nothing is started either.
          ProcessLifecycleOwner observer = (ProcessLifecycleOwner) target;
          observer.dispatchPauseIfNeeded$lifecycle_process_release();
          observer.dispatchStopIfNeeded$lifecycle_process_release();
          return;
        }
      case 9:
        // Room's RoomTrackingLiveData invalidation (R8 merged it here; the library runs its own
        // copy and nothing in the app creates this kind). Its flags and refresh are private.
        throw new UnsupportedOperationException("RoomTrackingLiveData refreshes itself");
      case 10:
      case 11:
      case 12:
      case 14:
      case 15:
        // Kinds 10, 11, 12, 14 and 15 were ads SDK internals (R8 merged its lambdas here): a
        // network monitor's callback registration, a banner's loading view, a load timeout and
        // an app-ops watcher. The SDK is not served and nothing in the app creates these kinds;
        // its stand-in (stubs/) never fills and offers none of this, so they do nothing.
        return;
      case 13:
        ((HttpURLConnection) target).disconnect();
        return;
      case 16:
        // WorkManager 2.9's ConstraintTrackingWorker.setupAndRunConstraintTrackingWork (R8 merged
        // it here; nothing in the app creates this kind). WorkManager 2.10.3, which this build
        // uses, rewrote that worker as a CoroutineWorker that does this itself.
        throw new UnsupportedOperationException("ConstraintTrackingWorker runs its delegate itself in WorkManager 2.10");
      case 17:
        ((Job) target).cancel((CancellationException) null);
        return;
      case 18:
        {
          ProManager manager = (ProManager) ((AppState) target).store;
          // All retry counters start from zero again before both product queries are reissued.
          manager.retryCount = 0;
          manager.subsRetryCount = 0;
          manager.inappRetryCount = 0;
          manager.querySubscriptionProducts();
          manager.queryLifetimeProduct();
          return;
        }
      case 19:
        ((ClipListAdapter) target).notifyDataSetChanged();
        return;
      case 20:
        {
          FrameLayout container = (FrameLayout) target;
          if (container != null) {
            container.setVisibility(View.GONE);
          }
          return;
        }
      case 21:
        {
          int someRequestCode = ManageProActivity.defaultValue;
          ((ManageProActivity) target).updateStatus();
          return;
        }
      case 22:
        ((CountDownLatch) target).countDown();
        return;
      case 23:
        {
          BackupProgressListener holder = (BackupProgressListener) target;
          Activity settings = holder.settings;
          Handler handler = SyncScheduling.mainHandler;
          // The sync result goes to SyncScheduling first. The UI follow-up is then posted to the
          // activity's UI thread.
          SyncOptions result = DriveSync.syncNow(settings, true);
          SyncScheduling.classifyResult(settings, result);
          Runnable task = new ActionRunnable(holder, 10, result);
          settings.runOnUiThread(task);
          return;
        }
      case 24:
        {
          // A banner listener that holds its screen (the banner that stands is the help screen's).
          HelpBannerAdListener holder = (HelpBannerAdListener) target;
          FrameLayout container =
              (FrameLayout) holder.activity.findViewById(NPFog.d(2111872758));
          if (container != null) {
            container.setVisibility(View.GONE);
          }
          return;
        }
      case 25:
        {
          TaskDispatcher dispatcher = (TaskDispatcher) target;
          dispatcher.getClass();
          int flags = UnlockActivity.defaultFlags;
          ((UnlockActivity) dispatcher.target).handleAutoGrant();
          return;
        }
      case 26:
        {
          AppState manager = (AppState) target;
          manager.getClass();
          int someRequestCode = UnlockActivity.defaultFlags;
          UnlockActivity activity = (UnlockActivity) manager.store;
          // The pass is granted before any dialog work, so it stays granted even if the dialog
          // never shows.
          activity.grantFreePass();
          View sheetView = activity.getLayoutInflater().inflate(2131427406, null, false);
          ImageView artwork = (ImageView) sheetView.findViewById(NPFog.d(2111872971));
          TextView title = (TextView) sheetView.findViewById(NPFog.d(2111872442));
          TextView body = (TextView) sheetView.findViewById(NPFog.d(2111872443));
          MaterialButton ok = (MaterialButton) sheetView.findViewById(NPFog.d(2111872515));
          title.setText(activity.getString(NPFog.d(2113510430)));
          body.setText(activity.getString(NPFog.d(2113510636)));
          AlertDialog.Builder builder = new AlertDialog.Builder(activity);
          builder.setView(sheetView);
          builder.setCancelable(true);
          AlertDialog dialog = builder.create();
          dialog.setOnDismissListener(new UnlockDismissListener(activity, 1));
          ok.setOnClickListener(new DismissClickListener(dialog, 1));
          // Showing on a finishing or destroyed activity is skipped. A show that still fails is
          // only logged, not rethrown.
          if (!activity.isFinishing() && !activity.isDestroyed()) {
            try {
              dialog.show();
            } catch (WindowManager.BadTokenException | IllegalStateException e) {
              Log.w("UnlockActivity", "showFreePassRewardDialog failed: " + e.getMessage());
            }
          }
          return;
        }
      case 27:
        {
          WidgetCopyActivity activity = (WidgetCopyActivity) target;
          if (activity.finishPending && !activity.isFinishing()) {
            // Cleared first so a repeated post finishes the activity only once. The zero
            // transitions after finish() suppress the exit animation.
            activity.finishPending = false;
            activity.finish();
            activity.overridePendingTransition(0, 0);
          }
          return;
        }
      case 28:
        // A package-private material time-picker runnable (R8 merged it here); nothing in the app
        // creates this kind.
        throw new UnsupportedOperationException("material time picker internal");
      default:
        // emoji2's FontRequestEmojiCompatConfig font loading (R8 merged it here; the library
        // runs its own copy). Its loader class is package-private, and nothing in the app creates
        // an unlisted kind.
        throw new UnsupportedOperationException("emoji2 font loading runs in the library");
    }
  }
}
