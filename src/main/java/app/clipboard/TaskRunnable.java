package app.clipboard;

import ads.BannerFrame;

import app.drive.DispatchRunnable;
import app.drive.TaskDispatcher;
import app.events.TaskWrapper;
import app.settings.AppState;
import app.sync.DriveSync;
import app.sync.SyncOptions;
import app.sync.SyncScheduling;
import app.util.AppUtils;

import core.ActivityCompanion;

import coroutines.Launcher;
import coroutines.TaskJob;
import coroutines.TaskScope;
import coroutines.WorkDispatcher;

import work.BaseWorker;
import work.FailureResult;
import work.RetryResult;
import work.WorkLogger;
import work.WorkerCreator;

import tasks.TaskHost;

import futures.CancelledState;
import futures.ListenableResult;
import futures.SettableResult;

import ads_mobile_sdk.e32;
import ads_mobile_sdk.ew1;
import ads_mobile_sdk.mk2;
import ads_mobile_sdk.wl3;
import ads_mobile_sdk.xn3;
import ads_mobile_sdk.yn3;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Trace;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.room.D_2;
import androidx.room.Z_2;
import androidx.webkit.WebViewCompat;
import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.o_2;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import constraints.ConstraintNetworkCallback;

import util.DefaultHelper;
import app.common.FileNames;

import com.obdezo.clipboard.ActionRunnable;
import com.obdezo.clipboard.BackupProgressListener;
import com.obdezo.clipboard.ClipListAdapter;
import com.obdezo.clipboard.DismissClickListener;
import com.obdezo.clipboard.ManageProActivity;
import com.obdezo.clipboard.ProManager;
import com.obdezo.clipboard.SettingsBannerAdListener;
import com.obdezo.clipboard.Analytics;
import com.obdezo.clipboard.UnlockActivity;
import com.obdezo.clipboard.UnlockDismissListener;
import com.obdezo.clipboard.WidgetCopyActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;

import compat.DialogBuilder;
import compat.FontResult;

import dialogs.AppDialog;
import dialogs.DialogParams;

import emoji.FontMetadataLoader;

import executors.InlineExecutor;

import fonts.TypefaceFactory;

import helpers.ReminderHelper;

import queues.TaskQueue;

import tracking.ConstraintWatcher;

import workers.TrackingTags;

import java.net.HttpURLConnection;
import java.nio.MappedByteBuffer;
import java.util.concurrent.CountDownLatch;

import np.NPFog;

