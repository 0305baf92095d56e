/*
 * Serves an in-memory Drive v3 REST API on 127.0.0.1. handle reads the body, routes by path and
 * method to list, get, create, update, delete or upload, and turns JSON and argument errors into
 * HTTP 400 and anything else into 500. Every read or change of the files map happens under the
 * instance lock. A resumable upload takes two requests: upload stores a Session and returns its
 * URL, and finishSession later creates or updates the file from it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Google Drive v3 REST service, which can't be had here. A small working server on
 * 127.0.0.1 that keeps one user's files in memory and serves the calls the app makes: files.list (q,
 * spaces, fields, orderBy, pageSize, pageToken), files.get (metadata and alt=media), files.create
 * (metadata only, uploadType=multipart, media and resumable), files.update (PATCH, the same upload
 * types), files.delete and about.get. Folders are files with the folder mime type; the
 * "appDataFolder" and "root" aliases name the two spaces' top folders. Only bearer tokens given to
 * {@link #acceptToken} are let in; any other request gets HTTP 401 as Drive answers it.
 * The app finds it through the system property "drive.base.url" set to {@link #baseUrl()}.
 */
public final class DriveServer implements Closeable {
    public static final String FOLDER_MIME = "application/vnd.google-apps.folder";
    private static final String APP_DATA = "appDataFolder";
    private static final String ROOT = "root";

    /** One stored file or folder. */
    private static final class Entry {
        String id;
        String name = "Untitled";
        String mimeType = "application/octet-stream";
        List<String> parents = new ArrayList<>();
        boolean trashed;
        byte[] content = new byte[0];
        long createdAt;
        long modifiedAt;
    }

    /** An open resumable upload: the metadata of its start request, waiting for the content. */
    private static final class Session {
        JSONObject meta;
        String existingId;
        String contentType;
        String fields;
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final LinkedHashMap<String, Entry> files = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final AtomicInteger rejected = new AtomicInteger();
    private int nextId = 1;
    private long lastModified;
    /** The signed-in account that about.get reports. */
    public volatile String userEmail = "user@example.com";

    private DriveServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static DriveServer start() throws IOException {
        return new DriveServer();
    }

    /** The value for the "drive.base.url" property, e.g. http://127.0.0.1:40123 (no trailing slash). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void acceptToken(String token) {
        tokens.add(token);
    }

    /** How many requests were turned away with HTTP 401. */
    public int rejectedCount() {
        return rejected.get();
    }

    /** The names of the files directly in the folder with this id (or alias), trashed ones left out. */
    public synchronized List<String> namesIn(String parentId) {
        ArrayList<String> out = new ArrayList<>();
        for (Entry e : files.values()) {
            if (!e.trashed && e.parents.contains(parentId)) out.add(e.name);
        }
        return out;
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            // A resumable session URL carries its own authority, as Google's does.
            if (path.equals("/upload/drive/v3/files") && query.containsKey("upload_id") && method.equals("PUT")) {
                finishSession(ex, query.get("upload_id"), body);
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
                rejected.incrementAndGet();
                sendError(ex, 401, "authError", "Request had invalid authentication credentials.");
                return;
            }
            if (path.equals("/drive/v3/about") && method.equals("GET")) {
                // displayName is always "Drive user" here, whereas Drive reports the signed-in
                // account's own name.
                JSONObject user = new JSONObject().put("kind", "drive#user").put("displayName", "Drive user")
                        .put("emailAddress", userEmail).put("me", true);
                JSONObject about = new JSONObject().put("kind", "drive#about").put("user", user);
                // Drive answers about.get with HTTP 400 when the fields parameter is missing; this
                // stub instead falls back to returning the "user" object.
                sendJson(ex, 200, filter(about, query.get("fields"), "user"));
            } else if (path.equals("/drive/v3/files")) {
                if (method.equals("GET")) list(ex, query);
                else if (method.equals("POST")) create(ex, query, new JSONObject(utf8(body)), null, null);
                else sendError(ex, 405, "methodNotAllowed", "Method not allowed");
            } else if (path.startsWith("/drive/v3/files/")) {
                String id = path.substring("/drive/v3/files/".length());
                if (method.equals("GET")) get(ex, id, query);
                else if (method.equals("PATCH")) update(ex, id, query, body.length == 0 ? new JSONObject() : new JSONObject(utf8(body)), null);
                else if (method.equals("DELETE")) delete(ex, id);
                else sendError(ex, 405, "methodNotAllowed", "Method not allowed");
            } else if (path.equals("/upload/drive/v3/files") || path.startsWith("/upload/drive/v3/files/")) {
                String id = path.length() > "/upload/drive/v3/files/".length()
                        ? path.substring("/upload/drive/v3/files/".length()) : null;
                upload(ex, id, query, body);
            } else {
                sendError(ex, 404, "notFound", "Not found: " + path);
            }
        } catch (JSONException | IllegalArgumentException e) {
            sendError(ex, 400, "badRequest", String.valueOf(e.getMessage()));
        } catch (Throwable t) {
            sendError(ex, 500, "internalError", String.valueOf(t));
        } finally {
            ex.close();
        }
    }

