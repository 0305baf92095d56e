/*
 * Turns okhttp replies to two Drive requests into calls on one DriveResultCallback. The kind field
 * picks the parser in onResponse: 0 reads a folder-creation reply, stores the new folder id in the
 * app's shared preferences and reports it, and any other kind reads an about reply and reports the
 * user's email address. Transport failures go straight to onError for every kind. Each parser
 * closes the response, and sends HTTP errors, missing bodies and JSON exceptions to onError
 * instead of letting them escape.
 */
package app.drive;

import android.content.SharedPreferences;

import app.backup.DriveBackupHandler;
import app.settings.AppState;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public final class DriveResponseHandler implements Callback {
    public final int kind;
    public final DriveResultCallback callback;

    public DriveResponseHandler(DriveResultCallback driveResultCallback, int kind) {
        this.kind = kind;
        this.callback = driveResultCallback;
    }

    private final void reportFailure(Call call, IOException exception) {
        this.callback.onError(exception);
    }

    private final void handleAboutResponse(Call call, Response response) {
        DriveResultCallback driveResultCallback = this.callback;
        // try-with-resources closes the response on every path, including when parsing throws.
        try (Response current = response) {
            if (current.isSuccessful()) {
                ResponseBody body = current.body();
                if (body == null) {
                    driveResultCallback.onError(new IOException("Empty response"));
                } else {
                    JSONObject json = new JSONObject(body.string());
                    JSONObject user = json.optJSONObject("user");
                    // A missing user object or emailAddress yields an empty string, which is still
                    // reported as a success.
                    String emailAddress = user != null ? user.optString("emailAddress", "") : "";
                    driveResultCallback.onSuccess(emailAddress);
                }
            } else {
                driveResultCallback.onError(DriveBackupHandler.buildHttpError(current, "Drive about failed"));
            }
        } catch (Throwable error) {
            driveResultCallback.onError(error);
        }
    }

    private final void handleCreateFolderResponse(Call call, Response response) {
        DriveResultCallback driveResultCallback = this.callback;
        try (Response current = response) {
            if (current.isSuccessful()) {
                ResponseBody body = current.body();
                if (body == null) {
                    driveResultCallback.onError(new IOException("Empty response"));
                } else {
                    String folderId = new JSONObject(body.string()).optString("id");
                    // optString gives "" when id is absent, so this test covers a missing id. The
                    // id is saved before onSuccess runs.
                    if (folderId.isEmpty()) {
                        driveResultCallback.onError(new IOException("Drive folder id missing"));
                    } else {
                        ((SharedPreferences) AppState.getInstance().store).edit().putString("pref_drive_folder_id", folderId).apply();
                        driveResultCallback.onSuccess(folderId);
                    }
                }
            } else {
                driveResultCallback.onError(DriveBackupHandler.buildHttpError(current, "Drive create folder failed"));
            }
        } catch (Throwable error) {
            driveResultCallback.onError(error);
        }
    }

    @Override
    public void onFailure(Call call, IOException exception) {
        // Both branches do the same thing.
        switch (kind) {
            case 0:
                reportFailure(call, exception);
                break;
            default:
                reportFailure(call, exception);
                break;
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        switch (kind) {
            case 0:
                handleCreateFolderResponse(call, response);
                break;
            default:
                handleAboutResponse(call, response);
                break;
        }
    }
}
