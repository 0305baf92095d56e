/*
 * Handles the outcome of an authorization task for a DriveAuthManager. If the result needs
 * consent, it launches the pending intent through the manager's authLauncher and returns, leaving
 * manager.callback set. ConsentResultListener in mode 0 later reads and clears that field when an
 * activity result arrives. Every other outcome clears manager.callback and then reports to the
 * DriveAuthCallback captured in this object, not to whatever manager.callback holds.
 */
package app.drive;

import android.app.PendingIntent;
import android.content.IntentSender;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public final class AuthorizeCallback implements OnSuccessListener<AuthorizationResult>, OnFailureListener {
    public final DriveAuthManager manager;
    /**
     * The callback this instance reports to; it is captured at construction, so it is used even if
     * manager.callback has changed since.
     */
    public final DriveAuthCallback callback;

    public AuthorizeCallback(DriveAuthManager driveAuthManager, DriveAuthCallback driveAuthCallback) {
        this.manager = driveAuthManager;
        this.callback = driveAuthCallback;
    }

    @Override
    public void onFailure(Exception exception) {
        DriveAuthManager driveAuthManager = this.manager;
        DriveAuthCallback driveAuthCallback = this.callback;
        // Clears the pending callback before reporting. ApiExceptions are converted with
        // toIOException, and others pass through as they are.
        driveAuthManager.callback = null;
        Log.w("DriveAuthManager", "authorize() failed", exception);
        driveAuthCallback.onError(exception instanceof ApiException
                ? DriveAuthManager.toIOException((ApiException) exception) : exception);
    }

    @Override
    public void onSuccess(AuthorizationResult obj) {
        DriveAuthManager driveAuthManager = this.manager;
        DriveAuthCallback driveAuthCallback = this.callback;
        AuthorizationResult result = obj;
        if (result.hasResolution()) {
            // Consent is needed; launch the consent screen if possible
            PendingIntent pendingIntent = result.getPendingIntent();
            // Both the pending intent and a registered launcher are required; if either is null,
            // the request ends with an error instead.
            if (pendingIntent != null && driveAuthManager.authLauncher != null) {
                IntentSender intentSender = pendingIntent.getIntentSender();
                ActivityResultLauncher<IntentSenderRequest> launcher = driveAuthManager.authLauncher;
                launcher.launch(new IntentSenderRequest.Builder(intentSender).build());
                return;
            }
            driveAuthManager.callback = null;
            driveAuthCallback.onError(new IllegalStateException("Missing consent intent"));
            return;
        }
        String accessToken = result.getAccessToken();
        // Only null is rejected here, so any token reaching storeToken and onToken is non-null.
        if (accessToken == null) {
            driveAuthManager.callback = null;
            driveAuthCallback.onError(new IllegalStateException("Empty access token"));
            return;
        }
        driveAuthManager.storeToken(accessToken);
        // Clearing before onToken means that a value the callback writes into manager.callback
        // during onToken is not wiped afterwards.
        driveAuthManager.callback = null;
        driveAuthCallback.onToken(accessToken);
    }
}
