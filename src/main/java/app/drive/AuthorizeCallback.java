package app.drive;

import android.app.PendingIntent;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.auth.api.identity.AuthorizationResult;

/**
 * Receives the outcome of authorize(). Every outcome clears the manager's pending callback, except
 * when the consent screen is launched.
 */
public final class AuthorizeCallback implements y2.d_2, y2.c_2 {
    public final DriveAuthManager manager;
    public final DriveAuthCallback callback;

    public AuthorizeCallback(DriveAuthManager driveAuthManager, DriveAuthCallback driveAuthCallback) {
        this.manager = driveAuthManager;
        this.callback = driveAuthCallback;
    }

    @Override
    public void l(Exception exception) {
        DriveAuthManager driveAuthManager = this.manager;
        DriveAuthCallback driveAuthCallback = this.callback;
        // Clears the pending callback before reporting. Exceptions of type d_2 are converted with
        // toIOException, and others pass through as they are.
        driveAuthManager.callback = null;
        Log.w("DriveAuthManager", "authorize() failed", exception);
        driveAuthCallback.onError(exception instanceof com.google.android.gms.common.api.d_2
                ? DriveAuthManager.toIOException((com.google.android.gms.common.api.d_2) exception) : exception);
    }

    @Override
    public void onSuccess(Object obj) {
        DriveAuthManager driveAuthManager = this.manager;
        DriveAuthCallback driveAuthCallback = this.callback;
        AuthorizationResult result = (AuthorizationResult) obj;
        if (result.hasResolution()) {
            // Consent is needed; launch the consent screen if possible
            PendingIntent pendingIntent = result.getPendingIntent();
            // The pending callback stays set while consent is shown, so ConsentResultListener can
            // answer it. Without an intent or launcher, the request fails.
            if (pendingIntent != null && driveAuthManager.consentLauncher != null) {
                IntentSender intentSender = pendingIntent.getIntentSender();
                e.c_2 launcher = driveAuthManager.consentLauncher;
                launcher.a(new e.i(intentSender, null, 0, 0), null);
                return;
            }
            driveAuthManager.callback = null;
            driveAuthCallback.onError(new IllegalStateException("Missing consent intent"));
            return;
        }
        String accessToken = result.getAccessToken();
        if (accessToken == null) {
            driveAuthManager.callback = null;
            driveAuthCallback.onError(new IllegalStateException("Empty access token"));
            return;
        }
        // The token is stored before the pending callback is cleared and onToken is called.
        driveAuthManager.storeToken(accessToken);
        driveAuthManager.callback = null;
        driveAuthCallback.onToken(accessToken);
    }
}