import v4.Preconditions;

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
          Uri uri = WebViewCompat.a;
          DefaultHelper callback = new DefaultHelper();
          ((WebViewCompat.WebViewStartUpCallback) target).onSuccess(callback);
          return;
        }
      case 2:
        {
          CoroutineWorker worker = (CoroutineWorker) target;
          // Cancelling the worker's future also cancels its job.
          if (worker.f.value instanceof CancelledState) {
            worker.e.cancel(null);
          }
          return;
        }
      case 3:
        {
          TaskHost holder = (TaskHost) target;
          holder.getClass();
          TaskWrapper command = new TaskWrapper(10, holder);
          TaskQueue handler = (TaskQueue) holder.queue;
          handler.post(command);
          return;
        }
      case 4:
        ((CarouselLayoutManager) target).s0();
        return;
      case 5:
        ((androidx.activity.m_2) target).invalidateMenu();
        return;
      case 6:
        {
          androidx.activity.l_2 holder = (androidx.activity.l_2) target;
          Runnable pending = holder.b;
          if (pending != null) {
            pending.run();
            // Cleared only after run() returns, so a runnable that throws stays pending.
            holder.b = null;
          }
          return;
        }
      case 7:
        androidx.activity.n_2.a((androidx.activity.n_2) target);
        return;
      case 8:
        {
          androidx.lifecycle.H_2 observer = (androidx.lifecycle.H_2) target;
          if (observer.b == 0) {
            observer.c = true;
            observer.f.e(androidx.lifecycle.n_2.ON_PAUSE);
          }
          if (observer.a == 0 && observer.c) {
            observer.f.e(androidx.lifecycle.n_2.ON_STOP);
            observer.d = true;
          }
          return;
        }
      case 9:
        {
          D_2 database = (D_2) target;
          boolean isWalEnabled = database.c > 0;
          // compareAndSet is evaluated first, so the first run claims the flag even when c is 0.
          // After that, no run launches the task.
          if (database.o.compareAndSet(false, true) && isWalEnabled) {
            TaskScope scope = database.l.getCoroutineScope();
            Z_2 task = new Z_2(database, null);
            Launcher.launch(scope, database.r, null, task, 2);
          }
          return;
        }
      case 10:
        {
          e32 holder = (e32) target;
          holder.getClass();
          ConnectivityManager.NetworkCallback callback = new ConstraintNetworkCallback(1, holder);
          // Registration failures are swallowed, leaving no callback registered.
          try {
            Object service = holder.a.getSystemService("connectivity");
            service.getClass();
            ((ConnectivityManager) service).registerDefaultNetworkCallback(callback);
          } catch (Throwable ignored) {
          }
          return;
        }
      case 11:
        attachLoadingView();
        return;
      case 12:
        {
          mk2 holder = (mk2) target;
          wl3 timeout = (wl3) holder.a.get();
          long delay = holder.e;
          // A positive delay schedules case 14 to fire later. Zero or a negative delay fires at
          // once.
          if (delay > 0) {
            timeout.getClass();
            TaskRunnable trigger = new TaskRunnable(14, timeout);
            timeout.e.a(trigger, delay);
          } else {
            timeout.a();
          }
          return;
        }
      case 13:
        ((HttpURLConnection) target).disconnect();
        return;
      case 14:
        {
          Object timeoutTask = target;
          ((wl3) timeoutTask).a();
          return;
        }
      case 15:
        {
          yn3 holder = (yn3) target;
          holder.getClass();
          xn3 listener = new xn3(holder);
          try {
            Object appOps = holder.b.getSystemService("appops");
            appOps.getClass();
            ((AppOpsManager) appOps).startWatchingActive(yn3.h, holder.c, listener);
          } catch (Throwable ignored) {
          }
          return;
        }
      case 16:
        delegateWork();
        return;
      case 17:
        ((TaskJob) target).cancel(null);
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
            container.setVisibility(8);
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
          SyncScheduling.handleSyncResult(settings, result);
          Runnable task = new ActionRunnable(holder, 10, result);
          settings.runOnUiThread(task);
          return;
        }
      case 24:
        {
          SettingsBannerAdListener holder = (SettingsBannerAdListener) target;
          FrameLayout container =
              (FrameLayout) holder.activity.findViewById(NPFog.d(2111872758));
          if (container != null) {
            container.setVisibility(8);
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
          DialogBuilder builder = new DialogBuilder(activity);
          DialogParams alertParams = (DialogParams) builder.params;
          alertParams.view = sheetView;
          alertParams.cancelable = true;
          AppDialog dialog = builder.create();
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
        ((com.google.android.material.timepicker.e_2) target).m();
        return;
      default:
        {
          FontMetadataLoader holder = (FontMetadataLoader) target;
          synchronized (holder.lock) {
            // With no callback to report to, the font is not fetched at all.
            if (holder.callback == null) {
              return;
            }
          }
          try {
            FontResult info = holder.fetchFont();
            int status = info.resultCode;
            if (status == 2) {
              synchronized (holder.lock) {
              }
            }
            // Any non-zero status throws into the catch below, which reports the failure to the
            // callback.
            if (status != 0) {
              throw new RuntimeException("fetchFonts result is not OK. (" + status + ")");
            }
            ActivityCompanion pair;
            // The two trace sections nest and are closed in reverse order in the finally blocks,
            // even when building throws.
            try {
              Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
              DefaultHelper helper = holder.helper;
              helper.getClass();
              Typeface typeface =
                  TypefaceFactory.create(
                      holder.context,
                      new FontResult[] {info},
                      0
                  );
              MappedByteBuffer buffer = AppUtils.mapFile(holder.context, info.uri);
              if (buffer == null || typeface == null) {
                throw new RuntimeException("Unable to open file.");
              }
              try {
                Trace.beginSection("EmojiCompat.MetadataRepo.create");
                pair = new ActivityCompanion(typeface, ReminderHelper.readMetadata(buffer));
              } finally {
                Trace.endSection();
              }
            } finally {
              Trace.endSection();
            }
            // The callback is read under the lock and skipped if it is null by now. Success and
            // failure both end with cleanUp().
            synchronized (holder.lock) {
              com.bumptech.glide.d_2 future = holder.callback;
              if (future != null) {
                future.R(pair);
              }
            }
            holder.cleanUp();
          } catch (Throwable t) {
            synchronized (holder.lock) {
              com.bumptech.glide.d_2 future = holder.callback;
              if (future != null) {
                future.O(t);
              }
            }
            holder.cleanUp();
          }
          return;
        }
    }
  }

  /**
   * Lazily creates a full-width, zero-height view (-1 is MATCH_PARENT) and adds it to the banner.
   * The d flag stops this entirely.
   */
  private void attachLoadingView() {
    ew1 manager = (ew1) target;
    synchronized (manager) {
      if (manager.d.get()) return;
      Context context = manager.b.getContext();
      if (context != null) {
        if (manager.e == null) {
          View loadingView = new View(context);
          loadingView.setLayoutParams(new FrameLayout.LayoutParams(-1, 0));
          manager.e = loadingView;
        }
        BannerFrame banner = manager.b;
        View loader = manager.e;
        ViewParent parent = (loader != null) ? loader.getParent() : null;
        // Added only when the banner is not already its parent, so repeated runs do not add it
        // twice.
        if (!banner.equals(parent)) {
          manager.b.addView(manager.e);
        }
      }
    }
  }

  /**
   * Starts the named delegate worker when its constraints are met. A missing class name, a
   * delegate that cannot be created or a missing WorkSpec fails the future. Unmet constraints
   * request a retry.
   */
  private void delegateWork() {
    ConstraintTrackingWorker worker = (ConstraintTrackingWorker) target;
    Preconditions.checkParameter(worker, "this$0");
    // A future that is already cancelled means nothing is started.
    if (worker.h.value instanceof CancelledState) {
      return;
    }
    Object delegateName = worker.b_3.b.a.get("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME");
    String className = null;
    if (delegateName instanceof String) {
      className = (String) delegateName;
    }
    WorkLogger logger = WorkLogger.get();
    Preconditions.checkValue(logger, "get()");
    if (className == null || className.length() == 0) {
      logger.error(TrackingTags.TAG, "No worker to delegate to.");
      SettableResult future = worker.h;
      Preconditions.checkValue(future, "future");
      future.set(new FailureResult());
      return;
    }
    WorkerCreator factory = worker.b_3.f;
    Context context = worker.a;
    WorkerParameters params = worker.e;
    factory.getClass();
    BaseWorker delegate = WorkerCreator.createWorker(context, className, params);
    worker.i = delegate;
    if (delegate == null) {
      logger.debug(TrackingTags.TAG, "No worker to delegate to.");
      SettableResult future2 = worker.h;
      Preconditions.checkValue(future2, "future");
      future2.set(new FailureResult());
      return;
    }
    o_2 manager = o_2.H(worker.a);
    WorkSpecDao workDao = manager.c.workSpecDao();
    String id = worker.b_3.a.toString();
    Preconditions.checkValue(id, "id.toString()");
    WorkSpec workSpec = workDao.getWorkSpec(id);
    if (workSpec == null) {
      SettableResult future3 = worker.h;
      Preconditions.checkValue(future3, "future");
      String TAG = TrackingTags.TAG;
      future3.set(new FailureResult());
      return;
    }
    ActivityCompanion manager2 = manager.j;
    Preconditions.checkValue(manager2, "workManagerImpl.trackers");
    TaskDispatcher dispatcher = new TaskDispatcher(manager2);
    WorkDispatcher dispatcher2 = (WorkDispatcher) manager.d.c;
    Preconditions.checkValue(dispatcher2, "workManagerImpl.workTask…r.taskCoroutineDispatcher");
    TaskJob job = ConstraintWatcher.listen(dispatcher, workSpec, dispatcher2, worker);
    // Once the worker's future completes for any reason, case 17 cancels the constraint job
    // inline.
    worker.h.addListener(new TaskRunnable(17, job), new InlineExecutor(2));
    if (!dispatcher.allConstraintsMet(workSpec)) {
      logger.debug(TrackingTags.TAG, "Constraints not met for delegate " + className + ". Requesting retry.");
      SettableResult future4 = worker.h;
      Preconditions.checkValue(future4, "future");
      future4.set(new RetryResult());
      return;
    }
    logger.debug(TrackingTags.TAG, "Constraints met for delegate ".concat(className));
    try {
      BaseWorker delegate2 = worker.i;
      Preconditions.checkNotNull(delegate2);
      ListenableResult startFuture = delegate2.startWork();
      Preconditions.checkValue(startFuture, "delegate!!.startWork()");
      startFuture.addListener(new DispatchRunnable(worker, 17, startFuture), worker.b_3.d);
    } catch (Throwable t) {
      String TAG2 = TrackingTags.TAG;
      String message = FileNames.join("Delegated worker ", className, " threw exception in startWork.");
      // 3 is Log.DEBUG, so the stack trace is logged only at debug level or more verbose.
      if (logger.loggingLevel <= 3) {
        Log.d(TAG2, message, t);
      }
      // Decided under the lock on f: g set means a retry, otherwise a failure.
      synchronized (worker.f) {
        if (worker.g) {
          logger.debug(TAG2, "Constraints were unmet, Retrying.");
          SettableResult future5 = worker.h;
          Preconditions.checkValue(future5, "future");
          future5.set(new RetryResult());
        } else {
          SettableResult future6 = worker.h;
          Preconditions.checkValue(future6, "future");
          future6.set(new FailureResult());
        }
      }
    }
  }
}
