package app.drive;

import activityresult.ResultCallback;
import activityresult.ResultData;


import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.fragment.app.Q_2;
import androidx.fragment.app.V_2;
import androidx.fragment.app.W_2;
import androidx.fragment.app.z_2;
import androidx.lifecycle.U_2;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkSpec;

import app.backup.DriveBackupHandler;
import app.settings.AppState;
import app.sync.SegmentCollector;

import authclient.AuthClient;
import authclient.AuthServiceProxy;

import checks.EntryChecks;

import collections.IterableUtils;
import collections.ListUtils;

import com.obdezo.clipboard.ActionRunnable;
import com.obdezo.clipboard.MainActivity;
import com.obdezo.clipboard.OverlayVisibilityTask;
import com.obdezo.clipboard.SettingsActivity;
import com.obdezo.clipboard.UnlockActivity;

import common.ActivityCompanion;

import completion.ResultSource;

import constraints.BatteryLevelTracker;
import constraints.ConstraintTracker;

import controllers.ConstraintCheck;
import controllers.MeteredCheck;
import controllers.RoamingCheck;
import controllers.TrackerCheck;

import cryptoengine.EnginePolicy;
import cryptoengine.EngineSource;

import fileaccess.ChannelSource;

import gmsclient.ParcelableRequest;
import gmsclient.ServiceClient;

import graphics.ArrowDrawable;

import httpcall.HttpCall;

import httpclient.HttpBody;
import httpclient.HttpCallback;
import httpclient.HttpResponse;

import multimap.KeyedMap;
import multimap.ValueList;

import parcelutil.ParcelCodec;

import remotecall.ClientCall;

import support.SupportHook;

import taskrunner.TaskExecutor;

import ui.AppActionBar;
import ui.AppDatabaseManager;
import ui.ToggleDelegate;

import uitasks.UiRunnable;


import widget.ViewHook;

import workconstraints.ConstraintsLog;
import workconstraints.ControllerNameFormatter;

import worklog.WorkLogger;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

// The kind value selects which of the merged behaviours this instance carries.
public final class TaskDispatcher implements HttpCallback, EnginePolicy, SupportHook, ResultCallback, B2.f_2, ChannelSource, ClientCall, ToggleDelegate, ViewHook {
    /**
     * Fixed at construction; every interface method either switches on it or casts target to the
     * type its constructor stored, so calling a method meant for another kind fails with a
     * ClassCastException.
     */
    public final int kind;
    public Object target;

    /**
     * Kind 3 leaves target null, 5 starts an AtomicBoolean at false, 16 uses an asynchronous
     * main-looper Handler, and 29 uses a HashMap; any other kind gets an empty KeyedMap, which
     * putAllValues expects.
     */
    public TaskDispatcher(int kind) {
        this.kind = kind;
        switch (kind) {
            case 3:
                break;
            case 5:
                target = new AtomicBoolean(false);
                break;
            case 16:
                target = Handler.createAsync(Looper.getMainLooper());
                break;
            case 29:
                HashMap hashMap = new HashMap();
                this.target = hashMap;
                new HashMap();
                break;
            default:
                this.target = KeyedMap.create();
                break;
        }
    }

    /**
     * Copies the handler's delegate map into a read-only snapshot, so later changes to the
     * handler's map are not seen; the delegate must be a HashMap.
     */
    public TaskDispatcher(DriveBackupHandler backupHandler) {
        this.kind = 18;
        this.target = Collections.unmodifiableMap(new HashMap((HashMap) backupHandler.delegate));
    }

    public TaskDispatcher(WorkDatabase workDatabase) {
        this.kind = 12;
        this.target = workDatabase;
    }

    public TaskDispatcher(int maxSize, long expiration) {
        this.kind = 6;
        SegmentCollector segmentCollector = new SegmentCollector(TaskExecutor.DEFAULT, maxSize, expiration);
        this.target = segmentCollector;
    }

    /**
     * The third tracker feeds four checks. allConstraintsMet walks this list in order, so the
     * order here is the order blocking checks appear in its log line.
     */
    public TaskDispatcher(ActivityCompanion trackers) {
        this.kind = 10;
        List checks = ListUtils.listOf(new ConstraintCheck[]{new TrackerCheck((ConstraintTracker) trackers.first, 0), new TrackerCheck((BatteryLevelTracker) trackers.second), new TrackerCheck((ConstraintTracker) trackers.fourth, 4), new TrackerCheck((ConstraintTracker) trackers.third, 2), new TrackerCheck((ConstraintTracker) trackers.third, 3), new RoamingCheck((ConstraintTracker) trackers.third), new MeteredCheck((ConstraintTracker) trackers.third)});
        this.target = checks;
    }

