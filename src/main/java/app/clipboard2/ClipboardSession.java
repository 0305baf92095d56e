package app.clipboard2;

import app.settings.StringUtils;
import app.settings.DeviceIdentity;

import flow.FlowState;
import flow.WritableFlow;

import flowsupport.FlowSymbols;

import http.HeaderList;
import http.HeadersBuilder;
import http.OutgoingRequest;
import http.ParsedUrl;
import http.UrlBuilder;

import httputil.ArrayChecks;

import insets.EdgeInsetsListener;

import paths.SegmentNames;

import ads_mobile_sdk.bj1;
import ads_mobile_sdk.eu0;
import ads_mobile_sdk.pd;
import ads_mobile_sdk.ul0;
import ads_mobile_sdk.zt0;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.HandlerThread;
import android.os.Parcel;
import android.os.Parcelable;

import app.common.FileNames;
import app.common.MessageBuilder;
import app.common.ParcelHelper;
import app.common.RemoteInterface;
import app.common.RemoteInterfaceProxy;

import backend.BackendLookup;

import com.obdezo.clipboard.database.ClippingItem;
import com.obdezo.clipboard.database.GroupItem;

import connection.ConnectionFailureListener;
import connection.ConnectionListener;
import connection.ServiceClient;

import factory.ComponentFactory;

import inject.ValueProvider;

import parceling.ReceiverRegistry;

import provision.ProvidedInstance;

import scheduling.TaskScheduler;

import status.ResultMessage;

import storage.EventStorage;

import support.DisplayUtils;
import support.EmptyMapHolder;
import support.MapCopies;

import sync.SyncGuard;

import text.TextMatching;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BiConsumer;

import v4.Preconditions;

/**
 * The five Object fields have no fixed meaning. Each constructor gives them a role, and each
 * method casts them to the role it expects. Calling a method on an instance built by a different
 * constructor throws ClassCastException.
 */
public final class ClipboardSession implements ComponentFactory, ConnectionListener, ConnectionFailureListener {
    public Object tags;
    public Object httpMethod;
    public Object url;
    public Object headers;
    public Object body;

    /**
     * Request form: empty tags, GET and an empty header list. build() fails until setUrl has run.
     */
    public ClipboardSession() {
        this.tags = new LinkedHashMap();
        this.httpMethod = "GET";
        this.headers = new HeadersBuilder(0);
    }

    /**
     * List form: url holds every item, httpMethod the filtered view, headers the result callback
     * and body the listener whose kind picks the item type. A null list gives two empty lists.
     * tags, the last query, starts null, so the first filter shows everything.
     */
    public ClipboardSession(List list, BiConsumer biConsumer, EdgeInsetsListener edgeInsetsListener) {
        ArrayList sourceList = new ArrayList();
        this.url = sourceList;
        ArrayList filteredList = new ArrayList();
        this.httpMethod = filteredList;
        if (list != null) {
            sourceList.addAll(list);
            filteredList.addAll(list);
        }
        this.headers = biConsumer;
        this.body = edgeInsetsListener;
    }

    /**
     * State form: url holds a mutable copy of initialState. headers and body map keys to flows
     * that setTag keeps in step.
     */
    public ClipboardSession(Map initialState) {
        Preconditions.checkParameterNotNull(initialState, "initialState");
        this.url = MapCopies.toMutableMap(initialState);
        this.httpMethod = new LinkedHashMap();
        this.headers = new LinkedHashMap();
        this.body = new LinkedHashMap();
        this.tags = new androidx.activity.d_2(1, this);
    }

    /**
     * Service form: the handler thread must be started before the client is made, because the
     * client runs on its looper. Replies are put on the body queue.
     */
    public ClipboardSession(Context context, String first, String second) {
        this.httpMethod = first;
        this.headers = second;
        HandlerThread handlerThread = new HandlerThread("GassClient");
        this.tags = handlerThread;
        handlerThread.start();
        ServiceClient client = new zt0(9200000, context, handlerThread.getLooper(), this, this);
        this.url = client;
        this.body = new LinkedBlockingQueue();
        client.checkAvailabilityAndConnect();
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        try {
            LinkedBlockingQueue queue = (LinkedBlockingQueue) this.body;
            MessageBuilder builder = pd.w();
            builder.setTimestamp(32768L);
            queue.put((pd) builder.build());
        } catch (InterruptedException unused) {
        }
    }

    public final void useGet() {
        method("GET", null);
    }

    @Override
    public final void onConnectionFailed(ResultMessage resultMessage) {
        try {
            LinkedBlockingQueue queue = (LinkedBlockingQueue) this.body;
            MessageBuilder builder = pd.w();
            builder.setTimestamp(32768L);
            queue.put((pd) builder.build());
        } catch (InterruptedException unused) {
        }
    }

