package app.events;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.http.UrlResponseInfo;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.obdezo.clipboard.MainActivityResultRouter;
import com.obdezo.clipboard.MainActivity;
import com.obdezo.clipboard.ConsentFormCallback;
import com.obdezo.clipboard.ConsentManager;
import com.google.android.gms.internal.consent_sdk.C_2;
import com.google.android.gms.internal.consent_sdk.H2_2;
import com.google.android.gms.internal.consent_sdk.H_2;
import com.google.android.gms.internal.consent_sdk.c1_2;
import com.google.android.gms.internal.consent_sdk.m3_2;
import com.google.android.gms.internal.consent_sdk.o_2;
import com.google.android.gms.internal.consent_sdk.p_2;
import com.google.android.gms.internal.consent_sdk.q0_2;
import com.google.android.gms.internal.consent_sdk.q_2;

import httpbridge.ConnectionHandler;
import httpbridge.HttpEngineCallbackAdapter;
import httpbridge.IoRunnable;
import httpbridge.IoSupplier;
import httpbridge.RequestCallbackAdapter;
import httpbridge.ResponseInfoAdapter;
import httpbridge.WrappedResponseInfo;

import app.clipboard2.ClipboardServices;
import app.util.AppUtils;
import builders.ClientMetricsBuilder;
import clientmetrics.ClientMetrics;
import clientmetrics.DropReason;
import clientmetrics.DroppedLogCount;
import clientmetrics.GlobalMetrics;
import clientmetrics.LogSourceMetrics;
import clientmetrics.StorageMetrics;
import clientmetrics.TimeWindow;
import consent.ConsentUpdateListener;
import consentform.FormProvider;
import encoding.Encoding;
import persistence.EventStoreConfig;
import persistence.PersistedEvent;
import persistence.SQLiteEventStore;
import persistence.StoreFunction;
import reminders.ReminderHelper;
import runtime.EncodedPayload;
import runtime.EventBuilder;
import runtime.EventInternal;
import runtime.TransportContext;
import scheduling.PriorityMapping;
import synchronization.GuardedSection;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Runs one of several small callbacks, chosen by {@code kind}, over up to three captured values.
 */
