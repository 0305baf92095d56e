package app.events;

import app.sync.ClipHandler;
import app.sync.ClipItem;
import app.sync.ClipSink;
import app.sync.SegmentCollector;
import app.sync.SyncFileWriter;
import app.sync.SyncRecord;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewStartUpResult;

import app.drive.DispatchRunnable;

import com.obdezo.clipboard.ManageProActivity;
import com.obdezo.clipboard.UnlockActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.UnsafeAllocator;
import com.google.gson.internal.reflect.ReflectionHelper;

import kotlin.jvm.internal.Intrinsics;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Shared callback object; {@code kind} selects which behaviour runs where several are possible.
 */
public final class TaskWrapper implements IntCallback, StateCallback, ClipSink, ClipHandler,
        WebViewCompat.WebViewStartUpCallback, SynchronizationGuard.CriticalSection, SupportSQLiteOpenHelper.Factory,
        ObjectConstructor {
    /**
     * The same object serves several interfaces. Each method casts target to the type it needs, so
     * a wrapper built with the wrong target type throws ClassCastException when that method runs.
     */
    public final int kind;
    public final Object target;

    public TaskWrapper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(SyncRecord record) {
        ClipItem clipItem = (ClipItem) record;
        SegmentCollector collector = (SegmentCollector) this.target;
        collector.items.add(clipItem);
        // The count uses string lengths, so it counts characters, not encoded bytes. Null title or
        // content counts as 0.
        long pending = collector.pendingBytes;
        int contentLength = clipItem.content == null ? 0 : clipItem.content.length();
        int titleLength = clipItem.title == null ? 0 : clipItem.title.length();
        collector.pendingBytes = pending + (contentLength + titleLength);
        // Flush once the batch holds 500 items or about 4,000,000 characters.
        if (collector.items.size() < 500 && collector.pendingBytes < 4000000L) {
            return;
        }
        collector.flush();
    }

    @Override
    public boolean handle(ClipItem clipItem, long plusDiff) {
        ((SyncFileWriter) target).writeClip(clipItem);
        return true;
    }

    @Override
    public void onResult(int result) {
        // Kind 0 forwards the result with checked set to true. Other kinds refresh
        // ManageProActivity only while it is neither finishing nor destroyed.
        switch (this.kind) {
            case 0:
                ((StateCallback) this.target).onStateChanged(result, true);
                break;
            default:
                int defaultValue = ManageProActivity.defaultValue;
                ManageProActivity activity = (ManageProActivity) this.target;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    EntitlementClient.update(activity);
                    activity.updateStatus();
                }
                break;
        }
    }

    @Override
    public void onStateChanged(int value, boolean checked) {
        // Nothing is shown unless checked is true, and never on an activity that is finishing or
        // destroyed.
        if (checked) {
            Activity activity = (androidx.appcompat.app.AppCompatActivity) this.target;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                EntitlementClient.show(activity, value);
            }
        }
    }

    @Override
    public Object construct() {
        // Gson's ConstructorConstructor object constructors. Kind 17 builds the object from a
        // Constructor target (the no-args constructor); every other kind treats target as a Class
        // and allocates it without a constructor.
        switch (this.kind) {
            case 17: {
                Constructor constructor = (Constructor) this.target;
                try {
                    return constructor.newInstance();
                } catch (InstantiationException e) {
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e.getCause());
                } catch (IllegalAccessException e) {
                    throw ReflectionHelper.createExceptionForUnexpectedIllegalAccess(e);
                }
            }
            default: {
                Class rawType = (Class) this.target;
                try {
                    return UnsafeAllocator.INSTANCE.newInstance(rawType);
                } catch (Exception e) {
                    throw new RuntimeException("Unable to create instance of " + rawType + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e);
                }
            }
        }
    }

    /**
     * datatransport critical sections (R8 merged them here). The store's database, its clock and
     * config, and the uploader's fields are package-private or private in datatransport 3.1.8,
     * so each kind runs the store's public call that does the same job; the library runs its own
     * copies, and nothing in the app creates these kinds.
     */
    @Override
    public Object execute() {
        Object source = this.target;
        switch (kind) {
            case 7:
                // Builds the client metrics: dropped-event counts per log source, the time window
                // since the last metrics upload and the storage use.
                return ((SQLiteEventStore) source).loadClientMetrics();
            case 8:
                // Drops events older than the retention span, recording them as MESSAGE_TOO_OLD.
                return ((SQLiteEventStore) source).cleanUp();
            case 9:
                // Clears the dropped-event counts and stamps the metrics upload time. The uploader
                // keeps its metrics store private, so this kind takes the store itself.
                ((ClientHealthMetricsStore) source).resetClientMetrics();
                return null;
            default:
                // Schedules an upload for every context that has stored events.
                ((WorkInitializer) source).ensureContextsScheduled();
                return null;
        }
    }

    /**
     * WorkManager's database factory: the database goes into the no-backup directory and may be
     * rebuilt when it cannot be opened.
     */
    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        Context context = (Context) this.target;
        Intrinsics.checkNotNullParameter(context, "$context");
        SupportSQLiteOpenHelper.Callback callback = configuration.callback;
        Intrinsics.checkNotNullParameter(callback, "callback");
        String str = configuration.name;
        // An empty name is rejected as well as null.
        if (str == null || str.length() == 0) {
            throw new IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.");
        }
        return new FrameworkSQLiteOpenHelperFactory().create(new SupportSQLiteOpenHelper.Configuration.Builder(context).name(str).callback(callback).noBackupDirectory(true).allowDataLossOnRecovery(true).build());
    }

    /**
     * datatransport's CctTransportBackend upload (R8 merged it here): a gzip JSON POST to the
     * log endpoint. The backend's request and response types and its encoder are package-private
     * in transport-backend-cct; the library sends its own uploads, and nothing in the app calls
     * this.
     */
    public Object postRequest(Object request) throws IOException {
        throw new UnsupportedOperationException("CctTransportBackend sends its own requests");
    }

    @Override
    public void onSuccess(WebViewStartUpResult webViewStartUpResult) {
        // Posted to the main looper, so the wrapped callback always runs on the main thread,
        // whichever thread reports start-up.
        new Handler(Looper.getMainLooper()).post(new DispatchRunnable((WebViewCompat.WebViewStartUpCallback) target, 6, webViewStartUpResult));
    }

    public void onUnlockResult(boolean isUnlocked) {
        int defaultFlags = UnlockActivity.defaultFlags;
        UnlockActivity unlockActivity = (UnlockActivity) this.target;
        // An ad is loaded only after a successful unlock.
        if (isUnlocked) {
            unlockActivity.loadAd();
        } else {
            unlockActivity.getClass();
        }
    }

    public void run() throws IOException {
        switch (this.kind) {
            case 19:
                ((Closeable) this.target).close();
                break;
            default:
                // Cronet's HttpEngine bridge (R8 merged it here): onResponseStarted passed on once
                // the request left its started state. The bridge's classes are not in this build,
                // only Cronet's API, and nothing in the app creates this kind.
                throw new UnsupportedOperationException("Cronet HttpEngine bridge is not in this build");
        }
    }

    /**
     * Reads a row whose columns must be in this fixed order, 0 to 15. Null text columns get
     * defaults: "clipboard" for the group and "text/plain" for the mime type.
     */
    public boolean readEvent(Cursor cursor, long plusDiff) throws IOException {
        ClipItem item = new ClipItem();
        item.uid = cursor.isNull(0) ? "" : cursor.getString(0);
        item.groupUid = cursor.isNull(1) ? "clipboard" : cursor.getString(1);
        item.title = cursor.isNull(2) ? "" : cursor.getString(2);
        item.content = cursor.isNull(3) ? "" : cursor.getString(3);
        item.pinned = cursor.getInt(4) != 0;
        item.timestamp = cursor.getLong(5);
        item.timestampOrder = cursor.getLong(6);
        item.mime = cursor.isNull(7) ? "text/plain" : cursor.getString(7);
        item.imageSha256 = cursor.isNull(8) ? "" : cursor.getString(8);
        item.width = cursor.getInt(9);
        item.height = cursor.getInt(10);
        item.sizeBytes = cursor.getLong(11);
        item.updatedAt = cursor.getLong(12);
        item.deleted = cursor.getInt(13) != 0;
        item.lastEditor = cursor.isNull(14) ? "" : cursor.getString(14);
        String extrasJson = cursor.isNull(15) ? "" : cursor.getString(15);
        JsonObject jsonObject = null;
        // Empty, malformed or non-object extras leave extras null instead of failing the row.
        if (extrasJson != null && !extrasJson.isEmpty()) {
            try {
                JsonElement element = JsonParser.parseString(extrasJson);
                if (element.isJsonObject()) {
                    jsonObject = element.getAsJsonObject();
                }
            } catch (Throwable ignored) {
            }
        }
        item.extras = jsonObject;
        // The handler's return value is passed back unchanged.
        return ((ClipHandler) target).handle(item, plusDiff);
    }

    /**
     * Throws any Throwable, checked ones included, without wrapping it; T is erased, so the cast
     * never runs. The RuntimeException return type only lets callers write "throw rethrow(x)", so
     * the compiler treats that path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
