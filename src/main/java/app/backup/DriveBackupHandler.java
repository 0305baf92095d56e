/*
 * Talks to the Google Drive v3 REST API over OkHttp, sending a bearer token with every request, to
 * keep backups in one named folder: it finds or creates that folder, uploads a backup through a
 * resumable session, lists the folder's files and downloads one. Each instance serves a single
 * role, and the delegate it is built with must match that role. The request methods need an
 * OkHttpClient as delegate. A KIND_UPLOAD instance reports an upload's outcome, a KIND_LIST
 * instance parses a list response, and the group and ad callbacks cast delegate to an activity.
 * Both enqueue and listBackups first resolve the folder through findBackupFolder. The folder id is
 * cached in the app's SharedPreferences under pref_drive_folder_id.
 */
package app.backup;

import app.settings.AppState;

import app.drive.DriveFile;
import app.drive.DriveResponseHandler;
import app.drive.DriveResultCallback;
import app.drive.PurchaseQueryListener;
import app.drive.TaskDispatcher;

import app.sync.DeleteRequest;
import app.sync.DriveClient;

import android.content.SharedPreferences;

import com.obdezo.clipboard.ClippingActivity;
import com.obdezo.clipboard.ActionRunnable;
import com.obdezo.clipboard.ClippingTimerTask;
import com.obdezo.clipboard.SettingsActivity;
import com.obdezo.clipboard.database.GroupItem;
import com.obdezo.clipboard.GroupCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.time.Instant;
import java.util.ArrayList;

import model.pending.tasks.clipping.ClippingTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One class implements an OkHttp callback, a Drive result callback, a group callback and ad
 * callbacks. Each method casts delegate to the type it needs without checking kind, so calling a
 * method on an instance built with another delegate throws ClassCastException.
 */
public class DriveBackupHandler implements Callback, B2.f_2, GroupCallback, DriveResultCallback {
    /** Kind of the handler that hears the result of a backup upload; delegate is its ClippingTask. */
    public static final int KIND_UPLOAD = 24;
    /** Kind of the handler that hears the backup list; delegate is a DriveResultCallback. */
    public static final int KIND_LIST = 25;

    // Selects which of the combined behaviours this instance provides.
    public final int kind;
    /**
     * Holds an OkHttpClient, a ClippingTask, a DriveResultCallback or a ClippingActivity,
     * depending on how this instance is used.
     */
    public final Object delegate;

    /**
     * The shown methods never read kind. What an instance does follows from which method is called
     * and what delegate holds.
     */
    public DriveBackupHandler(int i, Object delegate) {
        this.kind = i;
        this.delegate = delegate;
    }

    /**
     * The Drive request methods cast delegate to OkHttpClient, so they need an instance from this
     * constructor.
     */
    public DriveBackupHandler(int i) {
        this.kind = i;
        this.delegate = new OkHttpClient();
    }

    /**
     * Reads and parses a Drive error body of the form
     * {"error":{"message":…,"errors":[{"reason":…}]}}, and returns the exception rather than
     * throwing it. Reading the body consumes it. For example, prefix "Drive list failed", code
     * 403, reason "forbidden" and message "Denied" give "Drive list failed: HTTP 403 (forbidden) -
     * Denied". With an empty or non-JSON body only "prefix: HTTP 403" remains.
     */
    public static IOException buildHttpError(Response response, String prefix) {
        String reason = "";
        String message = "";
        try {
            ResponseBody body = response.body();
            if (body != null) {
                String bodyText = body.string();
                if (!bodyText.isEmpty()) {
                    JSONObject error = new JSONObject(bodyText).optJSONObject("error");

                    if (error != null) {
                        message = error.optString("message", "");

                        JSONArray errors = error.optJSONArray("errors");
                        if (errors != null && errors.length() > 0) {
                            reason = errors.getJSONObject(0).optString("reason", "");
                        }
                    }
                }
            }
        } catch (Throwable th) {
             // A parse failure clears only reason, so a message read before the failure is still
             // appended.
             reason = "";
        }


        StringBuilder sb = new StringBuilder(prefix);
        sb.append(": HTTP ");
        sb.append(response.code());
        if (!reason.isEmpty()) {
            sb.append(" (");
            sb.append(reason);
            sb.append(")");
        }

        if (!message.isEmpty()) {
            sb.append(" - ");
            sb.append(message);
        }


        return new IOException(sb.toString());
    }




