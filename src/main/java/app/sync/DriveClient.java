package app.sync;

import app.common.c5_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Thin client for Drive v3 file calls in appDataFolder. Every request carries the bearer token. A
 * 401 becomes SyncFileException and any other failure becomes IOException, so callers can tell a
 * rejected token from other errors.
 */
public final class DriveClient {
    private static final String FILES_URL = "https://www.googleapis.com/drive/v3/files";
    private static final String UPLOAD_URL = "https://www.googleapis.com/upload/drive/v3/files";
    private static final String IMG_PREFIX = "img_";
    // Files larger than this are sent through a resumable upload session
    private static final int UPLOAD_MULTIPART_MAX = 4 * 1024 * 1024;
    private static final int DOWNLOAD_BUF = 64 * 1024;

    /**
     * Every DriveClient built by the constructor uses this same instance.
     */
    public static final Q4.w_2 sharedClient = new Q4.w_2();

    public final String accessToken;
    public final Q4.w_2 client;
    /**
     * Set by ensureFolder or findOrCreateFolder. getFolderId throws until it holds a non-empty
     * value.
     */
    public String folderId;

    public DriveClient(String accessToken) {
        this.accessToken = accessToken;
        this.client = sharedClient;
    }

    /**
     * Percent-encodes for query strings, e.g. "a b'" becomes "a+b%27". If encoding fails, the
     * input is returned unencoded.
     */
    public static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Throwable t) {
            return s;
        }
    }

    /**
     * Escapes single quotes for Drive query literals, e.g. "it's" becomes "it\'s". Backslashes are
     * left as they are.
     */
    private static String escQuery(String s) {
        return s.replace("'", "\\'");
    }

    public JSONObject getJson(String url) throws IOException {
        Q1.b_2 session = new Q1.b_2();
        session.i(url);
        session.e("Authorization", "Bearer " + accessToken);
        session.d();
        Q4.y_2 request = session.b();

        // try-with-resources closes resp on every path, including the throws below.
        try (Q4.C_2 resp = client.b(request).g()) {
            int code = resp.d;
            // 401 is tested before the generic success check so a rejected token surfaces as
            // SyncFileException rather than plain IOException.
            if (code == 401) {
                throw new SyncFileException("GET: token rejected");
            }
            if (!resp.f()) {
                throw new IOException("drive GET failed: HTTP " + code);
            }
            Q4.D_2 body = resp.g;
            if (body == null) {
                throw new IOException("drive GET failed: empty body");
            }
            try {
                return new JSONObject(body.v());
            } catch (Throwable t) {
                throw new IOException("drive GET parse failed", t);
            }
        }
    }

    /**
     * A non-empty cached id is taken without checking that the folder still exists. Null or ""
     * triggers a lookup.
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
        try {
            String found = null;
            String pageToken = null;
            // All pages are read before choosing, so the pick does not depend on the order the
            // pages arrive in.
            do {
                StringBuilder sb = new StringBuilder(FILES_URL);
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
                pageToken = json.optString("nextPageToken", null);
                // An empty nextPageToken is treated like an absent one and ends the loop.
                if (pageToken != null && pageToken.isEmpty()) pageToken = null;
            } while (pageToken != null);

            // Creates a folder only when no page returned an id. Nothing here stops two clients
            // from both reaching this point and each creating one; the lowest-id rule then makes
            // later lookups agree.
            if (found == null) {
                JSONObject meta = new JSONObject();
                try {
                    meta.put("name", "clipboard");
                    meta.put("mimeType", "application/vnd.google-apps.folder");
                    meta.put("parents", new JSONArray().put("appDataFolder"));
                } catch (Throwable t) {
                    throw new IOException("folder meta build failed", t);
                }

                Q1.b_2 createSession = new Q1.b_2();
                createSession.i(FILES_URL + "?fields=" + enc("id"));
                createSession.e("Authorization", "Bearer " + accessToken);
                Q4.A_2 body = D1.f_2.g(meta.toString(), v3.b_2.r("application/json; charset=utf-8"));
                createSession.f("POST", body);
                Q4.y_2 createReq = createSession.b();

                try (Q4.C_2 resp = client.b(createReq).g()) {
                        int code = resp.d;
                        if (code == 401) {
                            throw new SyncFileException("createFolder: token rejected");
                        }
                        if (!resp.f()) {
                            throw new IOException("createFolder failed: HTTP " + code);
                        }
                        Q4.D_2 responseBody = resp.g;
                        if (responseBody == null) {
                            throw new IOException("createFolder failed: empty body");
                        }
                        try {
                            found = new JSONObject(responseBody.v()).optString("id", "");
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
            this.folderId = found;
            return found;
        } catch (IOException e) {
            // The IOException escapes undeclared because this method has no throws clause. Callers
            // can only catch it as Exception or Throwable, since javac rejects catching a checked
            // IOException that the try body does not declare.
            throw sneakyThrow(e);
        }
    }

    /**
     * Throws IllegalStateException while no folder is set. The list methods and the create path of
     * the uploads depend on it.
     */
    public String getFolderId() {
        String id = folderId;
        if (id == null || id.isEmpty()) {
            throw new IllegalStateException("ensureFolder() must be called first");
        }
        return id;
    }

    /**
     * Maps file name to NullSafePair(id, modifiedTime) for every file in the folder whose name
     * does not contain "img_" anywhere. With duplicate names, the later entry overwrites the
     * earlier one. A missing name is stored under "".
     */
    public HashMap listNonImageFiles() throws IOException {
        HashMap out = new HashMap();
        String pageToken = null;
        do {
            // getFolderId runs on each page, so an unset folder fails before the first request.
            String q = "not name contains '" + escQuery(IMG_PREFIX) + "' and '" + getFolderId() + "' in parents and trashed=false";
            StringBuilder sb = new StringBuilder(FILES_URL);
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
     * Same paging and shape as listNonImageFiles, for names containing "img_".
     */
    public HashMap listImageFiles() throws IOException {
        HashMap out = new HashMap();
        String pageToken = null;
        do {
            String q = "name contains '" + escQuery(IMG_PREFIX) + "' and '" + getFolderId() + "' in parents and trashed=false";
            StringBuilder sb = new StringBuilder(FILES_URL);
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
                    // The query's contains match may return names where "img_" is not at the
                    // start, e.g. "x_img_1"; only prefixed names are kept.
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
     * Files over 4 MiB (4,194,304 bytes) go through a resumable session; smaller ones go in one
     * multipart request. A null existingId creates the file in the folder; otherwise that file is
     * updated. Returns (id, modifiedTime).
     */
    public NullSafePair uploadFile(String name, File file, String mimeType, String existingId) throws IOException {
        if (file.length() > UPLOAD_MULTIPART_MAX) {

            JSONObject meta = new JSONObject();
            try {
                meta.put("name", name);
                // Parents are sent only on create, so an update leaves the file where it is.
                if (existingId == null) meta.put("parents", new JSONArray().put(getFolderId()));
            } catch (Throwable t) {
                throw new IOException("upload meta build failed", t);
            }

            String sessionUrl;
            {
                String startUrl;
                if (existingId == null)
                    startUrl = UPLOAD_URL + "?uploadType=resumable&fields=" + enc("id,modifiedTime");
                else
                    startUrl = UPLOAD_URL + "/" + existingId + "?uploadType=resumable&fields=" + enc("id,modifiedTime");

                Q4.A_2 metaBody = D1.f_2.g(meta.toString(), v3.b_2.r("application/json; charset=utf-8"));
                Q1.b_2 startSession = new Q1.b_2();
                startSession.i(startUrl);
                startSession.e("Authorization", "Bearer " + accessToken);
                // These headers announce the type and size of the content sent later by the PUT.
                startSession.e("X-Upload-Content-Type", mimeType);
                startSession.e("X-Upload-Content-Length", String.valueOf(file.length()));
                if (existingId == null)
                    startSession.f("POST", metaBody);
                else
                    startSession.f("PATCH", metaBody);
                Q4.y_2 startReq = startSession.b();

                try (Q4.C_2 resp = client.b(startReq).g()) {
                        int code = resp.d;
                        if (code == 401) {
                            throw new SyncFileException("upload: token rejected");
                        }
                        if (!resp.f()) {
                            throw new IOException("resumable start failed (" + name + "): HTTP " + code);
                        }
                        // The session URL comes from the Location header. The PUT below sends the
                        // whole file there in one request and does not resume after a failure.
                        sessionUrl = Q4.C_2.a(resp, "Location");
                        if (sessionUrl == null || sessionUrl.isEmpty()) {
                            throw new IOException("resumable start failed (" + name + "): no session");
                        }
                }
            }

            Q1.b_2 uploadSession = new Q1.b_2();
            uploadSession.i(sessionUrl);
            uploadSession.e("Authorization", "Bearer " + accessToken);
            Q4.s_2 mt = v3.b_2.r(mimeType);
            uploadSession.f("PUT", new Q4.z_2(mt, file));
            Q4.y_2 uploadReq = uploadSession.b();

            try (Q4.C_2 resp = client.b(uploadReq).g()) {
                    int code = resp.d;
                    if (code == 401) {
                        throw new SyncFileException("upload: token rejected");
                    }
                    if (!resp.f()) {
                        throw new IOException("resumable upload failed (" + name + "): HTTP " + code);
                    }
                    Q4.D_2 body = resp.g;
                    if (body == null) {
                        throw new IOException("resumable upload failed (" + name + "): empty body");
                    }
                    try {
                        JSONObject out = new JSONObject(body.v());
                        // When the response lacks an id, an update falls back to existingId and a
                        // create yields "".
                        String fileId = existingId == null ? "" : existingId;
                        return new NullSafePair(out.optString("id", fileId), out.optString("modifiedTime", ""));
                    } catch (Throwable t) {
                        throw new IOException("upload response parse failed (" + name + ")", t);
                    }
            }
        }
        Q4.s_2 mt = v3.b_2.r(mimeType);
        return uploadMultipart(name, new Q4.z_2(mt, file), existingId);
    }

    /**
     * Sends a multipart/related body with the JSON metadata as the first part and the content as
     * the second. A null existingId creates the file in the folder; otherwise that file is
     * updated.
     */
    public NullSafePair uploadMultipart(String name, D1.f_2 content, String existingId) throws IOException {
        JSONObject meta = new JSONObject();
        try {
            meta.put("name", name);
            if (existingId == null) {
                meta.put("parents", new JSONArray().put(getFolderId()));
            }
        } catch (Throwable t) {
            throw new IOException("upload meta build failed", t);
        }

        Q4.A_2 metaBody = D1.f_2.g(meta.toString(), v3.b_2.r("application/json; charset=utf-8"));
        // A random UUID boundary (36 characters) is unlikely to occur inside the content.
        String boundary = UUID.randomUUID().toString();
        Q4.s_2 multipartType = v3.b_2.n("multipart/related");
        if (!multipartType.b.equals("multipart")) {
            throw new IllegalArgumentException("multipart != " + multipartType);
        }
        ArrayList parts = new ArrayList();
        parts.add(new Q4.t_2(metaBody));
        parts.add(new Q4.t_2(content));
        if (parts.isEmpty()) {
            throw new IllegalStateException("Multipart body must have at least one part.");
        }
        Q4.u_2 body = new Q4.u_2(
                c5_2.u(boundary),
                multipartType,
                R4.b_2.w(parts)
        );

        String url;
        if (existingId == null) {
            url = UPLOAD_URL + "?uploadType=multipart&fields=" + enc("id,modifiedTime");
        }
        else {
            String id = existingId;
            StringBuilder sb = new StringBuilder(UPLOAD_URL);
            sb.append("/").append(id);
            sb.append("?uploadType=multipart&fields=").append(enc("id,modifiedTime"));
            url = sb.toString();
        }

        Q1.b_2 session = new Q1.b_2();
        session.i(url);
        session.e("Authorization", "Bearer " + accessToken);
        if (existingId == null) {
            session.f("POST", body);
        }
        else {
            session.f("PATCH", body);
        }
        Q4.y_2 req = session.b();

        try (Q4.C_2 resp = client.b(req).g()) {
            int code = resp.d;
            if (code == 401) {
                throw new SyncFileException("upload: token rejected");
            }
            if (!resp.f()) {
                throw new IOException("upload failed (" + name + "): HTTP " + code);
            }
            Q4.D_2 payload = resp.g;
            if (payload == null) {
                throw new IOException("upload failed (" + name + "): empty body");
            }
            try {
                JSONObject out = new JSONObject(payload.v());
                // When the response lacks an id, an update falls back to existingId and a create
                // yields "".
                String fileId = existingId == null ? "" : existingId;
                return new NullSafePair(out.optString("id", fileId), out.optString("modifiedTime", ""));
            } catch (Throwable t) {
                throw new IOException("upload response parse failed (" + name + ")", t);
            }
        }
    }

    /**
     * Streams the content into dest in 64 KiB chunks. dest is overwritten, and a failure mid-copy
     * leaves a partial file behind.
     */
    public void downloadToFile(File dest, String fileId) throws IOException {
        Q1.b_2 session = new Q1.b_2();
        session.i(DriveClient.FILES_URL + "/" + fileId + "?alt=media");
        session.e("Authorization", "Bearer " + this.accessToken);
        session.d();
        Q4.y_2 req = session.b();

        try (Q4.C_2 resp = this.client.b(req).g()) {
            int code = resp.d;
            if (code == 401) {
                throw new SyncFileException("download: token rejected");
            }
            if (!resp.f()) {
                throw new IOException("download failed: HTTP " + code);
            }
            Q4.D_2 body = resp.g;
            if (body == null) {
                throw new IOException("download failed: empty body");
            }

            try (InputStream in = body.n().b0();
                 OutputStream out = new FileOutputStream(dest)) {

                byte[] buf = new byte[DOWNLOAD_BUF];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
        }
    }

    /**
     * Reads the whole body into memory and decodes it as UTF-8; downloadToFile avoids holding
     * large content in memory.
     */
    public String downloadText(String fileId) throws IOException {
        Q1.b_2 session = new Q1.b_2();
        session.i(DriveClient.FILES_URL + "/" + fileId + "?alt=media");
        session.e("Authorization", "Bearer " + this.accessToken);
        session.d();
        Q4.y_2 req = session.b();

        try (Q4.C_2 resp = this.client.b(req).g()) {
            int code = resp.d;
            if (code == 401) {
                throw new SyncFileException("download: token rejected");
            }
            if (!resp.f()) {
                throw new IOException("download failed: HTTP " + code);
            }
            Q4.D_2 body = resp.g;
            if (body == null) {
                throw new IOException("download failed: empty body");
            }
            byte[] bytes = body.a();
            return new String(bytes, "UTF-8");
        }
    }

    public void deleteFile(String fileId) throws IOException {
        Q1.b_2 session = new Q1.b_2();
        session.i(FILES_URL + "/" + fileId);
        session.e("Authorization", "Bearer " + accessToken);
        session.f("DELETE", R4.b_2.d);
        Q4.y_2 request = session.b();

        try (Q4.C_2 response = client.b(request).g()) {
            int code = response.d;
            if (code == 401) {
                throw new SyncFileException("delete: token rejected");
            }
            // 404 counts as success, so deleting a file that is already gone is not an error.
            if (code == 404) return;
            if (!response.f()) {
                throw new IOException("delete failed: HTTP " + code);
            }
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original exception is thrown unchanged. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