    /**
     * Keeps any earlier values under the same name; setHeader replaces them instead.
     */
    public final void addHeader(String name, String value) {
        Preconditions.checkParameterNotNull(name, "name");
        Preconditions.checkParameterNotNull(value, "value");
        HeadersBuilder builder = (HeadersBuilder) this.headers;
        builder.getClass();
        DisplayUtils.checkHeaderName(name);
        DisplayUtils.checkHeaderValue(value, name);
        builder.add(name, value);
    }

    public final OutgoingRequest build() {
        ParsedUrl parsedUrl = (ParsedUrl) this.url;
        if (parsedUrl == null) {
            throw new IllegalStateException("url == null");
        }
        String method = (String) this.httpMethod;
        HeaderList headerList = ((HeadersBuilder) this.headers).build();
        DeviceIdentity deviceIdentity = (DeviceIdentity) this.body;
        Map tags = (LinkedHashMap) this.tags;
        byte[] emptyBytes = ArrayChecks.EMPTY;
        // The tags are copied, so setTag calls after build do not change a request already built.
        // No tags share one empty map.
        Preconditions.checkParameterNotNull(tags, "<this>");
        Map tagsCopy;
        if (tags.isEmpty()) {
            tagsCopy = EmptyMapHolder.EMPTY;
        } else {
            tagsCopy = Collections.unmodifiableMap(new LinkedHashMap(tags));
            Preconditions.checkValueNotNull(tagsCopy, "{\n    Collections.unmodi\u2026(LinkedHashMap(this))\n  }");
        }
        return new OutgoingRequest(parsedUrl, method, headerList, deviceIdentity, tagsCopy);
    }