    /**
     * Returns null for null, otherwise the message, or the simple class name when the message is
     * null or empty. For example, new IOException() gives "IOException".
     */
    public static String getErrorMessage(Throwable th) {
        if (th == null) {
            return null;
        } else {
            String message = th.getMessage();
            if (message != null && !message.isEmpty()) {
                return message;
            }
            return th.getClass().getSimpleName();
        }
    }

    /**
     * Sends GET about?fields=user and hands the response to DriveResponseHandler in mode 1, which
     * reports to callback.
     */
    public void fetchUserInfo(String token, DriveResultCallback callback) {
        Request.Builder builder = new Request.Builder();
        builder.url(DriveClient.baseUrl() + "/drive/v3/about?fields=user");
        builder.header("Authorization", "Bearer " + token);
        builder.get();
        Request request = builder.build();
        ((OkHttpClient) this.delegate).newCall(request).enqueue(new DriveResponseHandler(callback, 1));

    }

    /**
     * Checks a cached folder id first. The GET asks only for id and trashed, and its response is
     * routed through TaskDispatcher to a PurchaseQueryListener that holds this handler, callback,
     * the id and token.
     */
    public void findBackupFolder(String token, DriveResultCallback callback) {
        SharedPreferences prefs = (SharedPreferences) AppState.getInstance().store;
        String folderId = prefs.getString("pref_drive_folder_id", null);
        if (folderId != null) {
            PurchaseQueryListener listener = new PurchaseQueryListener(this, callback, folderId, token);
            Request.Builder builder = new Request.Builder();
            builder.url(DriveClient.baseUrl() + "/drive/v3/files/" + folderId + "?fields=id,trashed");
            builder.header("Authorization", "Bearer " + token);
            builder.get();
            Request request = builder.build();
            OkHttpClient httpClient = (OkHttpClient) this.delegate;
            httpClient.newCall(request).enqueue(new TaskDispatcher(0, listener));
            return;
        }
        // With no cached id, the folder is looked up by name instead.
        searchBackupFolder(token, callback);
    }