    /**
     * The caller must pass a target of the type that the given kind's methods cast to.
     */
    public TaskDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Pending launches are matched oldest first. The oldest entry is removed even when its
     * fragment can no longer be found, and a result with nothing pending is dropped with a
     * warning.
     */
    private final void deliverIntentSenderResult(Object value) {
        ResultData result = (ResultData) value;
        V_2 fragmentManager = (W_2) this.target;
        Q_2 launchInfo = (Q_2) fragmentManager.F.pollFirst();
        if (launchInfo == null) {
            Log.w("FragmentManager", "No IntentSenders were started for " + this);
            return;
        }
        String who = launchInfo.a;
        z_2 fragment = fragmentManager.c.s(who);
        if (fragment == null) {
            Log.w("FragmentManager", "Intent Sender result delivered for unknown Fragment " + who);
            return;
        }
        fragment.t(launchInfo.b, result.resultCode, result.data);
    }

    /**
     * runOnUiThread makes the UI update run on the main thread whichever thread delivers the ad
     * callback.
     */
    private final void onUnlockAdFailed(B2.s_2 error) {
        Log.w("UnlockActivity", "Ad failed to load: " + error.H());
        ((UnlockActivity) this.target).runOnUiThread(new UiRunnable(25, this));
    }

    private final void onBannerAdFailed(B2.s_2 error) {
        Log.w("AdLoad", "Banner failed to load: " + error.H());
        ((MainActivity) this.target).runOnUiThread(new OverlayVisibilityTask(this, 0));
    }

    private final void onUnlockAdLoaded(Object value) {
        J2.b_2 unlockAd = (J2.b_2) value;
        ((UnlockActivity) this.target).runOnUiThread(new ActionRunnable(this, 22, unlockAd));
    }

    private final void onBannerAdLoaded(Object value) {
        A2.c_2 bannerAd = (A2.c_2) value;
        ((MainActivity) this.target).runOnUiThread(new OverlayVisibilityTask(this, 1));
    }