    // ---- files ----

    private void list(HttpExchange ex, Map<String, String> query) throws IOException, JSONException {
        String spaces = query.getOrDefault("spaces", "drive");
        Query q = query.containsKey("q") ? new Query(query.get("q")) : null;
        ArrayList<Entry> found = new ArrayList<>();
        synchronized (this) {
            for (Entry e : files.values()) {
                if (!spaces.contains(spaceOf(e))) continue;
                if (q != null && !q.matches(e)) continue;
                found.add(e);
            }
        }
        String orderBy = query.get("orderBy");
        if (orderBy != null) found.sort(order(orderBy));
        int pageSize = Math.max(1, Math.min(1000, Integer.parseInt(query.getOrDefault("pageSize", "100"))));
        int from = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken").substring(1)) : 0;
        int to = Math.min(found.size(), from + pageSize);
        JSONArray arr = new JSONArray();
        for (int i = from; i < to; i++) arr.put(meta(found.get(i)));
        JSONObject out = new JSONObject().put("kind", "drive#fileList").put("incompleteSearch", false).put("files", arr);
        if (to < found.size()) out.put("nextPageToken", "p" + to);
        sendJson(ex, 200, filter(out, query.get("fields"), "kind,incompleteSearch,nextPageToken,files(kind,id,name,mimeType)"));
    }

    private void get(HttpExchange ex, String id, Map<String, String> query) throws IOException, JSONException {
        Entry e;
        synchronized (this) {
            // The "root" and "appDataFolder" aliases have no Entry of their own, so a get on
            // either one returns 404 here, while Drive returns the metadata of that top folder.
            e = files.get(id);
        }
        if (e == null) {
            sendError(ex, 404, "notFound", "File not found: " + id + ".");
        } else if ("media".equals(query.get("alt"))) {
            if (FOLDER_MIME.equals(e.mimeType)) {
                sendError(ex, 403, "fileNotDownloadable", "Only files with binary content can be downloaded.");
                return;
            }
            ex.getResponseHeaders().set("Content-Type", e.mimeType);
            send(ex, 200, e.content);
        } else {
            sendJson(ex, 200, filter(meta(e), query.get("fields"), "kind,id,name,mimeType"));
        }
    }

    private void create(HttpExchange ex, Map<String, String> query, JSONObject meta, byte[] content, String contentType)
            throws IOException, JSONException {
        Entry e = new Entry();
        synchronized (this) {
            e.id = newId();
            applyMeta(e, meta);
            if (e.parents.isEmpty()) e.parents.add(ROOT);
            if (!meta.has("mimeType") && contentType != null) e.mimeType = contentType;
            if (content != null) e.content = content;
            e.createdAt = e.modifiedAt = tick();
            files.put(e.id, e);
        }
        sendJson(ex, 200, filter(meta(e), query.get("fields"), "kind,id,name,mimeType"));
    }

    private void update(HttpExchange ex, String id, Map<String, String> query, JSONObject meta, byte[] content)
            throws IOException, JSONException {
        Entry e;
        synchronized (this) {
            e = files.get(id);
            if (e != null) {
                applyMeta(e, meta);
                if (content != null) e.content = content;
                e.modifiedAt = tick();
            }
        }
        if (e == null) {
            sendError(ex, 404, "notFound", "File not found: " + id + ".");
            return;
        }
        sendJson(ex, 200, filter(meta(e), query.get("fields"), "kind,id,name,mimeType"));
    }

    private void delete(HttpExchange ex, String id) throws IOException {
        boolean found;
        synchronized (this) {
            found = files.containsKey(id);
            if (found) deleteTree(id);
        }
        if (!found) {
            sendError(ex, 404, "notFound", "File not found: " + id + ".");
            return;
        }
        ex.sendResponseHeaders(204, -1);
    }

    private void deleteTree(String id) {
        files.remove(id);
        for (Entry child : new ArrayList<>(files.values())) {
            if (child.parents.contains(id)) deleteTree(child.id);
        }
    }

    // ---- uploads ----