public final class DispatchTask implements IntCallback, GuardedSection, StoreFunction, ConsentUpdateListener, IoSupplier, IoRunnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Argument order is first, second, third, kind. What each of the three values holds depends on
     * kind, and each method casts them to the types it expects.
     */
    public DispatchTask(final Object first, final Object second, final Object third, final int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Kind 2 stores one event and kind 3 reads event rows. Every other kind builds client metrics
     * from a cursor of (log source, drop reason code, count) rows.
     */
    @Override
    public Object apply(final Object o) {
        final DropReason cacheFull = DropReason.CACHE_FULL;
        final Object third = this.third;
        final Object second = this.second;
        final Object first = this.first;
        // Kinds not listed here, including those created for the other interfaces, fall to the
        // metrics branch.
        switch (this.kind) {
            default: {
                final Cursor cursor = (Cursor)o;
                final SQLiteEventStore store = (SQLiteEventStore)first;
                store.getClass();
                HashMap hashMap;
                while (true) {
                    final boolean moveToNext = cursor.moveToNext();
                    hashMap = (HashMap)second;
                    if (!moveToNext) {
                        break;
                    }
                    final String string = cursor.getString(0);
                    final int int1 = cursor.getInt(1);
                    // Codes 0 to 6 map to drop reasons. Any other code is logged and counted as
                    // REASON_UNKNOWN instead of failing the whole read.
                    DropReason reason = DropReason.REASON_UNKNOWN;
                    if (int1 != 0) {
                        if (int1 == 1) {
                            reason = DropReason.MESSAGE_TOO_OLD;
                        }
                        else if (int1 == 2) {
                            reason = cacheFull;
                        }
                        else if (int1 == 3) {
                            reason = DropReason.PAYLOAD_TOO_BIG;
                        }
                        else if (int1 == 4) {
                            reason = DropReason.MAX_RETRIES_REACHED;
                        }
                        else if (int1 == 5) {
                            reason = DropReason.INVALID_PAYLOD;
                        }
                        else if (int1 == 6) {
                            reason = DropReason.SERVER_ERROR;
                        }
                        else {
                            AppUtils.logDebug("SQLiteEventStore", "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN", int1);
                        }
                    }
                    final long long1 = cursor.getLong(2);
                    // Rows for the same log source are grouped under one list, kept in cursor
                    // order.
                    if (!hashMap.containsKey(string)) {
                        hashMap.put(string, new ArrayList());
                    }
                    ((List)hashMap.get(string)).add(new DroppedLogCount(long1, reason));
                }
                final ClientMetricsBuilder builder = (ClientMetricsBuilder)third;
                for (final Object item : hashMap.entrySet()) {
                    final Map.Entry entry = (Map.Entry)item;
                    final int defaultCount = LogSourceMetrics.DEFAULT_COUNT;
                    new ArrayList();
                    ((ArrayList)builder.logSourceMetrics).add(new LogSourceMetrics((String)entry.getKey(), Collections.unmodifiableList((List)entry.getValue())));
                }
                // The reporting window runs from the stored last metrics upload time up to now, as
                // given by the store's clock.
                final long h = store.clock.getTime();
                final SQLiteDatabase a = store.getDb();
                a.beginTransaction();
                TimeWindow timeWindow;
                try {
                    // Relies on global_log_event_state holding at least one row; only the first
                    // row is read.
                    final Cursor rawQuery = a.rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1", new String[0]);
                    try {
                        rawQuery.moveToNext();
                        timeWindow = new TimeWindow(rawQuery.getLong(0), h);
                    }
                    finally {
                        rawQuery.close();
                    }
                    a.setTransactionSuccessful();
                }
                finally {
                    a.endTransaction();
                }
                builder.window = timeWindow;
                // Used size is page_count times page_size, e.g. 250 pages of 4096 bytes gives
                // 1,024,000 bytes.
                final long simpleQueryForLong = store.getDb().compileStatement("PRAGMA page_count").simpleQueryForLong();
                final long simpleQueryForLong2 = store.getDb().compileStatement("PRAGMA page_size").simpleQueryForLong();
                // The reported limit comes from EventStoreConfig.DEFAULT, not from this store's
                // config.
                final long a2 = EventStoreConfig.DEFAULT.maxStorageSizeInBytes;
                final StorageMetrics storageMetrics = new StorageMetrics(simpleQueryForLong * simpleQueryForLong2, a2);
                builder.globalMetrics = new GlobalMetrics(storageMetrics);
                builder.appNamespace = (String)store.namespaceSupplier.get();
                return new ClientMetrics((TimeWindow)builder.window, Collections.unmodifiableList((ArrayList)builder.logSourceMetrics), (GlobalMetrics)builder.globalMetrics, (String)builder.appNamespace);
            }
            case 3: {
                // Reads each event row into a PersistedEvent added to the list in second, all
                // sharing the context in third. Columns: 0 id, 1 transport name, 2 event ms, 3
                // uptime ms, 4 encoding, 5 inline payload, 6 code, 7 inline flag.
                final Cursor cursor2 = (Cursor)o;
                final SQLiteEventStore store2 = (SQLiteEventStore)first;
                store2.getClass();
                while (cursor2.moveToNext()) {
                    final long long2 = cursor2.getLong(0);
                    final boolean b = cursor2.getInt(7) != 0;
                    final EventBuilder eventBuilder = new EventBuilder();
                    eventBuilder.metadata = new HashMap<String, String>();
                    final String string2 = cursor2.getString(1);
                    // A row with a null transport name aborts the whole read.
                    if (string2 == null) {
                        throw new NullPointerException("Null transportName");
                    }
                    eventBuilder.transportName = string2;
                    eventBuilder.eventMillis = cursor2.getLong(2);
                    eventBuilder.uptimeMillis = cursor2.getLong(3);
                    if (b) {
                        final String string3 = cursor2.getString(4);
                        Encoding encoding;
                        // A null encoding column falls back to DEFAULT_ENCODING.
                        if (string3 == null) {
                            encoding = SQLiteEventStore.DEFAULT_ENCODING;
                        }
                        else {
                            encoding = new Encoding(string3);
                        }
                        eventBuilder.payload = new EncodedPayload(encoding, cursor2.getBlob(5));
                    }
                    else {
                        final String string4 = cursor2.getString(4);
                        Encoding encoding2;
                        if (string4 == null) {
                            encoding2 = SQLiteEventStore.DEFAULT_ENCODING;
                        }
                        else {
                            encoding2 = new Encoding(string4);
                        }
                        // Non-inline payloads are rebuilt from event_payloads rows. Ordering by
                        // sequence_num keeps the chunks in write order before they are joined.
                        final Cursor query = store2.getDb().query("event_payloads", new String[] { "bytes" }, "event_id = ?", new String[] { String.valueOf(long2) }, (String)null, (String)null, "sequence_num");
                        byte[] array;
                        try {
                            final ArrayList list = new ArrayList();
                            int n = 0;
                            while (query.moveToNext()) {
                                final byte[] blob = query.getBlob(0);
                                list.add(blob);
                                n += blob.length;
                            }
                            // The first pass sums the lengths so one array is allocated. For
                            // example, chunks of 1000, 1000 and 200 bytes give 2200 bytes. With no
                            // chunk rows the payload is empty.
                            array = new byte[n];
                            int j = 0;
                            int n2 = 0;
                            while (j < list.size()) {
                                final byte[] array2 = (byte[])list.get(j);
                                System.arraycopy(array2, 0, array, n2, array2.length);
                                n2 += array2.length;
                                ++j;
                            }
                        }
                        finally {
                            query.close();
                        }
                        eventBuilder.payload = new EncodedPayload(encoding2, array);
                    }
                    // The code is set only when the column is not null.
                    if (!cursor2.isNull(6)) {
                        eventBuilder.code = cursor2.getInt(6);
                    }
                    ((ArrayList)second).add(new PersistedEvent(long2, (TransportContext)third, eventBuilder.build()));
                }
                return null;
            }
            case 2: {
                // Runs inside the store's transaction. second is the event and third its context.
                // Returns the new event row id, or -1 when the store is full.
                final SQLiteDatabase sqLiteDatabase = (SQLiteDatabase)o;
                final SQLiteEventStore store3 = (SQLiteEventStore)first;
                // The size check happens before any insert. A full store records one CACHE_FULL
                // drop and writes nothing.
                if (store3.getDb().compileStatement("PRAGMA page_count").simpleQueryForLong() * store3.getDb().compileStatement("PRAGMA page_size").simpleQueryForLong() >= store3.config.maxStorageSizeInBytes) {
                    store3.recordLogEventDropped(1L, cacheFull, ((EventInternal)second).transportName);
                    return -1L;
                }
                // An existing context row is reused. Otherwise one is created with next_request_ms
                // 0 and extras Base64-encoded with default flags.
                final Long f = SQLiteEventStore.getTransportContextId(sqLiteDatabase, (TransportContext)third);
                long l;
                if (f != null) {
                    l = f;
                }
                else {
                    final ContentValues contentValues = new ContentValues();
                    contentValues.put("backend_name", ((TransportContext)third).backendName);
                    contentValues.put("priority", PriorityMapping.toInt(((TransportContext)third).priority));
                    contentValues.put("next_request_ms", (Integer)0);
                    if (((TransportContext)third).extras != null) {
                        contentValues.put("extras", Base64.encodeToString((byte[])((TransportContext)third).extras, 0));
                    }
                    l = sqLiteDatabase.insert("transport_contexts", (String)null, contentValues);
                }
                final EncodedPayload c2 = ((EventInternal)second).payload;
                final byte[] b2 = c2.bytes;
                // Payloads up to maxBlobByteSizePerRow bytes stay inline. Larger ones leave an
                // empty payload in the events row.
                final boolean b3 = b2.length <= store3.config.maxBlobByteSizePerRow;
                final ContentValues contentValues2 = new ContentValues();
                contentValues2.put("context_id", l);
                contentValues2.put("transport_name", ((EventInternal)second).transportName);
                contentValues2.put("timestamp_ms", ((EventInternal)second).eventMillis);
                contentValues2.put("uptime_ms", ((EventInternal)second).uptimeMillis);
                contentValues2.put("payload_encoding", c2.encoding.name);
                contentValues2.put("code", ((EventInternal)second).code);
                contentValues2.put("num_attempts", (Integer)0);
                contentValues2.put("inline", b3);
                byte[] array4;
                if (b3) {
                    array4 = c2.bytes;
                }
                else {
                    array4 = new byte[0];
                }
                contentValues2.put("payload", array4);
                final long insert = sqLiteDatabase.insert("events", (String)null, contentValues2);
                if (!b3) {
                    // Payloads larger than one row are stored in ordered chunks.
                    final int n3 = (int)Math.ceil(((EventInternal)second).payload.bytes.length / (double)store3.config.maxBlobByteSizePerRow);
                    for (int k = 1; k <= n3; ++k) {
                        final byte[] array5 = ((EventInternal)second).payload.bytes;
                        final int n4 = (k - 1) * store3.config.maxBlobByteSizePerRow;
                        final byte[] copy = Arrays.copyOfRange(array5, n4, Math.min(store3.config.maxBlobByteSizePerRow * k, array5.length));
                        final ContentValues contentValues3 = new ContentValues();
                        contentValues3.put("event_id", insert);
                        contentValues3.put("sequence_num", k);
                        contentValues3.put("bytes", copy);
                        sqLiteDatabase.insert("event_payloads", (String)null, contentValues3);
                    }
                }
                // Each metadata entry becomes its own row tied to the new event id.
                for (final Object item : Collections.unmodifiableMap(((EventInternal)second).metadata).entrySet()) {
                    final Map.Entry entry2 = (Map.Entry)item;
                    final ContentValues contentValues4 = new ContentValues();
                    contentValues4.put("event_id", insert);
                    contentValues4.put("name", (String)entry2.getKey());
                    contentValues4.put("value", (String)entry2.getValue());
                    sqLiteDatabase.insert("event_metadata", (String)null, contentValues4);
                }
                return insert;
            }
        }
    }

    @Override
    public void onConsentUpdated() {
        // first is the consent manager, second the activity, third the result router.
        final ConsentManager consentManager = (ConsentManager)this.first;
        final MainActivity mainActivity = (MainActivity)this.second;
        final boolean finishing = mainActivity.isFinishing();
        final MainActivityResultRouter mainActivityResultRouter = (MainActivityResultRouter)this.third;
        // A finishing or destroyed activity cannot show a form, so the flow proceeds at once.
        if (finishing || mainActivity.isDestroyed()) {
            consentManager.proceed(mainActivityResultRouter);
            return;
        }
        final ConsentFormCallback consentFormCallback = new ConsentFormCallback(consentManager, mainActivityResultRouter, 1);
        final com.google.android.gms.internal.consent_sdk.b_2 a = com.google.android.gms.internal.consent_sdk.b_2.a(mainActivity);
        final c1_2 consentInfo = (c1_2)((m3_2)a.h).e();
        final com.google.android.gms.internal.consent_sdk.g_2 a2 = consentInfo.a;
        final SharedPreferences prefs = a2.b;
        int status = 0;
        // When the misconfigured flag is set, or the status is 1 or 3, no form is loaded and the
        // callback is dismissed directly.
        if (!prefs.getBoolean("is_pub_misconfigured", false)) {
            // The stored status is read only when consentInfo.b() is true; otherwise it stays 0.
            if (consentInfo.b()) {
                status = a2.b.getInt("consent_status", 0);
            }
            if (status != 1 && status != 3) {
                final C_2 c_2 = (C_2)((m3_2)a.g).e();
                ((Queue<Long>)c_2.i.get()).add(System.currentTimeMillis());
                final p_2 formSource = (p_2)((m3_2)a.e).e();
                H_2.a();
                final o_2 formRequest = new o_2(mainActivity, consentFormCallback);
                final H2_2 errorCallback = new H2_2(3, consentFormCallback);
                formSource.getClass();
                H_2.a();
                final q_2 form = (q_2)formSource.c.get();
                if (form == null) {
                    // With no form, only the error callback runs; the handleFormError(null) below is skipped.
                    errorCallback.d(new q0_2(3, "No available form can be built.").a());
                    return;
                }
                final com.google.android.gms.internal.consent_sdk.c_2 component = (com.google.android.gms.internal.consent_sdk.c_2)formSource.a.e();
                component.getClass();
                final com.google.android.gms.internal.consent_sdk.b_2 graph = component.a;
                final H2_2 graphRoot = (H2_2)graph.b;
                final m3_2 provider = m3_2.a(new com.google.android.gms.internal.consent_sdk.e_2(graphRoot, 2));
                final H2_2 formValue = new H2_2(8, form);
                final H2_2 formHolder = new H2_2(7);
                H2_2 b4;
                m3_2 c4;
                final EventBuilder eventBuilder = new EventBuilder(b4 = (H2_2)graph.b, provider, (m3_2)graph.f, (com.google.android.gms.internal.consent_sdk.f_2)graph.i, formHolder, c4 = (m3_2)graph.c);
                final o_2 formOwner = new o_2(provider, eventBuilder);
                final m3_2 formProvider = m3_2.a(new FormProvider(b4, (m3_2)graph.d, provider, c4, formValue, formOwner, (m3_2)graph.g));
                // The holder may be filled only once; a second fill throws.
                if ((m3_2)formHolder.b != null) {
                    throw new IllegalStateException();
                }
                formHolder.b = formProvider;
                final com.google.android.gms.internal.consent_sdk.l_2 consentForm = (com.google.android.gms.internal.consent_sdk.l_2)formHolder.e();
                consentForm.n = true;
                consentForm.b(formRequest, errorCallback);
                return;
            }
        }
        consentFormCallback.handleFormError(null);
    }

    @Override
    public Object execute() {
        // first is the services holder, second the transport context, third the event.
        final ClipboardServices clipboardServices = (ClipboardServices)this.first;
        final SQLiteEventStore store = (SQLiteEventStore)clipboardServices.eventStore;
        store.getClass();
        final TransportContext transportContext = (TransportContext)this.second;
        final EventInternal event = (EventInternal)this.third;
        final String tag = "TRuntime.".concat("SQLiteEventStore");
        // Level 3 is Log.DEBUG; the message is built only when that level is enabled.
        if (Log.isLoggable(tag, 3)) {
            Log.d(tag, "Storing event with priority=" + transportContext.priority + ", name=" + event.transportName + " for destination " + transportContext.backendName);
        }
        ((Long)store.inTransaction(new DispatchTask(store, event, transportContext, 2))).getClass();
        clipboardServices.workScheduler.schedule(transportContext, 1, false);
        return null;
    }

    @Override
    public void onResult(final int activityCode) {
        ((View)this.first).setEnabled(true);
        final AppCompatActivity hostActivity = (AppCompatActivity)this.second;
        if (hostActivity.isFinishing()) {
            return;
        }
        if (hostActivity.isDestroyed()) {
            return;
        }
        ReminderHelper.applyResult(hostActivity, activityCode);
        ReminderHelper.refresh(hostActivity);
        ((Runnable)this.third).run();
    }

    @Override
    public Object handleResponse() throws IOException {
        // Kind 6 forwards a completed read; every other kind forwards a redirect. The response
        // info is wrapped anew on each call.
        switch (this.kind) {
            case 6: {
                final UrlResponseInfo info = (UrlResponseInfo)this.second;
                final HttpEngineCallbackAdapter adapter = (HttpEngineCallbackAdapter)this.first;
                adapter.getClass();
                final ResponseInfoAdapter wrapped = ResponseInfoAdapter.wrap(info);
                adapter.callback.onReadCompleted(adapter.request, wrapped, (ByteBuffer)this.third);
                return null;
            }
            default: {
                final UrlResponseInfo info = (UrlResponseInfo)this.second;
                final HttpEngineCallbackAdapter adapter = (HttpEngineCallbackAdapter)this.first;
                adapter.getClass();
                final ResponseInfoAdapter wrapped = ResponseInfoAdapter.wrap(info);
                adapter.callback.onRedirectReceived(adapter.request, wrapped, (String)this.third);
                return null;
            }
        }
    }

    @Override
    public void run() throws IOException {
        switch (this.kind) {
            case 8: {
                final RequestCallbackAdapter requestCallbackAdapter = (RequestCallbackAdapter)this.first;
                final ConnectionHandler handler = requestCallbackAdapter.request;
                // Delivery happens only when the state moves from 5 to 4 atomically. Otherwise the
                // read is dropped silently, so each transition delivers at most once.
                if (handler.state.compareAndSet(5, 4)) {
                    requestCallbackAdapter.callback.onReadCompleted(handler, (org.chromium.net.UrlResponseInfo)this.second, (ByteBuffer)this.third);
                    break;
                }
                break;
            }
            default: {
                ((RequestCallbackAdapter)this.first).callback.onRedirectReceived(((RequestCallbackAdapter)this.first).request, (WrappedResponseInfo)this.second, (String)this.third);
                break;
            }
        }
    }
}