    /**
     * Kind 8 wraps a non-hierarchical CollectionInfo.
     */
    public static TaskDispatcher obtainCollectionInfo(int rowCount, int columnCount, int selectionMode) {
        return new TaskDispatcher(8, AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, selectionMode));
    }

    /**
     * Returns true only when no applicable check reports its tracker's current state as
     * constrained; an empty list gives true. Blocking checks are logged at debug level, only when
     * there are some.
     */
    public boolean allConstraintsMet(WorkSpec workSpec) {
        Iterable checks = (List) this.target;
        ArrayList constrained = new ArrayList();
        for (Object item : checks) {
            ConstraintCheck check = (ConstraintCheck) item;
            if (check.hasConstraint(workSpec) && check.isConstrained(check.tracker.readState())) {
                constrained.add(item);
            }
        }
        if (!constrained.isEmpty()) {
            WorkLogger.get().debug(ConstraintsLog.TAG, "Work " + workSpec.id + " constrained by " + IterableUtils.joinToString(constrained, null, null, null, 0, ControllerNameFormatter.INSTANCE, 31));
        }
        return constrained.isEmpty();
    }

    @Override
    public void accept(Object client, Object resultSource) {
        try {
            ServiceClient serviceClient = (AuthClient) client;
            ResultSource source = (ResultSource) resultSource;
            com.google.android.gms.internal.auth.a_2 service = (AuthServiceProxy) serviceClient.getService();
            // Writes the interface token, then a 0 or 1 presence flag, then the request only when
            // it is non-null.
            Parcel parcel = Parcel.obtain();
            parcel.writeInterfaceToken(service.c);
            int mode = ParcelCodec.mode;
            ParcelableRequest request = (ParcelableRequest) this.target;
            if (request == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                request.writeToParcel(parcel, 0);
            }
            try {
                // Flag 1 makes this a one-way transaction with no reply parcel, so the result is
                // set once the call is sent, not when the service finishes.
                service.b_3.transact(1, parcel, null, 1);
            } finally {
                // Recycled even when transact throws.
                parcel.recycle();
            }
            source.setResult(null);
        } catch (Throwable thrown) {
            // Checked exceptions such as RemoteException leave unchanged and undeclared.
            throw rethrowUnchecked(thrown);
        }
    }

    @Override
    public Object getEngine(String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException {
        // Tried in this order; providers that are not installed are skipped, and the first
        // successful create wins.
        String[] providerNames = {"GmsCore_OpenSSL", "AndroidOpenSSL"};
        ArrayList providers = new ArrayList();
        for (int i = 0; i < 2; i++) {
            Provider provider = Security.getProvider(providerNames[i]);
            if (provider != null) {
                providers.add(provider);
            }
        }
        Iterator iterator = providers.iterator();
        Exception cause = null;
        // Tries the preferred providers first, then falls back to the default one.
        while (true) {
            boolean hasNext = iterator.hasNext();
            EngineSource engineSource = (EngineSource) this.target;
            if (!hasNext) {
                // Errors from this last attempt propagate; earlier provider failures do not.
                return engineSource.create(algorithm, null);
            }
            Provider provider = (Provider) iterator.next();
            try {
                return engineSource.create(algorithm, provider);
            } catch (Exception e) {
                if (cause == null) {
                    cause = e;
                }
            }
        }
    }

    @Override
    public FileChannel openChannel() throws IOException {
        ParcelFileDescriptor descriptor = (ParcelFileDescriptor) this.target;
        // getStatSize returns -1 for descriptors that are not regular files, such as pipes. The
        // descriptor is closed before throwing so it does not leak.
        if (descriptor.getStatSize() == -1L) {
            descriptor.close();
            throw new IllegalArgumentException("Not a file: ".concat(String.valueOf(descriptor)));
        }
        // On success the stream owns the descriptor; closing the channel closes it.
        return new ParcelFileDescriptor.AutoCloseInputStream(descriptor).getChannel();
    }

    @Override
    public void onActivityResult(Object value) {
        deliverIntentSenderResult(value);
    }

    @Override
    public void onAdFailedToLoad(B2.s_2 error) {
        // Kind 19 expects a MainActivity target, every other kind an UnlockActivity.
        switch (kind) {
            case 19:
                onBannerAdFailed(error);
                return;
            default:
                onUnlockAdFailed(error);
                return;
        }
    }

    @Override
    public void onAdLoaded(Object value) {
        switch (kind) {
            case 19:
                onBannerAdLoaded(value);
                return;
            default:
                onUnlockAdLoaded(value);
                return;
        }
    }

    @Override
    public Context getContext() {
        return ((AppDatabaseManager) this.target).getThemedContext();
    }

    @Override
    public Drawable getNavigationIcon() {
        U_2 attributes = U_2.q(((AppDatabaseManager) this.target).getThemedContext(), null, new int[]{2130903603});
        Drawable drawable = attributes.m(0);
        attributes.t();
        return drawable;
    }

    @Override
    public boolean isHomeUpEnabled() {
        AppDatabaseManager appDatabaseManager = (AppDatabaseManager) this.target;
        // Run first so actionBar is not null just because it was never created.
        appDatabaseManager.initActionBar();
        AppActionBar actionBar = appDatabaseManager.actionBar;
        // True only when an action bar exists and bit 4 of its display flags is set.
        return (actionBar == null || (actionBar.getDisplayFlags() & 4) == 0) ? false : true;
    }

    @Override
    public void onFailure(HttpCall call, IOException exception) {
        // Kind 0 reports a plain false; any other kind passes the IOException to the backup
        // handler.
        switch (kind) {
            case 0:
                ((PurchaseQueryListener) this.target).onFolderResult(false);
                return;
            default:
                ((DriveBackupHandler) this.target).onError(exception);
                return;
        }
    }

    @Override
    public void onResponse(HttpCall call, HttpResponse response) {
        switch (kind) {
            case 0: {
                PurchaseQueryListener purchaseQueryListener = (PurchaseQueryListener) this.target;
                // The response is closed on every path. The result is true only when the body
                // parses and "trashed" is absent or false; a failed request, missing body or parse
                // error gives false.
                try (HttpResponse current = response) {
                    if (!current.isSuccessful()) {
                        purchaseQueryListener.onFolderResult(false);
                    } else {
                        HttpBody body = current.body;
                        if (body == null) {
                            purchaseQueryListener.onFolderResult(false);
                        } else {
                            JSONObject json = new JSONObject(body.readString());
                            purchaseQueryListener.onFolderResult(!json.optBoolean("trashed", false));
                        }
                    }
                } catch (Throwable error) {
                    purchaseQueryListener.onFolderResult(false);
                }
                return;
            }
            default: {
                DriveBackupHandler driveBackupHandler = (DriveBackupHandler) this.target;
                try (HttpResponse current = response) {
                    // A failed request is turned into an error built from the response.
                    if (!current.isSuccessful()) {
                        driveBackupHandler.onError(DriveBackupHandler.buildHttpError(current, "Drive upload failed"));
                    } else {
                        HttpBody body = current.body;
                        if (body == null) {
                            driveBackupHandler.onError(new IOException("Empty response"));
                        } else {
                            // The uploaded file's metadata is read but not kept.
                            JSONObject json = new JSONObject(body.readString());
                            try {
                                Long.parseLong(json.optString("size", "0"));
                            } catch (Throwable ignored) {
                            }
                            String modifiedTime = json.optString("modifiedTime", "");
                            if (!modifiedTime.isEmpty()) {
                                try {
                                    Instant.parse(modifiedTime).toEpochMilli();
                                } catch (Throwable ignored) {
                                }
                            }
                            json.optString("id");
                            json.optString("name");
                            // Here the delegate is an ActivityCompanion: first is the file name,
                            // second the local File, fourth the SettingsActivity.
                            ActivityCompanion upload = (ActivityCompanion) driveBackupHandler.delegate;
                            ((File) upload.second).delete();
                            AppState settingsManager = AppState.getInstance();
                            long currentTimeMillis = System.currentTimeMillis();
                            ((SharedPreferences) settingsManager.store).edit().putLong("pref_drive_last_backup_at", currentTimeMillis).apply();
                            SettingsActivity activity = (SettingsActivity) upload.fourth;
                            AppState uploadCallback = new AppState(20, driveBackupHandler);
                            String fileName = (String) upload.first;
                            activity.driveService.onBackupUploaded(fileName, uploadCallback);
                        }
                    }
                } catch (Throwable error) {
                    // An exception after the delete still reaches onError, even though the local
                    // file may already be gone.
                    driveBackupHandler.onError(error);
                }
                return;
            }
        }
    }

    public void putAllValues(Object[] values, Object key) {
        switch (kind) {
            default:
                Iterable iterable = Arrays.asList(values);
                if (key == null) {
                    // Lists the values in the message; values {"a", "b"} give "null key in entry:
                    // null=[a, b]".
                    StringBuilder builder = new StringBuilder("null key in entry: null=");
                    Iterator iterator = iterable.iterator();
                    StringBuilder joined = new StringBuilder("[");
                    boolean first = true;
                    while (iterator.hasNext()) {
                        if (!first) {
                            joined.append(", ");
                        }
                        joined.append(iterator.next());
                        first = false;
                    }
                    String message = builder.append(joined.append(']').toString()).toString();
                    throw new NullPointerException(message);
                }
                KeyedMap map = (KeyedMap) this.target;
                Collection collection = (Collection) map.get(key);
                if (collection != null) {
                    // Each value is added after its check, so a null partway through leaves
                    // earlier values in the existing collection.
                    for (Object value : iterable) {
                        EntryChecks.checkEntryNotNull(key, value);
                        collection.add(value);
                    }
                } else {
                    Iterator iterator = iterable.iterator();
                    // An empty array creates no entry, and a null value throws before put, so a
                    // new key is stored only with all its values.
                    if (iterator.hasNext()) {
                        ValueList valueList = ValueList.create();
                        while (iterator.hasNext()) {
                            Object value = iterator.next();
                            EntryChecks.checkEntryNotNull(key, value);
                            valueList.add(value);
                        }
                        map.put(key, valueList);
                    }
                }
                return;
        }
    }

    @Override
    public void setActionBarTitleRes(int resId) {
        // Sets the home button's description to resId; does nothing when no action bar exists.
        AppDatabaseManager appDatabaseManager = (AppDatabaseManager) this.target;
        appDatabaseManager.initActionBar();
        AppActionBar actionBar = appDatabaseManager.actionBar;
        if (actionBar != null) {
            actionBar.setHomeDescription(resId);
        }
    }

    @Override
    public void setIconAndStatus(ArrowDrawable indicator, int resId) {
        AppDatabaseManager appDatabaseManager = (AppDatabaseManager) this.target;
        appDatabaseManager.initActionBar();
        AppActionBar actionBar = appDatabaseManager.actionBar;
        if (actionBar != null) {
            actionBar.setHomeIndicator(indicator);
            actionBar.setHomeDescription(resId);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is erased, so the cast is never checked and the throwable leaves as it is; the return
        // type exists only so callers can write throw.
        throw (T) thrown;
    }
}