    private void upload(HttpExchange ex, String id, Map<String, String> query, byte[] body)
            throws IOException, JSONException {
        String type = query.getOrDefault("uploadType", "media");
        String method = ex.getRequestMethod();
        boolean creating = id == null;
        if (creating ? !method.equals("POST") : !(method.equals("PATCH") || method.equals("PUT"))) {
            sendError(ex, 405, "methodNotAllowed", "Method not allowed");
            return;
        }
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        switch (type) {
            case "multipart": {
                List<byte[][]> parts = multipart(contentType, body);
                if (parts.size() != 2) {
                    sendError(ex, 400, "badMultipart", "Expected a metadata part and a media part, got " + parts.size());
                    return;
                }
                JSONObject meta = new JSONObject(utf8(parts.get(0)[1]));
                String mediaType = header(parts.get(1)[0], "Content-Type");
                if (creating) create(ex, query, meta, parts.get(1)[1], mediaType);
                else update(ex, id, query, meta, parts.get(1)[1]);
                return;
            }
            case "media":
                if (creating) create(ex, query, new JSONObject(), body, contentType);
                else update(ex, id, query, new JSONObject(), body);
                return;
            case "resumable": {
                if (!creating) {
                    synchronized (this) {
                        if (!files.containsKey(id)) {
                            sendError(ex, 404, "notFound", "File not found: " + id + ".");
                            return;
                        }
                    }
                }
                Session s = new Session();
                s.meta = body.length == 0 ? new JSONObject() : new JSONObject(utf8(body));
                s.existingId = id;
                s.contentType = ex.getRequestHeaders().getFirst("X-Upload-Content-Type");
                s.fields = query.get("fields");
                String sid = "s" + Long.toHexString(System.nanoTime()) + sessions.size();
                sessions.put(sid, s);
                ex.getResponseHeaders().set("Location", baseUrl() + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + sid);
                send(ex, 200, new byte[0]);
                return;
            }
            default:
                sendError(ex, 400, "invalidParameter", "Invalid uploadType " + type);
        }
    }

    /**
     * The whole content must arrive in this one PUT. Content-Range is ignored, and no 308 is sent
     * for a partial chunk, unlike Drive, which accepts a resumable upload in several chunks.
     */
    private void finishSession(HttpExchange ex, String sid, byte[] body) throws IOException, JSONException {
        Session s = sessions.remove(sid);
        if (s == null) {
            sendError(ex, 404, "notFound", "No such upload session");
            return;
        }
        Map<String, String> query = new LinkedHashMap<>();
        if (s.fields != null) query.put("fields", s.fields);
        String type = s.contentType != null ? s.contentType : ex.getRequestHeaders().getFirst("Content-Type");
        if (s.existingId == null) create(ex, query, s.meta, body, type);
        else update(ex, s.existingId, query, s.meta, body);
    }

