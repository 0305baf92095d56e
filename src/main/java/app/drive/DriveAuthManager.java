package app.drive;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.gms.auth.api.identity.AuthorizationClient;
import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Wraps {@link AuthorizationClient} for Google Drive authorization.
 * Account selection uses the {@link AccountManager} account picker.
 * Must be attached to a host {@link AppCompatActivity} so the result launchers can be registered.
 */
public final class DriveAuthManager {

    /** One thread, shared by every manager, for token revocation. */
    private static final ExecutorService REVOKE_EXECUTOR = Executors.newSingleThreadExecutor();

    public AppCompatActivity activity;
    public AuthorizationClient authClient;
    public ActivityResultLauncher<IntentSenderRequest> authLauncher;
    public ActivityResultLauncher<Intent> pickerLauncher;
    public volatile boolean interactive;
    public volatile DriveAuthCallback callback;
    /** Supplies the background executor used to revoke tokens. */
    public final Executor mutex = REVOKE_EXECUTOR;
    /** Token obtained by a non-interactive authorization; returned directly by {@link #fetchToken}. */
    public volatile String pendingToken;

    /**
     * Both launchers are registered here; AndroidX requires that before the activity reaches
     * STARTED, so attach must run early in the activity's lifecycle.
     */
    public final void attach(AppCompatActivity activity) {
        this.activity = activity;
        this.authClient = Identity.getAuthorizationClient(activity);
        this.authLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartIntentSenderForResult(),
                new ConsentResultListener(this, 0));
        this.pickerLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ConsentResultListener(this, 1));
    }

    /**
     * Clears the in-memory token state and revokes the previously held token
     * in the background.
     */
    public final void clearToken() {
        // The token is captured and nulled first, so fetchToken stops returning it at once. When
        // not attached, the token is dropped without being revoked.
        final String savedToken = pendingToken;
        pendingToken = null;
        DriveAuth.cachedToken = null;
        DriveAuth.tokenTimeMillis = 0;
        if (savedToken != null) {
            if (activity != null) {
                final Context appCtx = activity.getApplicationContext();
                mutex.execute(new DispatchRunnable(appCtx, 0, savedToken));
            }
        }
    }

    /** Stores a newly obtained token in memory and records the signed-in state. */
    public final void storeToken(String token) {
        // The interactive path caches the token and its time but never sets pendingToken, so
        // fetchToken will not short-circuit on it.
        if (interactive) {
            if (activity != null) {
                final Context appCtx = activity.getApplicationContext();
                DriveAuth.cachedToken = token;
                DriveAuth.tokenTimeMillis = System.currentTimeMillis();
                DriveAuth.saveAuthState(appCtx, 3);
            }
            return;
        }
        // pendingToken is set even when no activity is attached.
        pendingToken = token;

        if (activity != null) {
            final Context appCtx = activity.getApplicationContext();
            DriveAuth.cachedToken = token;
            DriveAuth.tokenTimeMillis = System.currentTimeMillis();
            DriveAuth.migrateLegacyPrefs(appCtx);
            SharedPreferences prefs = appCtx.getApplicationContext().getSharedPreferences("drive_auth", Context.MODE_PRIVATE);
            // signed_in is always written as true. consented is written only when the user has not
            // turned sync off, so an earlier opt-out survives sign-in.
            boolean explicitlyOff = prefs.getBoolean("sync_user_off", false);
                    // Signed in → consent granted, unless user previously disabled sync.
            appCtx.getApplicationContext().getSharedPreferences("drive_auth", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("signed_in", true)
                    .apply();
            if (!explicitlyOff) {
                DriveAuth.migrateLegacyPrefs(appCtx);
                appCtx.getApplicationContext().getSharedPreferences("drive_auth", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("consented", true)
                        .apply();
            }
        }
    }

    /**
     * Launches the system account picker so the user can choose a Google account.
     */
    public final void requestAccountPicker(DriveAuthCallback callback) {
        // When unattached, the error is delivered synchronously on the caller's thread and the
        // stored callback is left unchanged.
        if (activity == null || pickerLauncher == null) {
            callback.onError(new IllegalStateException("DriveAuthManager not attached"));
            return;
        }
        // Stored before launching; a later request overwrites it.
        this.callback = callback;

        // Account filter limits the picker to Google accounts only.
        Intent intent = AccountManager.newChooseAccountIntent(
                null,                               // preselected account
                null,                               // allowable accounts (null = all)
                new String[]{"com.google"},          // filter to Google accounts
                null, null, null, null);

        pickerLauncher.launch(intent, null);
    }

    /**
     * Interactive sign-in: the account picker runs when no account is pinned, then authorization,
     * whose consent screen may show. The token is kept as a signed-in user's, not as pendingToken.
     */
    public final void signIn(DriveAuthCallback callback) {
        if (activity == null || authClient == null) {
            callback.onError(new IllegalStateException("DriveAuthManager not attached"));
            return;
        }
        interactive = true;
        if (DriveAuth.getPinnedAccount(activity.getApplicationContext()) == null) {
            requestAccountPicker(callback);
            return;
        }
        requestAuthorization(callback);
    }

    /**
     * Fetch an OAuth token.
     * <ul>
     *   <li>Token already held → returned directly.</li>
     *   <li>No pinned account → account picker.</li>
     *   <li>Pinned account → authorization request.</li>
     * </ul>
     */
    public final void fetchToken(DriveAuthCallback callback) {
        // Reset on every fetch, so a storeToken that follows takes the non-interactive path.
        interactive = false;
        // Token already obtained during sign-in? Skip all authorization work.
        if (pendingToken != null) {
            callback.onToken(pendingToken);
            return;
        }
        // Checked after pendingToken, so a held token is returned even when detached.
        if (activity == null || authClient == null) {
            callback.onError(new IllegalStateException("DriveAuthManager not attached"));
            return;
        }
        Context ctx = activity.getApplicationContext();
        // No pinned account → let the user pick one first
        if (DriveAuth.getPinnedAccount(ctx) == null) {
            requestAccountPicker(callback);
            return;
        }

        // Pinned account → authorize directly
        requestAuthorization(callback);
    }

    /**
     * Requests Drive authorization for the pinned account; the outcome is
     * delivered through {@link AuthorizeCallback}.
     */
    public final void requestAuthorization(DriveAuthCallback callback) {
        if (activity == null || authClient == null) {
            callback.onError(new IllegalStateException("DriveAuthManager not attached"));
            return;
        }
        AuthorizationRequest authRequest =
                DriveAuth.buildAuthRequest(activity.getApplicationContext());

        this.callback = callback;
        // Two AuthorizeCallback instances for the same callback go on the main executor: one hears
        // success, the other failure.
        Task<AuthorizationResult> authTask = authClient.authorize(authRequest);
        AuthorizeCallback resultCallback = new AuthorizeCallback(this, callback);
        Executor mainExecutor = TaskExecutors.MAIN_THREAD;
        authTask.addOnSuccessListener(mainExecutor, resultCallback);
        AuthorizeCallback completionCallback = new AuthorizeCallback(this, callback);
        authTask.addOnFailureListener(mainExecutor, completionCallback);
    }

    /**
     * For example, code 7 gives the message "(" + name + ", 7)", with the original exception kept
     * as the cause.
     */
    public static IOException toIOException(ApiException e) {
        int code = e.getStatusCode();
        String statusName = CommonStatusCodes.getStatusCodeString(code);
        return new IOException("(" + statusName + ", " + code + ")", e);
    }
}