    /**
     * Searches for non-trashed folders with the fixed backup name. URLEncoder uses form encoding,
     * so spaces become '+' and the plus sign in the name becomes %2B, which keeps it from being
     * read as a space. An encoding failure goes to callback rather than being thrown.
     */
    public void searchBackupFolder(String token, DriveResultCallback callback) {
        String url;
        try {
            String query = "mimeType='application/vnd.google-apps.folder' and name='" + "Clipboard+ Backups" + "' and trashed=false";
            String encodedQuery = URLEncoder.encode(query, "UTF-8");
            url = DriveClient.baseUrl() + "/drive/v3/files?q=" + encodedQuery + "&fields=files(id,name)";
        } catch (Throwable th) {
            callback.onError(th);
            return;
        }

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.header("Authorization", "Bearer " + token);
        builder.get();

        Request request = builder.build();
        OkHttpClient httpClient = (OkHttpClient) this.delegate;
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Runs on OkHttp's callback thread, so callback is invoked off the main thread.
                onFolderSearchResponse(response, token, callback);
            }
        });
    }

    /**
     * The first folder found becomes the backup folder and its id is stored in
     * pref_drive_folder_id; with none found the folder is created.
     */
    public void onFolderSearchResponse(Response response, String token, DriveResultCallback callback) {
        // Try-with-resources closes the response on every path, including the early returns and a
        // thrown parse error.
        try (Response current = response) {
            if (!current.isSuccessful()) {
                callback.onError(buildHttpError(current, "Drive folder search failed"));
                return;
            }
            ResponseBody body = current.body();
            JSONArray files = body == null ? null : new JSONObject(body.string()).optJSONArray("files");
            // optString returns "" when id is absent, so a missing "files" array, an empty array
            // or an entry without an id all lead to creating the folder.
            String folderId = files != null && files.length() > 0 ? files.getJSONObject(0).optString("id") : "";
            if (folderId.isEmpty()) {
                createBackupFolder(this, token, callback);
                return;
            }
            ((SharedPreferences) AppState.getInstance().store).edit().putString("pref_drive_folder_id", folderId).apply();
            callback.onSuccess(folderId);
        } catch (Throwable th) {
            callback.onError(th);
        }
    }

    /**
     * Static, and it takes handler only for that handler's OkHttpClient. It POSTs JSON metadata
     * with the folder MIME type and no content, and asks only for the new id, which
     * DriveResponseHandler in mode 0 passes to callback.
     */
    public static void createBackupFolder(DriveBackupHandler handler, String token, DriveResultCallback callback) {

        try {
            String jsonStr = new JSONObject().put("name", "Clipboard+ Backups").put("mimeType", "application/vnd.google-apps.folder").toString();
            RequestBody body = RequestBody.create(jsonStr, MediaType.get("application/json; charset=utf-8"));
            Request.Builder builder = new Request.Builder();
            builder.url(DriveClient.baseUrl() + "/drive/v3/files?fields=id");
            builder.header("Authorization", "Bearer " + token);
            builder.method("POST", body);
            Request request = builder.build();
            OkHttpClient httpClient = (OkHttpClient) handler.delegate;
            httpClient.newCall(request).enqueue(new DriveResponseHandler(callback, 0));
        } catch (Throwable th) {
            callback.onError(th);
        }
    }

    /**
     * Uploads the backup file of job (a ClippingTask of kind 21: activity, token, file, file name)
     * into the backup folder, which is found or created first. The outcome reaches a KIND_UPLOAD
     * handler, whose onSuccess or onError deletes the file.
     */
    public void enqueue(String token, ClippingTask job) {
        // A folder-lookup failure and the upload outcome both reach this KIND_UPLOAD handler, so
        // the local backup file is deleted in every case.
        DriveBackupHandler result = new DriveBackupHandler(KIND_UPLOAD, job);
        findBackupFolder(token, new DriveResultCallback() {
            @Override
            public void onError(Throwable error) {
                result.onError(error);
            }

            @Override
            public void onSuccess(Object folderId) {
                uploadBackup(token, (String) folderId, job, result);
            }
        });
    }

    /**
     * Opens a resumable upload session in folderId, then sends the whole file to it; a session
     * takes files of any size. The upload's response goes to TaskDispatcher, which reports to
     * result.
     */
    public void uploadBackup(String token, String folderId, ClippingTask job, DriveBackupHandler result) {
        OkHttpClient httpClient = (OkHttpClient) this.delegate;
        // job.item holds the backup file and job.content its Drive file name.
        File file = (File) job.item;
        try {
            String meta = new JSONObject().put("name", (String) job.content)
                    .put("parents", new JSONArray().put(folderId)).toString();
            Request.Builder builder = new Request.Builder();
            // uploadType=resumable makes this first POST carry only metadata. Drive answers with
            // the session URI in the Location header, and the file bytes follow in a separate
            // request.
            builder.url(DriveClient.baseUrl() + "/upload/drive/v3/files?uploadType=resumable&fields="
                    + URLEncoder.encode("id,name,size,modifiedTime", "UTF-8"));
            builder.header("Authorization", "Bearer " + token);
            builder.header("X-Upload-Content-Type", "application/octet-stream");
            // Declares the file's size in advance. It is read here, before the bytes are sent.
            builder.header("X-Upload-Content-Length", String.valueOf(file.length()));
            builder.method("POST", RequestBody.create(meta, MediaType.get("application/json; charset=utf-8")));
            httpClient.newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    result.onError(e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    String location;
                    // Only the Location header is needed, so the session response is closed before
                    // the second request is made.
                    try (Response current = response) {
                        if (!current.isSuccessful()) {
                            result.onError(buildHttpError(current, "Drive upload failed"));
                            return;
                        }
                        location = current.header("Location");
                    }
                    if (location == null || location.isEmpty()) {
                        result.onError(new IOException("Drive upload failed: no upload session"));
                        return;
                    }
                    Request.Builder upload = new Request.Builder();
                    upload.url(location);
                    upload.header("Authorization", "Bearer " + token);
                    // RequestBody.create(File, …) streams the file from disk as the body of a
                    // single PUT to the session URI. TaskDispatcher then reports the result to
                    // result.
                    upload.method("PUT", RequestBody.create(file, MediaType.get("application/octet-stream")));
                    httpClient.newCall(upload.build()).enqueue(new TaskDispatcher(result));
                }
            });
        } catch (Throwable th) {
            // Catches failures raised before any request is sent, such as JSON or URL-encoding
            // errors.
            result.onError(th);
        }
    }

    /**
     * Lists the files in the backup folder, newest first. callback gets an ArrayList of DriveFile
     * (through a KIND_LIST handler).
     */
    public void listBackups(String token, DriveResultCallback callback) {
        OkHttpClient httpClient = (OkHttpClient) this.delegate;
        findBackupFolder(token, new DriveResultCallback() {
            @Override
            public void onError(Throwable error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(Object folderId) {
                String url;
                try {
                    // With folder id "abc" the query reads "'abc' in parents and trashed=false".
                    // Each part of the URL is form-encoded separately.
                    String query = "'" + folderId + "' in parents and trashed=false";
                    // pageSize=100 with no page token means at most the 100 most recently modified
                    // files are returned.
                    url = DriveClient.baseUrl() + "/drive/v3/files?q=" + URLEncoder.encode(query, "UTF-8")
                            + "&orderBy=" + URLEncoder.encode("modifiedTime desc", "UTF-8")
                            + "&fields=" + URLEncoder.encode("files(id,name,size,modifiedTime)", "UTF-8")
                            + "&pageSize=100";
                } catch (Throwable th) {
                    callback.onError(th);
                    return;
                }
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                builder.header("Authorization", "Bearer " + token);
                builder.get();
                // A fresh KIND_LIST handler receives this call's failure or response and passes
                // the parsed list to callback.
                httpClient.newCall(builder.build()).enqueue(new DriveBackupHandler(KIND_LIST, callback));
            }
        });
    }

    /**
     * Downloads backup fileId into dest, for a restore; callback gets dest. A failed download
     * deletes dest.
     */
    public void downloadBackup(String token, String fileId, File dest, DriveResultCallback callback) {
        // alt=media makes Drive return the file's bytes instead of its metadata.
        Request.Builder builder = new Request.Builder();
        builder.url(DriveClient.baseUrl() + "/drive/v3/files/" + fileId + "?alt=media");
        builder.header("Authorization", "Bearer " + token);
        builder.get();
        ((OkHttpClient) this.delegate).newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response current = response) {
                    if (!current.isSuccessful()) {
                        callback.onError(buildHttpError(current, "Drive download failed"));
                        return;
                    }
                    ResponseBody body = current.body();
                    if (body == null) {
                        callback.onError(new IOException("Empty response"));
                        return;
                    }
                    // Copies in 64 KiB chunks. FileOutputStream truncates dest first, so any
                    // earlier contents are replaced.
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(dest)) {
                        byte[] buf = new byte[65536];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                    }
                } catch (Throwable th) {
                    // Reached when opening, reading or writing throws, so a partly written dest is
                    // removed. The HTTP-error and empty-body returns above do not reach this line.
                    dest.delete();
                    callback.onError(th);
                    return;
                }
                // Runs after both streams and the response have been closed by the try blocks.
                callback.onSuccess(dest);
            }
        });
    }

    /**
     * Upload succeeded: the local file is deleted, the time is stored in milliseconds as
     * pref_drive_last_backup_at, and then the account's user info is fetched again through the
     * activity's driveSyncQueue, with companion.title as the token.
     */
    @Override
    public void onSuccess(Object obj) {
        // The cast throws ClassCastException unless the upload result passed in is a DriveFile.
        DriveFile file = (DriveFile) obj;
        ClippingTask companion = (ClippingTask) this.delegate;
        ((File) companion.item).delete();
        AppState sm = AppState.getInstance();
        long now = System.currentTimeMillis();
        ((SharedPreferences) sm.store).edit().putLong("pref_drive_last_backup_at", now).apply();
        SettingsActivity activity = (SettingsActivity) companion.activity;
        AppState settingsCallback = new AppState(20, this);
        String token = (String) companion.title;
        activity.driveSyncQueue.fetchUserInfo(token, settingsCallback);
    }

    /**
     * Deletes the local backup file first, then passes the error to
     * SettingsActivity.handleDriveError together with an ActionRunnable that carries the token.
     */
    @Override
    public void onError(Throwable th) {
        ClippingTask companion = (ClippingTask) this.delegate;
        ((File) companion.item).delete();
        SettingsActivity.handleDriveError((SettingsActivity) companion.activity, th, new ActionRunnable(this, 13, (String) companion.title));
    }

    /**
     * Runs the DeleteRequest on a new thread, so this callback returns without waiting for it.
     */
    @Override
    public void onGroupResult(GroupItem item, String text) {
        Thread thread;
        thread = new Thread(new DeleteRequest(this, text, item, 16));
        thread.start();
    }

    /**
     * Both ad callbacks post a ClippingTimerTask to the activity's UI thread, with mode 1 here and
     * mode 0 in onAdLoaded.
     */
    @Override
    public void onAdFailedToLoad(final B2.s_2 loadAdError) {
        ClippingTimerTask timerTask = new ClippingTimerTask(this, 1);
        ((ClippingActivity) this.delegate).runOnUiThread(timerTask);
    }

    @Override
    public void onAdLoaded(Object o) {

        A2.c_2 ad = (A2.c_2) o;

        ClippingTimerTask timerTask = new ClippingTimerTask(this, 0);
        ((ClippingActivity) this.delegate).runOnUiThread(timerTask);
    }

    /**
     * Network failure of a list request: the error goes straight to the waiting callback.
     */
    @Override
    public void onFailure(Call call, final IOException iOException) {
        final DriveResultCallback settingsManager = (DriveResultCallback) delegate;
        settingsManager.onError(iOException);
    }

    /**
     * Turns a Drive file listing into DriveFile entries. When response.isSuccessful() is false, the error
     * text is built from the body instead.
     */
    @Override
    public void onResponse(Call call, Response response) {
        // This instance is expected to be a KIND_LIST handler, whose delegate is the
        // DriveResultCallback waiting for the list.
        DriveResultCallback settingsManager = (DriveResultCallback) this.delegate;
        try {
            if (!response.isSuccessful()) {
                IOException iOException = buildHttpError(response, "Drive list failed");
                settingsManager.onError(iOException);
            } else {
                ResponseBody body = response.body();
                if (body == null) {
                    settingsManager.onError(new IOException("Empty response"));
                } else {
                    JSONArray array = new JSONObject(body.string()).optJSONArray("files");
                    ArrayList<DriveFile> arrayList = new ArrayList<>();
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject fileJson = array.getJSONObject(i);
                            String id = fileJson.optString("id");
                            String name = fileJson.optString("name");
                            try {
                                // A size that is missing or not a number is caught and ignored, so
                                // it never stops the entry from being listed.
                                Long.parseLong(fileJson.optString("size", "0"));
                            } catch (Throwable e) {
                            }

                            // modifiedTime is an RFC 3339 timestamp that Instant.parse reads. A
                            // missing or unparsable value gives 0.
                            String modifiedTime = fileJson.optString("modifiedTime", "");
                            long ms = 0L;
                            if (!modifiedTime.isEmpty()) {
                                try {
                                    ms = Instant.parse(modifiedTime).toEpochMilli();
                                } catch (Throwable e2) {
                                    ms = 0L;
                                }
                            }
                            // Entries keep the server's order, which is newest first for the
                            // listBackups query.
                            arrayList.add(new DriveFile(ms, id, name));
                        }
                    }
                    // A reply without a "files" array yields an empty list, not an error.
                    settingsManager.onSuccess(arrayList);
                }
            }
        } catch (Throwable th3) {
            // On a thrown exception the response is closed here, and a close failure is attached
            // to the original error as suppressed.
            try {
                response.close();
            } catch (Throwable th4) {
                try {
                    th3.addSuppressed(th4);
                } catch (Throwable th5) {
                    settingsManager.onError(th5);
                    return;
                }
            }
            settingsManager.onError(th3);
            return;
        }
        // Normal path: the response is closed after the callback has run. A close failure is
        // reported through onError even though a result has already been delivered.
        try {
            response.close();
        } catch (Throwable th) {
            settingsManager.onError(th);
        }
    }
}
