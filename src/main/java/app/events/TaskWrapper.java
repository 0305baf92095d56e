package app.events;

import app.sync.ClipHandler;
import app.sync.ClipItem;
import app.sync.ClipSink;
import app.sync.SegmentCollector;
import app.sync.SyncFileWriter;
import app.sync.SyncRecord;

import K1.n_2;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewStartUpResult;

import app.drive.DispatchRunnable;
import app.util.ReminderHelper;

import com.obdezo.clipboard.ManageProActivity;
import com.obdezo.clipboard.UnlockActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import i5.U_2;
import i5.X_2;
import i5.Y;
import i5.e0_2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Shared callback object; {@code kind} selects which behaviour runs where several are possible.
 */
public final class TaskWrapper implements IntCallback, StateCallback, ClipSink, ClipHandler,
        WebViewCompat.WebViewStartUpCallback, T1.b_2, E0.d_2, ObjectConstructor, Y {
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
                    ReminderHelper.update(activity);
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
                ReminderHelper.show(activity, value);
            }
        }
    }

    @Override
    public Object construct() {
        // Kind 17 builds the object from a Constructor target; every other kind treats target as a
        // Class.
        switch (this.kind) {
            case 17:
                return ConstructorConstructor.s((Constructor) this.target);
            default:
                return ConstructorConstructor.e((Class) this.target);
        }
    }

    @Override
    public Object c() {
        Object source = this.target;
        switch (kind) {
            case 7: {
                S1.h_2 store = (S1.h_2) (S1.c_2) source;
                store.getClass();
                int defaultMetrics = O1.a_2.e;
                E.i builder = new E.i(8, false);
                builder.b_3 = null;
                builder.d = new ArrayList<>();
                builder.c = null;
                builder.e = "";
                HashMap map = new HashMap<>();
                SQLiteDatabase db = store.a();
                db.beginTransaction();
                O1.a_2 metrics;
                try {
                    // The dropped-event rows are read inside a transaction and collected into the
                    // map and builder passed to the reader task.
                    metrics = (O1.a_2) S1.h_2.E(db.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                            new String[0]), new DispatchTask(store, map, builder, 4));
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return metrics;
            }
            case 8: {
                S1.h_2 store = (S1.h_2) (S1.d_2) source;
                // The cutoff is now minus the retention span; for example, 1,000,000 minus 600,000
                // gives 400,000, and anything stamped before that is removed.
                long cutoff = store.b.h() - store.d.d;
                SQLiteDatabase db = store.a();
                db.beginTransaction();
                int delete;
                try {
                    String[] args = {String.valueOf(cutoff)};
                    // Rows older than the cutoff are counted per transport_name and recorded as
                    // MESSAGE_TOO_OLD before they are deleted. Both steps share one transaction,
                    // so the recorded counts match the deleted rows.
                    Cursor cursor = db.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", args);
                    try {
                        while (cursor.moveToNext()) {
                            store.v(cursor.getInt(0), O1.c_2.MESSAGE_TOO_OLD, cursor.getString(1));
                        }
                    } finally {
                        cursor.close();
                    }
                    delete = db.delete("events", "timestamp_ms < ?", args);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return delete;
            }
            case 9: {
                S1.h_2 store = (S1.h_2) ((R1.j_2) source).i;
                SQLiteDatabase db = store.a();
                db.beginTransaction();
                try {
                    // Clearing the dropped-event counts and stamping last_metrics_upload_ms happen
                    // in one transaction, so neither can be saved without the other.
                    db.compileStatement("DELETE FROM log_event_dropped").execute();
                    db.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.b.h()).execute();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return null;
            }
            default: {
                R1.k_2 uploader = (R1.k_2) source;
                for (L1.j_2 context : (Iterable<L1.j_2>) ((S1.h_2) uploader.b).h(new R3.i(3))) {
                    uploader.c.a(context, 1, false);
                }
                return null;
            }
        }
    }

    @Override
    public E0.e_2 f(E0.c_2 configuration) {
        Context context = (Context) this.target;
        v4.h_2.e(context, "$context");
        E0.b_2 callback = (E0.b_2) configuration.e;
        v4.h_2.e(callback, "callback");
        String str = (String) configuration.d;
        // An empty name is rejected as well as null.
        if (str == null || str.length() == 0) {
            throw new IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.");
        }
        return new F0.i(context, str, callback, true, true);
    }

    public G1.e_2 postRequest(A.c_2 request) throws IOException {
        try {
            J1.b_2 backend = (J1.b_2) this.target;
            String tag = "TRuntime.".concat("CctTransportBackend");
            boolean loggable = Log.isLoggable(tag, 4);
            URL url = (URL) request.b_3;
            if (loggable) {
                Log.i(tag, String.format("Making request to: %s", url));
            }
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            // The connect timeout is fixed at 30,000 ms (30 s); the read timeout comes from the
            // backend.
            httpURLConnection.setConnectTimeout(30000);
            httpURLConnection.setReadTimeout(backend.g);
            httpURLConnection.setDoOutput(true);
            // Redirects are not followed here; a 301, 302 or 307 is returned with its Location URL
            // so the caller decides whether to retry there.
            httpURLConnection.setInstanceFollowRedirects(false);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("User-Agent", "datatransport/3.1.8 android/");
            httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
            String str = (String) request.d;
            if (str != null) {
                httpURLConnection.setRequestProperty("X-Goog-Api-Key", str);
            }
            try {
                OutputStream outputStream = httpURLConnection.getOutputStream();
                try {
                    GZIPOutputStream gzipos = new GZIPOutputStream(outputStream);
                    try {
                        D1.e_2 dataEncoder = backend.a_3;
                        K1.i payload = (K1.i) request.c;
                        BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(gzipos));
                        c4.d_2 config = (c4.d_2) dataEncoder.b;
                        c4.e_2 jsonEncoder = new c4.e_2(bufferedWriter, config.a, config.b, config.c, config.d);
                        jsonEncoder.e(payload);
                        // The encoder and writer are flushed before the gzip stream is closed, so
                        // all buffered JSON is compressed before the gzip trailer is written.
                        jsonEncoder.g();
                        jsonEncoder.b.flush();
                    } catch (Throwable error) {
                        try {
                            gzipos.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                        throw error;
                    }
                    gzipos.close();
                } catch (Throwable error) {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                    }
                    throw error;
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (ConnectException | UnknownHostException connectError) {
                a.a_2.l("CctTransportBackend", "Couldn't open connection, returning with 500", connectError);
                return new G1.e_2(500, null, 0L);
            } catch (a4.b_2 | IOException encodeError) {
                a.a_2.l("CctTransportBackend", "Couldn't encode request, returning with 400", encodeError);
                return new G1.e_2(400, null, 0L);
            }
            int responseCode = httpURLConnection.getResponseCode();
            String statusTag = "TRuntime.".concat("CctTransportBackend");
            if (Log.isLoggable(statusTag, 4)) {
                Log.i(statusTag, String.format("Status Code: %d", Integer.valueOf(responseCode)));
            }
            a.a_2.j("CctTransportBackend", "Content-Type: %s", httpURLConnection.getHeaderField("Content-Type"));
            a.a_2.j("CctTransportBackend", "Content-Encoding: %s", httpURLConnection.getHeaderField("Content-Encoding"));
            // Only a 200 response has its body read. Any other non-redirect code returns 0 as the
            // next-request delay.
            if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
                if (responseCode == 200) {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    G1.e_2 response;
                    try {
                        InputStream bodyStream;
                        // The body is decompressed only when the server marks it gzip, even though
                        // gzip was requested.
                        if ("gzip".equals(httpURLConnection.getHeaderField("Content-Encoding"))) {
                            bodyStream = new GZIPInputStream(inputStream);
                        } else {
                            bodyStream = inputStream;
                        }
                        try {
                            long nextRequestMillis = n_2.a(new BufferedReader(new InputStreamReader(bodyStream))).a;
                            response = new G1.e_2(responseCode, null, nextRequestMillis);
                        } catch (Throwable error) {
                            if (bodyStream != null) {
                                try {
                                    bodyStream.close();
                                } catch (Throwable closeError) {
                                    error.addSuppressed(closeError);
                                }
                            }
                            throw error;
                        }
                        if (bodyStream != null) {
                            bodyStream.close();
                        }
                    } catch (Throwable error) {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                        }
                        throw error;
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    return response;
                }
                return new G1.e_2(responseCode, null, 0L);
            }
            URL redirectUrl = new URL(httpURLConnection.getHeaderField("Location"));
            return new G1.e_2(responseCode, redirectUrl, 0L);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void onSuccess(WebViewStartUpResult webViewStartUpResult) {
        Uri uri = WebViewCompat.a;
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

    @Override
    public void run() throws IOException {
        switch (this.kind) {
            case 19:
                ((g5.a_2) this.target).close();
                break;
            default:
                U_2 task = (U_2) this.target;
                X_2 urlRequest = task.d;
                // The compareAndSet makes onResponseStarted fire only on the move out of state 1.
                // A second call, or a call from any other state, does nothing.
                if (urlRequest.f.compareAndSet(1, 4)) {
                    e0_2 responseInfo = urlRequest.o;
                    task.a.onResponseStarted(urlRequest, responseInfo);
                }
                break;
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