    /**
     * The query is kept in tags so setItems can apply it again. A null or blank query lists every
     * item and passes TRUE to the callback. Matching ignores case: "Ab" matches a group named
     * "lab". A null group name never matches.
     */
    public final void filter(String query) {
        this.tags = query;
        ArrayList result = (ArrayList) this.httpMethod;
        result.clear();
        boolean hasQuery = (query == null || query.trim().isEmpty()) ? false : true;
        ArrayList source = (ArrayList) this.url;
        if (hasQuery) {
            String queryLower = query.toLowerCase();
            Iterator it = source.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                int kind = ((EdgeInsetsListener) this.body).kind;
                boolean matches = false;
                // kind 23 matches clippings by title or content, any other kind matches groups by name
                switch (kind) {
                    case 23:
                        ClippingItem clippingItem = (ClippingItem) next;
                        String queryLower2 = queryLower.toLowerCase();
                        if (StringUtils.contains(clippingItem.getTitle(), queryLower2) || StringUtils.contains(clippingItem.getContent(), queryLower2)) {
                            matches = true;
                        }
                        break;
                    default:
                        GroupItem groupItem = (GroupItem) next;
                        String queryLower3 = queryLower.toLowerCase();
                        if (groupItem.getName() != null && groupItem.getName().toLowerCase().contains(queryLower3)) {
                            matches = true;
                        }
                        break;
                }
                if (matches) {
                    result.add(next);
                }
            }
        } else {
            result.addAll(source);
        }
        ((BiConsumer) this.headers).accept(new ArrayList(result), !hasQuery ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * An empty method is rejected. POST, PUT, PATCH, PROPPATCH and REPORT need a body. With a
     * body, SegmentNames.permitsBody must accept the method. The method and body are stored only
     * after both checks pass.
     */
    public final void method(String method, DeviceIdentity deviceIdentity) {
        Preconditions.checkParameterNotNull(method, "method");
        if (method.length() <= 0) {
            throw new IllegalArgumentException("method.isEmpty() == true");
        }
        if (deviceIdentity == null) {
            if (method.equals("POST") || method.equals("PUT") || method.equals("PATCH") || method.equals("PROPPATCH") || method.equals("REPORT")) {
                throw new IllegalArgumentException(FileNames.concat("method ", method, " must have a request body.").toString());
            }
        } else if (!SegmentNames.permitsBody(method)) {
            throw new IllegalArgumentException(FileNames.concat("method ", method, " must not have a request body.").toString());
        }
        this.httpMethod = method;
        this.body = deviceIdentity;
    }

    /**
     * One exchange per connection. A reply or a default message is queued, and then the client is
     * disconnected and the handler thread quits.
     */
    @Override
    public final void onConnected() {
        RemoteInterface service;
        HandlerThread handlerThread = (HandlerThread) this.tags;
        LinkedBlockingQueue queue = (LinkedBlockingQueue) this.body;
        ServiceClient client = (ServiceClient) this.url;
        try {
            service = (RemoteInterface) client.getService();
        } catch (DeadObjectException | IllegalStateException unused) {
            service = null;
        }
        if (service != null) {
            try {
                String first = (String) this.httpMethod;
                String second = (String) this.headers;
                com.google.android.gms.internal.auth.a_2 proxy = (RemoteInterfaceProxy) service;
                Parcel request = Parcel.obtain();
                request.writeInterfaceToken(proxy.c);
                int helperFlags = ParcelHelper.flags;
                request.writeInt(1);
                int header = ReceiverRegistry.beginObject(20293, request);
                ReceiverRegistry.writeHeader(request, 1, 4);
                request.writeInt(1);
                ReceiverRegistry.writeString(request, 2, first);
                ReceiverRegistry.writeString(request, 3, second);
                ReceiverRegistry.finishObject(header, request);
                Parcel reply = proxy.a(1, request);
                Parcelable.Creator<eu0> creator = eu0.CREATOR;
                // A leading 0 in the reply yields null. The dereference below then throws, and the
                // catch queues the default message.
                eu0 response = reply.readInt() == 0 ? null : creator.createFromParcel(reply);
                reply.recycle();
                // b is parsed from c on first use, and c is cleared afterwards. A parse failure
                // becomes IllegalStateException, which also ends in the default message.
                if (response.b == null) {
                    try {
                        response.b = pd.a(response.c, ul0.a());
                        response.c = null;
                    } catch (bj1 | NullPointerException e) {
                        throw new IllegalStateException(e);
                    }
                }
                response.a();
                queue.put(response.b);
            } catch (Throwable th) {
                // any failure above queues a default message instead
                try {
                    MessageBuilder builder = pd.w();
                    builder.setTimestamp(32768L);
                    queue.put((pd) builder.build());
                } catch (InterruptedException unused2) {
                } catch (Throwable th2) {
                    // If even the default message cannot be queued, this still disconnects and
                    // quits the thread before rethrowing.
                    if (client != null && (client.isConnected() || client.isConnecting())) {
                        client.disconnect();
                    }
                    handlerThread.quit();
                    throw th2;
                }
            }
            if (client != null && (client.isConnected() || client.isConnecting())) {
                client.disconnect();
            }
            handlerThread.quit();
        }
    }

    /**
     * Removes every existing value for the name before adding, leaving exactly one.
     */
    public final void setHeader(String name, String value) {
        Preconditions.checkParameterNotNull(value, "value");
        HeadersBuilder builder = (HeadersBuilder) this.headers;
        builder.getClass();
        DisplayUtils.checkHeaderName(name);
        DisplayUtils.checkHeaderValue(value, name);
        builder.removeAll(name);
        builder.add(name, value);
    }

    /**
     * Stores the value in the state map and pushes it to any flow registered under the key in
     * either map. Flows receive null as FlowSymbols.NULL_VALUE.
     */
    public final void setTag(Object value, String key) {
        Preconditions.checkParameterNotNull(key, "key");
        ((LinkedHashMap) this.url).put(key, value);
        WritableFlow entryFlow = (WritableFlow) ((LinkedHashMap) this.headers).get(key);
        if (entryFlow != null) {
            ((FlowState) entryFlow).updateState(null, value == null ? FlowSymbols.NULL_VALUE : value);
        }
        WritableFlow otherFlow = (WritableFlow) ((LinkedHashMap) this.body).get(key);
        if (otherFlow != null) {
            ((FlowState) otherFlow).updateState(null, value == null ? FlowSymbols.NULL_VALUE : value);
        }
    }

    /**
     * Makes a new ClipboardServices on every call from the current provider values. The scheduler
     * comes from a ProvidedInstance rather than a ValueProvider.
     */
    @Override
    public final Object get() {
        Executor executor = (Executor) ((ValueProvider) this.url).get();
        BackendLookup backendLookup = (BackendLookup) ((ValueProvider) this.httpMethod).get();
        TaskScheduler taskScheduler = (TaskScheduler) ((ProvidedInstance) this.tags).get();
        return new ClipboardServices(executor, backendLookup, taskScheduler, (EventStorage) ((ValueProvider) this.headers).get(), (SyncGuard) ((ValueProvider) this.body).get());
    }

    /**
     * Replaces both lists, then applies the last query again so the filtered view stays
     * consistent.
     */
    public final void setItems(List list) {
        ArrayList source = (ArrayList) this.url;
        source.clear();
        ArrayList emptyList = (ArrayList) this.httpMethod;
        emptyList.clear();
        if (list != null) {
            source.addAll(list);
            emptyList.addAll(list);
        }
        filter((String) this.tags);
    }

    public final void setUrl(String url) {
        Preconditions.checkParameterNotNull(url, "url");
        if (TextMatching.startsWith(url, "ws:", true)) {
            String rest = url.substring(3);
            Preconditions.checkValueNotNull(rest, "this as java.lang.String).substring(startIndex)");
            url = "http:".concat(rest);
        } else if (TextMatching.startsWith(url, "wss:", true)) {
            String rest2 = url.substring(4);
            Preconditions.checkValueNotNull(rest2, "this as java.lang.String).substring(startIndex)");
            url = "https:".concat(rest2);
        }
        Preconditions.checkParameterNotNull(url, "<this>");
        UrlBuilder builder = new UrlBuilder();
        builder.parse(null, url);
        this.url = builder.build();
    }

    /**
     * All five fields stay null.
     */
    public ClipboardSession(int i) {
    }
}
