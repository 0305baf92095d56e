/*
 * Wraps the Google Drive v3 REST API for a sync feature that keeps its files in a "clipboard"
 * folder inside the app-data space. Every request carries the bearer token given at construction
 * and goes through one shared OkHttpClient. HTTP 401 is mapped to SyncFileException and other
 * failures to IOException. ensureFolder or findOrCreateFolder must run first: they store folderId,
 * which the list methods and new-file uploads read through getFolderId. Listing splits the
 * folder's contents by the img_ name prefix into maps from name to id and modified time; uploads,
 * downloads and deletes then work by file id.
 */
package app.sync;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DriveClient {
    /**
     * Drive's address. The system property "drive.base.url" points every Drive call elsewhere,
     * e.g. at a local stand-in server; without it the calls go to Google.
     */
    public static String baseUrl() {
        return System.getProperty("drive.base.url", "https://www.googleapis.com");
    }

    /**
     * Files-metadata endpoint, used for listing, folder creation, media download (alt=media) and
     * delete. It is rebuilt from baseUrl on each call, so a changed property affects every later
     * request.
     */
    private static String filesUrl() {
        return baseUrl() + "/drive/v3/files";
    }

    /**
     * Media-upload endpoint; only the two upload paths use it, with uploadType=multipart or
     * uploadType=resumable.
     */
    private static String uploadUrl() {
        return baseUrl() + "/upload/drive/v3/files";
    }

    /**
     * Name prefix that separates image files from other files; the two list methods filter on it
     * in opposite directions.
     */
    private static final String IMG_PREFIX = "img_";
    // Files larger than this are sent through a resumable upload session
    private static final int UPLOAD_MULTIPART_MAX = 4 * 1024 * 1024;
    /**
     * Copy buffer size for downloadToFile: 64 KiB, i.e. 65536 bytes per read.
     */
    private static final int DOWNLOAD_BUF = 64 * 1024;

    /**
     * One client for every DriveClient instance, so all of them share its connection pool and
     * dispatcher.
     */
    public static final OkHttpClient sharedClient = new OkHttpClient();

    public final String accessToken;
    public final OkHttpClient client;
    /**
     * Set only by ensureFolder and findOrCreateFolder, and null until one of them succeeds;
     * getFolderId rejects it until then.
     */
    public String folderId;

    public DriveClient(String accessToken) {
        this.accessToken = accessToken;
        this.client = sharedClient;
    }

    /**
     * Percent-encodes a query value as UTF-8, e.g. "id,modifiedTime" becomes "id%2CmodifiedTime"
     * and a space becomes "+". If encoding throws, the raw string is returned unchanged.
     */
    public static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Throwable t) {
            return s;
        }
    }

    /**
     * Escapes single quotes so a value can sit inside a quoted literal of a Drive q expression,
     * e.g. it's becomes it\'s; img_ has no quotes and passes through as is.
     */
    private static String escQuery(String s) {
        return s.replace("'", "\\'");
    }

    /**
     * Authenticated GET that returns the response parsed as a JSON object; the list methods and
     * findOrCreateFolder use it for every page they fetch.
     */
    public JSONObject getJson(String url) throws IOException {
        Request.Builder session = new Request.Builder();
        session.url(url);
        session.header("Authorization", "Bearer " + accessToken);
        session.get();
        Request request = session.build();

        try (Response resp = client.newCall(request).execute()) {
            int code = resp.code();
            // Checked before isSuccessful so a rejected token surfaces as SyncFileException rather
            // than as the generic HTTP error.
            if (code == 401) {
                throw new SyncFileException("GET: token rejected");
            }
            if (!resp.isSuccessful()) {
                throw new IOException("drive GET failed: HTTP " + code);
            }
            ResponseBody body = resp.body();
            if (body == null) {
                throw new IOException("drive GET failed: empty body");
            }
            // Any parse failure, including a body that is valid JSON but not an object, is wrapped
            // so callers see only IOException.
            try {
                return new JSONObject(body.string());
            } catch (Throwable t) {
                throw new IOException("drive GET parse failed", t);
            }
        }
    }

    /**
     * A non-empty cached id is stored as folderId and returned without a network call. Null or ""
     * falls through to the search, which may create the folder.
     */
    public String ensureFolder(String cachedFolderId) {
        if (cachedFolderId != null && !cachedFolderId.isEmpty()) {
            this.folderId = cachedFolderId;
            return cachedFolderId;
        }
        return findOrCreateFolder();
    }

    // Reuses the existing folder with the lowest id, or creates one when none exists
    public String findOrCreateFolder() {
        // Searches appDataFolder for non-trashed folders named clipboard, 100 per page, following
        // nextPageToken until it runs out. The smallest id by String.compareTo wins, so ids "b7"
        // and "a9" yield "a9" on every run, whatever the page order.
        try {
            String found = null;
            String pageToken = null;
            do {
                StringBuilder sb = new StringBuilder(filesUrl());
                sb.append("?spaces=appDataFolder&q=");
                sb.append(enc("name = 'clipboard' and mimeType = 'application/vnd.google-apps.folder' and trashed=false"));
                sb.append("&fields=");
                sb.append(enc("nextPageToken,files(id)"));
                sb.append("&pageSize=100");
                if (pageToken != null) {
                    sb.append("&pageToken=").append(enc(pageToken));
                }
                JSONObject json = getJson(sb.toString());
                JSONArray files = json.optJSONArray("files");
                if (files != null) {
                    for (int i = 0; i < files.length(); i++) {
                        JSONObject f = files.optJSONObject(i);
                        if (f == null) continue;
                        String id = f.optString("id", "");
                        if (!id.isEmpty() && (found == null || id.compareTo(found) < 0)) {
                            found = id;
                        }
                    }
                }
                // A missing and an empty nextPageToken both end the loop; optString with a null
                // fallback gives null when the key is absent.
                pageToken = json.optString("nextPageToken", null);
                if (pageToken != null && pageToken.isEmpty()) pageToken = null;
            } while (pageToken != null);

            // Reached only when no page held a non-empty id: the folder is then created inside
            // appDataFolder and the id in the response becomes the result.
            if (found == null) {
                JSONObject meta = new JSONObject();
                try {
                    meta.put("name", "clipboard");
                    meta.put("mimeType", "application/vnd.google-apps.folder");
                    meta.put("parents", new JSONArray().put("appDataFolder"));
                } catch (Throwable t) {
                    throw new IOException("folder meta build failed", t);
                }

                Request.Builder createSession = new Request.Builder();
                // fields=id limits the response to the new folder's id, the only value read back.
                createSession.url(filesUrl() + "?fields=" + enc("id"));
                createSession.header("Authorization", "Bearer " + accessToken);
                RequestBody body = RequestBody.create(meta.toString(), MediaType.get("application/json; charset=utf-8"));
                createSession.method("POST", body);
                Request createReq = createSession.build();

                try (Response resp = client.newCall(createReq).execute()) {
                        int code = resp.code();
                        if (code == 401) {
                            throw new SyncFileException("createFolder: token rejected");
                        }
                        if (!resp.isSuccessful()) {
                            throw new IOException("createFolder failed: HTTP " + code);
                        }
                        ResponseBody responseBody = resp.body();
                        if (responseBody == null) {
                            throw new IOException("createFolder failed: empty body");
                        }
                        try {
                            found = new JSONObject(responseBody.string()).optString("id", "");
                            if (found.isEmpty()) {
                                throw new IOException("createFolder: no id in response");
                            }
                        } catch (IOException e) {
                            throw e;
                        } catch (Throwable t) {
                            throw new IOException("createFolder parse failed", t);
                        }
                }
            }
            // Stored for getFolderId; found is non-empty here, coming either from the search or
            // from the create response.
            this.folderId = found;
            return found;
        } catch (IOException e) {
            // The IOException leaves through sneakyThrow as an undeclared checked exception.
            // Callers get the original IOException even though the method declares no throws
            // clause.
            throw sneakyThrow(e);
        }
    }

    /**
     * Guard used by every operation that needs the parent folder; throws IllegalStateException
     * while no folder id is stored.
     */
    public String getFolderId() {
        String id = folderId;
        if (id == null || id.isEmpty()) {
            throw new IllegalStateException("ensureFolder() must be called first");
        }
        return id;
    }

    /**
     * Returns a raw map from file name to NullSafePair(id, modifiedTime) for files in the folder
     * whose names do not contain img_, fetched 1000 per page. A later file with the same name
     * overwrites the earlier entry, a file without a name is keyed by "", and a missing id or
     * modifiedTime becomes "".
     */
    public HashMap listNonImageFiles() throws IOException {
        HashMap out = new HashMap();
        String pageToken = null;
        do {
            // getFolderId is read on every page, so an unset folder fails with
            // IllegalStateException before the first request is sent.
            String q = "not name contains '" + escQuery(IMG_PREFIX) + "' and '" + getFolderId() + "' in parents and trashed=false";
            StringBuilder sb = new StringBuilder(filesUrl());
            sb.append("?spaces=").append("appDataFolder");
            sb.append("&q=").append(enc(q));
            sb.append("&fields=").append(enc("nextPageToken,files(id,name,modifiedTime)"));
            sb.append("&pageSize=1000");
            if (pageToken != null) sb.append("&pageToken=").append(enc(pageToken));

            JSONObject json = getJson(sb.toString());
            JSONArray files = json.optJSONArray("files");
            if (files != null) {
                for (int i = 0; i < files.length(); i++) {
                    JSONObject f = files.optJSONObject(i);
                    if (f == null) continue;
                    String name = f.optString("name", "");
                    out.put(name, new NullSafePair(f.optString("id", ""), f.optString("modifiedTime", "")));

                }
            }
            pageToken = json.optString("nextPageToken", null);
            if (pageToken != null && pageToken.isEmpty()) pageToken = null;
        } while (pageToken != null);
        return out;
    }

    /**
     * Image counterpart of listNonImageFiles, with the same map shape and paging, selecting files
     * whose names contain img_.
     */
    public HashMap listImageFiles() throws IOException {
        HashMap out = new HashMap();
        String pageToken = null;
        do {
            String q = "name contains '" + escQuery(IMG_PREFIX) + "' and '" + getFolderId() + "' in parents and trashed=false";
            StringBuilder sb = new StringBuilder(filesUrl());
            sb.append("?spaces=").append("appDataFolder");
            sb.append("&q=").append(enc(q));
            sb.append("&fields=").append(enc("nextPageToken,files(id,name,modifiedTime)"));
            sb.append("&pageSize=1000");
            if (pageToken != null) sb.append("&pageToken=").append(enc(pageToken));

            JSONObject json = getJson(sb.toString());
            JSONArray files = json.optJSONArray("files");
            if (files != null) {
                for (int i = 0; i < files.length(); i++) {
                    JSONObject f = files.optJSONObject(i);
                    if (f == null) continue;
                    String name = f.optString("name", "");
                    // The query matches img_ anywhere in a name; this check keeps only names that
                    // start with it. For example, img_01.png stays and a returned note_img_1 is
                    // skipped.
                    if (!name.startsWith(IMG_PREFIX)) continue;
                    out.put(name, new NullSafePair(f.optString("id", ""), f.optString("modifiedTime", "")));
                }
            }
            pageToken = json.optString("nextPageToken", null);
            if (pageToken != null && pageToken.isEmpty()) pageToken = null;
        } while (pageToken != null);
        return out;
    }

    /**
     * Picks the upload path by size. Up to 4194304 bytes the file goes in one multipart request;
     * 4194305 bytes or more go through a resumable session. A null existingId creates a new file
     * in the folder, otherwise that file is updated. Returns NullSafePair(id, modifiedTime) from
     * Drive's response.
     */
    public NullSafePair uploadFile(String name, File file, String mimeType, String existingId) throws IOException {
        if (file.length() > UPLOAD_MULTIPART_MAX) {

            JSONObject meta = new JSONObject();
            try {
                meta.put("name", name);
                // Only new files get a parent; an update leaves the file where it already is.
                if (existingId == null) meta.put("parents", new JSONArray().put(getFolderId()));
            } catch (Throwable t) {
                throw new IOException("upload meta build failed", t);
            }

            String sessionUrl;
            {
                // First step of the resumable upload: this request carries only metadata and
                // announces the media type and byte length through the X-Upload headers.
                String startUrl;
                if (existingId == null)
                    startUrl = uploadUrl() + "?uploadType=resumable&fields=" + enc("id,modifiedTime");
                else
                    startUrl = uploadUrl() + "/" + existingId + "?uploadType=resumable&fields=" + enc("id,modifiedTime");

                RequestBody metaBody = RequestBody.create(meta.toString(), MediaType.get("application/json; charset=utf-8"));
                Request.Builder startSession = new Request.Builder();
                startSession.url(startUrl);
                startSession.header("Authorization", "Bearer " + accessToken);
                startSession.header("X-Upload-Content-Type", mimeType);
                startSession.header("X-Upload-Content-Length", String.valueOf(file.length()));
                if (existingId == null)
                    startSession.method("POST", metaBody);
                else
                    startSession.method("PATCH", metaBody);
                Request startReq = startSession.build();

                try (Response resp = client.newCall(startReq).execute()) {
                        int code = resp.code();
                        if (code == 401) {
                            throw new SyncFileException("upload: token rejected");
                        }
                        if (!resp.isSuccessful()) {
                            throw new IOException("resumable start failed (" + name + "): HTTP " + code);
                        }
                        // Drive returns the upload session URI in Location, and the second request
                        // must go there. A missing header therefore fails here, before any file
                        // bytes are sent.
                        sessionUrl = resp.header("Location");
                        if (sessionUrl == null || sessionUrl.isEmpty()) {
                            throw new IOException("resumable start failed (" + name + "): no session");
                        }
                }
            }

            // Second step: the whole file goes to the session URI in a single PUT, not in chunks.
            Request.Builder uploadSession = new Request.Builder();
            uploadSession.url(sessionUrl);
            uploadSession.header("Authorization", "Bearer " + accessToken);
            MediaType mt = MediaType.get(mimeType);
            uploadSession.method("PUT", RequestBody.create(file, mt));
            Request uploadReq = uploadSession.build();

            try (Response resp = client.newCall(uploadReq).execute()) {
                    int code = resp.code();
                    if (code == 401) {
                        throw new SyncFileException("upload: token rejected");
                    }
                    if (!resp.isSuccessful()) {
                        throw new IOException("resumable upload failed (" + name + "): HTTP " + code);
                    }
                    ResponseBody body = resp.body();
                    if (body == null) {
                        throw new IOException("resumable upload failed (" + name + "): empty body");
                    }
                    try {
                        JSONObject out = new JSONObject(body.string());
                        // If the response lacks an id, an update falls back to existingId and a
                        // create to ""; a missing modifiedTime becomes "".
                        String fileId = existingId == null ? "" : existingId;
                        return new NullSafePair(out.optString("id", fileId), out.optString("modifiedTime", ""));
                    } catch (Throwable t) {
                        throw new IOException("upload response parse failed (" + name + ")", t);
                    }
            }
        }
        // Small-file path: the file is wrapped as a body with the caller's media type and sent
        // through uploadMultipart.
        MediaType mt = MediaType.get(mimeType);
        return uploadMultipart(name, RequestBody.create(file, mt), existingId);
    }

    /**
     * Sends metadata and content together in one multipart/related request: a POST that creates a
     * file under the folder when existingId is null, otherwise a PATCH that updates that id.
     * uploadFile uses it for small files, and it accepts any RequestBody.
     */
    public NullSafePair uploadMultipart(String name, RequestBody content, String existingId) throws IOException {
        JSONObject meta = new JSONObject();
        try {
            meta.put("name", name);
            if (existingId == null) {
                meta.put("parents", new JSONArray().put(getFolderId()));
            }
        } catch (Throwable t) {
            throw new IOException("upload meta build failed", t);
        }

        RequestBody metaBody = RequestBody.create(meta.toString(), MediaType.get("application/json; charset=utf-8"));
        // A random UUID as the boundary makes a clash with bytes inside the content practically
        // impossible.
        String boundary = UUID.randomUUID().toString();
        MediaType multipartType = MediaType.get("multipart/related");
        if (!multipartType.type().equals("multipart")) {
            throw new IllegalArgumentException("multipart != " + multipartType);
        }
        ArrayList<MultipartBody.Part> parts = new ArrayList<>();
        // Metadata is added before the content because Drive's multipart upload expects the JSON
        // metadata as the first part and the media as the second.
        parts.add(MultipartBody.Part.create(metaBody));
        parts.add(MultipartBody.Part.create(content));
        if (parts.isEmpty()) {
            throw new IllegalStateException("Multipart body must have at least one part.");
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder(boundary).setType(multipartType);
        for (MultipartBody.Part part : parts) {
            multipart.addPart(part);
        }
        MultipartBody body = multipart.build();

        String url;
        if (existingId == null) {
            url = uploadUrl() + "?uploadType=multipart&fields=" + enc("id,modifiedTime");
        }
        else {
            String id = existingId;
            StringBuilder sb = new StringBuilder(uploadUrl());
            sb.append("/").append(id);
            sb.append("?uploadType=multipart&fields=").append(enc("id,modifiedTime"));
            url = sb.toString();
        }

        Request.Builder session = new Request.Builder();
        session.url(url);
        session.header("Authorization", "Bearer " + accessToken);
        if (existingId == null) {
            session.method("POST", body);
        }
        else {
            session.method("PATCH", body);
        }
        Request req = session.build();

        try (Response resp = client.newCall(req).execute()) {
            int code = resp.code();
            if (code == 401) {
                throw new SyncFileException("upload: token rejected");
            }
            if (!resp.isSuccessful()) {
                throw new IOException("upload failed (" + name + "): HTTP " + code);
            }
            ResponseBody payload = resp.body();
            if (payload == null) {
                throw new IOException("upload failed (" + name + "): empty body");
            }
            try {
                JSONObject out = new JSONObject(payload.string());
                // Same fallback as the resumable path: a missing id becomes existingId or "", and
                // a missing modifiedTime becomes "".
                String fileId = existingId == null ? "" : existingId;
                return new NullSafePair(out.optString("id", fileId), out.optString("modifiedTime", ""));
            } catch (Throwable t) {
                throw new IOException("upload response parse failed (" + name + ")", t);
            }
        }
    }

    /**
     * Streams the file's content (alt=media) into dest, creating or truncating it. dest is opened
     * only after the status and body checks pass, so a failed request leaves it untouched.
     */
    public void downloadToFile(File dest, String fileId) throws IOException {
        Request.Builder session = new Request.Builder();
        session.url(filesUrl() + "/" + fileId + "?alt=media");
        session.header("Authorization", "Bearer " + this.accessToken);
        session.get();
        Request req = session.build();

        try (Response resp = this.client.newCall(req).execute()) {
            int code = resp.code();
            if (code == 401) {
                throw new SyncFileException("download: token rejected");
            }
            if (!resp.isSuccessful()) {
                throw new IOException("download failed: HTTP " + code);
            }
            ResponseBody body = resp.body();
            if (body == null) {
                throw new IOException("download failed: empty body");
            }

            try (InputStream in = body.byteStream();
                 OutputStream out = new FileOutputStream(dest)) {

                // Copies in 64 KiB chunks, writing only the n bytes each read filled, until read
                // returns -1 at end of stream.
                byte[] buf = new byte[DOWNLOAD_BUF];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
        }
    }

    /**
     * Same media request as downloadToFile, but the whole body is read into memory and decoded as
     * UTF-8, so it suits small text files.
     */
    public String downloadText(String fileId) throws IOException {
        Request.Builder session = new Request.Builder();
        session.url(filesUrl() + "/" + fileId + "?alt=media");
        session.header("Authorization", "Bearer " + this.accessToken);
        session.get();
        Request req = session.build();

        try (Response resp = this.client.newCall(req).execute()) {
            int code = resp.code();
            if (code == 401) {
                throw new SyncFileException("download: token rejected");
            }
            if (!resp.isSuccessful()) {
                throw new IOException("download failed: HTTP " + code);
            }
            ResponseBody body = resp.body();
            if (body == null) {
                throw new IOException("download failed: empty body");
            }
            byte[] bytes = body.bytes();
            return new String(bytes, "UTF-8");
        }
    }

    /**
     * Deletes the file with the given id, using the same 401 handling as the other calls.
     */
    public void deleteFile(String fileId) throws IOException {
        Request.Builder session = new Request.Builder();
        session.url(filesUrl() + "/" + fileId);
        session.header("Authorization", "Bearer " + accessToken);
        session.delete();
        Request request = session.build();

        try (Response response = client.newCall(request).execute()) {
            int code = response.code();
            if (code == 401) {
                throw new SyncFileException("delete: token rejected");
            }
            // A 404 counts as success because the file is already gone, so deleting the same id
            // twice does not fail.
            if (code == 404) return;
            if (!response.isSuccessful()) {
                throw new IOException("delete failed: HTTP " + code);
            }
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception is thrown unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