    /** Splits a multipart body into parts of {headers, content}. */
    private static List<byte[][]> multipart(String contentType, byte[] body) {
        if (contentType == null || !contentType.startsWith("multipart/")) {
            throw new IllegalArgumentException("not multipart: " + contentType);
        }
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) throw new IllegalArgumentException("no boundary");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        ArrayList<byte[][]> parts = new ArrayList<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) throw new IllegalArgumentException("unterminated multipart body");
            int end = next - 2; // CRLF before the next delimiter
            byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int headerEnd = indexOf(body, sep, start);
            if (headerEnd < 0 || headerEnd > end) {
                parts.add(new byte[][]{new byte[0], slice(body, start, end)});
            } else {
                parts.add(new byte[][]{slice(body, start, headerEnd), slice(body, headerEnd + 4, end)});
            }
            pos = next;
        }
        return parts;
    }

    private static String header(byte[] headers, String name) {
        for (String line : new String(headers, StandardCharsets.ISO_8859_1).split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    // ---- metadata ----

    private String newId() {
        return String.format(Locale.ROOT, "1Fs%08d", nextId++);
    }

    /** A new modification time, always after the last one so every change shows in modifiedTime. */
    private long tick() {
        lastModified = Math.max(System.currentTimeMillis(), lastModified + 1);
        return lastModified;
    }

    private void applyMeta(Entry e, JSONObject meta) throws JSONException {
        if (meta.has("name")) e.name = meta.getString("name");
        if (meta.has("mimeType")) e.mimeType = meta.getString("mimeType");
        if (meta.has("trashed")) e.trashed = meta.getBoolean("trashed");
        JSONArray parents = meta.optJSONArray("parents");
        // On update, the stub replaces the parents list from the metadata. Drive v3 instead
        // rejects parents in an update body and takes the addParents and removeParents query
        // parameters, which this stub ignores.
        if (parents != null) {
            e.parents.clear();
            for (int i = 0; i < parents.length(); i++) {
                String p = parents.getString(i);
                if (!p.equals(APP_DATA) && !p.equals(ROOT) && !files.containsKey(p)) {
                    throw new IllegalArgumentException("File not found: " + p + ".");
                }
                e.parents.add(p);
            }
        }
    }

    /** "appDataFolder" for files under the app data folder, else "drive". */
    private String spaceOf(Entry e) {
        Entry cur = e;
        for (int depth = 0; cur != null && depth < 64; depth++) {
            if (cur.parents.contains(APP_DATA)) return APP_DATA;
            cur = cur.parents.isEmpty() ? null : files.get(cur.parents.get(0));
        }
        return "drive";
    }

    private static String time(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    private static JSONObject meta(Entry e) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("kind", "drive#file");
        o.put("id", e.id);
        o.put("name", e.name);
        o.put("mimeType", e.mimeType);
        o.put("parents", new JSONArray(e.parents));
        o.put("trashed", e.trashed);
        o.put("createdTime", time(e.createdAt));
        o.put("modifiedTime", time(e.modifiedAt));
        if (!FOLDER_MIME.equals(e.mimeType)) o.put("size", String.valueOf(e.content.length));
        return o;
    }

    private static Comparator<Entry> order(String orderBy) {
        Comparator<Entry> c = null;
        for (String key : orderBy.split(",")) {
            String[] words = key.trim().split("\\s+");
            Comparator<Entry> k;
            switch (words[0]) {
                case "modifiedTime": k = Comparator.comparingLong(e -> e.modifiedAt); break;
                case "createdTime": k = Comparator.comparingLong(e -> e.createdAt); break;
                case "name": k = Comparator.comparing(e -> e.name); break;
                default: continue;
            }
            if (words.length > 1 && words[1].equalsIgnoreCase("desc")) k = k.reversed();
            c = c == null ? k : c.thenComparing(k);
        }
        return c != null ? c : (a, b) -> 0;
    }

    /**
     * Keeps only the fields a "fields" parameter asks for, e.g. "nextPageToken,files(id,name)";
     * nested selections apply to each element of an array. "*" keeps everything.
     */
    static JSONObject filter(JSONObject in, String fields, String defaults) throws JSONException {
        String spec = fields == null || fields.isEmpty() ? defaults : fields;
        return select(in, parseFields(spec));
    }

    private static JSONObject select(JSONObject in, Map<String, Object> spec) throws JSONException {
        if (spec.containsKey("*")) return in;
        JSONObject out = new JSONObject();
        for (Map.Entry<String, Object> f : spec.entrySet()) {
            if (!in.has(f.getKey())) continue;
            Object v = in.get(f.getKey());
            Map<String, Object> sub = (Map<String, Object>) f.getValue();
            if (sub != null && v instanceof JSONArray) {
                JSONArray arr = new JSONArray();
                for (int i = 0; i < ((JSONArray) v).length(); i++) {
                    arr.put(select(((JSONArray) v).getJSONObject(i), sub));
                }
                v = arr;
            } else if (sub != null && v instanceof JSONObject) {
                v = select((JSONObject) v, sub);
            }
            out.put(f.getKey(), v);
        }
        return out;
    }

    private static Map<String, Object> parseFields(String spec) {
        int[] pos = {0};
        return parseFieldList(spec.replace(" ", ""), pos);
    }

    private static Map<String, Object> parseFieldList(String s, int[] pos) {
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        StringBuilder name = new StringBuilder();
        while (pos[0] < s.length()) {
            char c = s.charAt(pos[0]++);
            if (c == ',') {
                if (name.length() > 0) out.put(name.toString(), null);
                name.setLength(0);
            } else if (c == '(') {
                out.put(name.toString(), parseFieldList(s, pos));
                name.setLength(0);
            } else if (c == ')') {
                break;
            } else if (c == '/') {
                // "user/emailAddress": a path is kept as a one-field selection.
                LinkedHashMap<String, Object> inner = new LinkedHashMap<>();
                String head = name.toString();
                name.setLength(0);
                int start = pos[0];
                while (pos[0] < s.length() && ",)".indexOf(s.charAt(pos[0])) < 0) pos[0]++;
                inner.put(s.substring(start, pos[0]), null);
                out.put(head, inner);
            } else {
                name.append(c);
            }
        }
        if (name.length() > 0) out.put(name.toString(), null);
        return out;
    }

    // ---- the q language (the part of it the app uses, plus "or" and parentheses) ----

    private static final class Query {
        private final String src;
        private final ArrayList<String> tokens = new ArrayList<>();
        private int pos;

        Query(String q) {
            src = q;
            int i = 0;
            while (i < q.length()) {
                char c = q.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '\'') {
                    StringBuilder lit = new StringBuilder("'");
                    i++;
                    while (i < q.length() && q.charAt(i) != '\'') {
                        if (q.charAt(i) == '\\' && i + 1 < q.length()) i++;
                        lit.append(q.charAt(i++));
                    }
                    if (i >= q.length()) throw new IllegalArgumentException("Invalid Value: unterminated string in q");
                    i++;
                    tokens.add(lit.toString());
                } else if (c == '(' || c == ')') {
                    tokens.add(String.valueOf(c));
                    i++;
                } else if (c == '=' ) {
                    tokens.add("=");
                    i++;
                } else if (c == '!' && i + 1 < q.length() && q.charAt(i + 1) == '=') {
                    tokens.add("!=");
                    i += 2;
                } else {
                    int start = i;
                    while (i < q.length() && !Character.isWhitespace(q.charAt(i)) && "()='!".indexOf(q.charAt(i)) < 0) i++;
                    tokens.add(q.substring(start, i));
                }
            }
        }

        boolean matches(Entry e) {
            pos = 0;
            boolean r = or(e);
            if (pos != tokens.size()) throw new IllegalArgumentException("Invalid Value: " + src);
            return r;
        }

        private boolean or(Entry e) {
            boolean r = and(e);
            while (peek("or")) {
                pos++;
                r = and(e) | r;
            }
            return r;
        }

        private boolean and(Entry e) {
            boolean r = not(e);
            while (peek("and")) {
                pos++;
                r = not(e) & r;
            }
            return r;
        }

        private boolean not(Entry e) {
            if (peek("not")) {
                pos++;
                return !not(e);
            }
            if (peek("(")) {
                pos++;
                boolean r = or(e);
                expect(")");
                return r;
            }
            return term(e);
        }

        private boolean term(Entry e) {
            String left = next();
            String op = next();
            String right = next();
            if (op.equals("in")) {
                if (!right.equals("parents")) throw new IllegalArgumentException("Invalid Value: " + src);
                return e.parents.contains(literal(left));
            }
            String value;
            switch (left) {
                case "name": value = e.name; break;
                case "mimeType": value = e.mimeType; break;
                case "trashed": value = String.valueOf(e.trashed); break;
                // Only name, mimeType, trashed and "in parents" terms are understood, so a query
                // on any other field Drive accepts, such as modifiedTime or fullText, gets HTTP
                // 400 from this stub.
                default: throw new IllegalArgumentException("Invalid Value: unknown field " + left);
            }
            String want = right.startsWith("'") ? literal(right) : right;
            switch (op) {
                case "=": return value.equals(want);
                case "!=": return !value.equals(want);
                // This is a plain substring test. For a name term, Drive's contains only matches
                // prefixes: "HelloWorld" matches 'Hello' there but not 'World', while both match
                // here.
                case "contains": return value.contains(want);
                default: throw new IllegalArgumentException("Invalid Value: operator " + op);
            }
        }

        private static String literal(String token) {
            if (!token.startsWith("'")) throw new IllegalArgumentException("Invalid Value: expected a string, got " + token);
            return token.substring(1);
        }

        private boolean peek(String word) {
            return pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(word);
        }

        private String next() {
            if (pos >= tokens.size()) throw new IllegalArgumentException("Invalid Value: " + src);
            return tokens.get(pos++);
        }

        private void expect(String word) {
            if (!peek(word)) throw new IllegalArgumentException("Invalid Value: " + src);
            pos++;
        }
    }

    // ---- HTTP helpers ----

    private static Map<String, String> parseQuery(String raw) {
        LinkedHashMap<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void sendError(HttpExchange ex, int code, String reason, String message) throws IOException {
        try {
            JSONObject err = new JSONObject().put("code", code).put("message", message)
                    .put("errors", new JSONArray().put(new JSONObject().put("domain", "global")
                            .put("reason", reason).put("message", message)));
            sendJson(ex, code, new JSONObject().put("error", err));
        } catch (JSONException e) {
            send(ex, code, message.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void sendJson(HttpExchange ex, int code, JSONObject body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(ex, code, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String utf8(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] slice(byte[] b, int from, int to) {
        byte[] out = new byte[Math.max(0, to - from)];
        System.arraycopy(b, from, out, 0, out.length);
        return out;
    }
}
