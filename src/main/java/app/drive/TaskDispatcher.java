package app.drive;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.constraints.WorkConstraintsTracker;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.model.WorkSpec;

import app.backup.DriveBackupHandler;

import com.obdezo.clipboard.ActionRunnable;
import com.obdezo.clipboard.MainActivity;
import com.obdezo.clipboard.OverlayVisibilityTask;
import com.obdezo.clipboard.UnlockActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.concurrent.TaskRunner;
import okhttp3.internal.connection.RealConnectionPool;

import app.clipboard.TaskRunnable;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

// The kind value selects which of the merged behaviours this instance carries.
public final class TaskDispatcher implements Callback, ActivityResultCallback, B2.f_2, ActionBarDrawerToggle.Delegate {
    /**
     * Fixed at construction; every interface method either switches on it or casts target to the
     * type its constructor stored, so calling a method meant for another kind fails with a
     * ClassCastException.
     */
    public final int kind;
    public Object target;

    /**
     * Kind 3 leaves target null, 5 starts an AtomicBoolean at false, 16 uses an asynchronous
     * main-looper Handler, and 29 uses a HashMap; any other kind gets an empty insertion-ordered
     * map of value lists, which putAllValues expects.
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
                this.target = new LinkedHashMap();
                break;
        }
    }

    /**
     * The callback of a Drive backup upload: onResponse and onFailure report to backupHandler (a
     * KIND_UPLOAD DriveBackupHandler).
     */
    public TaskDispatcher(DriveBackupHandler backupHandler) {
        this.kind = 18;
        this.target = backupHandler;
    }

    public TaskDispatcher(WorkDatabase workDatabase) {
        this.kind = 12;
        this.target = workDatabase;
    }

    /**
     * okhttp's ConnectionPool(maxIdleConnections, keepAliveDuration, MINUTES) (R8 merged it here,
     * with the time unit folded in).
     */
    public TaskDispatcher(int maxSize, long expiration) {
        this.kind = 6;
        RealConnectionPool connectionPool = new RealConnectionPool(TaskRunner.INSTANCE, maxSize, expiration, TimeUnit.MINUTES);
        this.target = connectionPool;
    }

    /**
     * WorkManager's constraints tracker over the battery, storage and network trackers.
     */
    public TaskDispatcher(Trackers trackers) {
        this.kind = 10;
        this.target = new WorkConstraintsTracker(trackers);
    }

    /**
     * The caller must pass a target of the type that the given kind's methods cast to.
     */
    public TaskDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * runOnUiThread makes the UI update run on the main thread whichever thread delivers the ad
     * callback.
     */
    private final void onUnlockAdFailed(B2.s_2 error) {
        Log.w("UnlockActivity", "Ad failed to load: " + error.H());
        ((UnlockActivity) this.target).runOnUiThread(new TaskRunnable(25, this));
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
     * Returns true only when no constraint of the work spec is unmet; the tracker logs the
     * blocking constraints at debug level.
     */
    public boolean allConstraintsMet(WorkSpec workSpec) {
        return ((WorkConstraintsTracker) this.target).areAllConstraintsMet(workSpec);
    }

    /**
     * play-services-auth-base's clearToken binder call (R8 merged it here). The auth client and
     * its binder proxy are internal to play-services-auth-base; GoogleAuthUtil.clearToken (see
     * DispatchRunnable kind 0) makes this call, and nothing in the app uses this.
     */
    public void accept(Object client, Object resultSource) {
        throw new UnsupportedOperationException("play-services-auth-base makes its own binder calls");
    }

    /**
     * Tink's EngineFactory provider policy (R8 merged it here). Tink is not in this build, and
     * nothing in the app uses this.
     */
    public Object getEngine(String algorithm) {
        throw new UnsupportedOperationException("Tink is not in this build");
    }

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

    /**
     * FragmentManager's IntentSender result callback (R8 merged it here): it handed the result to
     * the fragment that launched the oldest pending IntentSender. The manager's launch queue and
     * fragment store are private to androidx.fragment, which runs its own copy; nothing in the
     * app creates this kind.
     */
    @Override
    public void onActivityResult(Object value) {
        throw new UnsupportedOperationException("FragmentManager delivers its own IntentSender results");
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

    // appcompat's drawer-toggle delegate (R8 merged it here). target is the activity's
    // AppCompatDelegate, whose own toggle delegate reaches the action bar.

    @Override
    public Context getActionBarThemedContext() {
        return ((AppCompatDelegate) this.target).getDrawerToggleDelegate().getActionBarThemedContext();
    }

    @Override
    public Drawable getThemeUpIndicator() {
        return ((AppCompatDelegate) this.target).getDrawerToggleDelegate().getThemeUpIndicator();
    }

    @Override
    public boolean isNavigationVisible() {
        // True only when an action bar exists and shows its home-as-up button.
        return ((AppCompatDelegate) this.target).getDrawerToggleDelegate().isNavigationVisible();
    }

    @Override
    public void onFailure(Call call, IOException exception) {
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
    public void onResponse(Call call, Response response) {
        switch (kind) {
            case 0: {
                PurchaseQueryListener purchaseQueryListener = (PurchaseQueryListener) this.target;
                // The response is closed on every path. The result is true only when the body
                // parses and "trashed" is absent or false; a failed request, missing body or parse
                // error gives false.
                try (Response current = response) {
                    if (!current.isSuccessful()) {
                        purchaseQueryListener.onFolderResult(false);
                    } else {
                        ResponseBody body = current.body();
                        if (body == null) {
                            purchaseQueryListener.onFolderResult(false);
                        } else {
                            JSONObject json = new JSONObject(body.string());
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
                try (Response current = response) {
                    // A failed request is turned into an error built from the response.
                    if (!current.isSuccessful()) {
                        driveBackupHandler.onError(DriveBackupHandler.buildHttpError(current, "Drive upload failed"));
                    } else {
                        ResponseBody body = current.body();
                        if (body == null) {
                            driveBackupHandler.onError(new IOException("Empty response"));
                        } else {
                            // The uploaded file's size is read but not kept; like the backup list,
                            // DriveFile keeps the modified time (0 when missing or malformed).
                            JSONObject json = new JSONObject(body.string());
                            try {
                                Long.parseLong(json.optString("size", "0"));
                            } catch (Throwable ignored) {
                            }
                            String modifiedTime = json.optString("modifiedTime", "");
                            long modifiedAt = 0L;
                            if (!modifiedTime.isEmpty()) {
                                try {
                                    modifiedAt = Instant.parse(modifiedTime).toEpochMilli();
                                } catch (Throwable ignored) {
                                }
                            }
                            // The handler deletes the local file, stores the backup time and
                            // refreshes the settings screen.
                            driveBackupHandler.onSuccess(new DriveFile(modifiedAt, json.optString("id"), json.optString("name")));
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
                Map map = (Map) this.target;
                Collection collection = (Collection) map.get(key);
                if (collection != null) {
                    // Each value is added after its check, so a null partway through leaves
                    // earlier values in the existing collection.
                    for (Object value : iterable) {
                        checkEntryNotNull(key, value);
                        collection.add(value);
                    }
                } else {
                    Iterator iterator = iterable.iterator();
                    // An empty array creates no entry, and a null value throws before put, so a
                    // new key is stored only with all its values.
                    if (iterator.hasNext()) {
                        ArrayList valueList = new ArrayList();
                        while (iterator.hasNext()) {
                            Object value = iterator.next();
                            checkEntryNotNull(key, value);
                            valueList.add(value);
                        }
                        map.put(key, valueList);
                    }
                }
                return;
        }
    }

    @Override
    public void setActionBarDescription(int resId) {
        // Sets the home button's description to resId; does nothing when no action bar exists.
        ((AppCompatDelegate) this.target).getDrawerToggleDelegate().setActionBarDescription(resId);
    }

    @Override
    public void setActionBarUpIndicator(Drawable indicator, int resId) {
        ((AppCompatDelegate) this.target).getDrawerToggleDelegate().setActionBarUpIndicator(indicator, resId);
    }

    // The multimap's entry check (Guava's, as the ads SDK shades it): a null key or value throws.
    private static void checkEntryNotNull(Object key, Object value) {
        if (key == null) {
            throw new NullPointerException("null key in entry: null=" + value);
        }
        if (value == null) {
            throw new NullPointerException("null value in entry: " + key + "=null");
        }
    }
}
