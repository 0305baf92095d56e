/*
 * Receives activity results for a DriveAuthManager, with mode choosing between two flows. Mode 0
 * handles a consent screen: it parses the result with the manager's AuthorizationClient and
 * accepts a token only when both the drive.file and drive.appdata scopes were granted, then stores
 * the token and calls onToken. Any other mode handles an account choice: a returned account name
 * is saved as pinned_account and authorization is requested again, and anything else reports
 * onSuccess. Both flows take manager.callback and null the field before acting, so each pending
 * callback gets at most one answer and a result with no pending callback does nothing.
 */
package app.drive;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.auth.api.identity.AuthorizationClient;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.common.api.ApiException;

import java.util.List;

public final class ConsentResultListener implements ActivityResultCallback<ActivityResult> {
    /**
     * 0 selects the consent flow; every other value selects the account-choice flow in the default
     * branch.
     */
    public final int mode;
    public final DriveAuthManager manager;

    public ConsentResultListener(DriveAuthManager driveAuthManager, int mode) {
        this.mode = mode;
        this.manager = driveAuthManager;
    }

    @Override
    public final void onActivityResult(ActivityResult obj) {
        switch (this.mode) {
            case 0:
                ActivityResult activityResult = obj;
                DriveAuthManager driveAuthManager = this.manager;
                DriveAuthCallback driveAuthCallback = driveAuthManager.callback;
                // Cleared before any report, so a new request started from inside the callback can
                // set the field again without being undone here.
                driveAuthManager.callback = null;
                if (driveAuthCallback != null) {
                    AuthorizationClient authorizationClient = driveAuthManager.authClient;
                    // The callback is already detached at this point, so this error is its only
                    // answer.
                    if (authorizationClient == null) {
                        driveAuthCallback.onError(new IllegalStateException("DriveAuthManager not attached"));
                        break;
                    } else {
                        Intent intent = activityResult.getData();
                        int resultCode = activityResult.getResultCode();
                        // -1 is Activity.RESULT_OK. On any other code the data is still parsed
                        // when present, so a result carrying a token with both scopes is accepted
                        // even though the screen did not report success.
                        if (resultCode != -1) {
                            if (intent == null) {
                                driveAuthCallback.onCancel();
                                break;
                            } else {
                                try {
                                    AuthorizationResult authorizationResultFromIntent = authorizationClient.getAuthorizationResultFromIntent(intent);
                                    String accessToken = authorizationResultFromIntent != null ? authorizationResultFromIntent.getAccessToken() : null;
                                    if (accessToken != null) {
                                        List<String> grantedScopes = authorizationResultFromIntent.getGrantedScopes();
                                        // Scopes are matched as full URL strings, the same ones
                                        // DriveAuth.buildAuthRequest requests. For example, a
                                        // grant of [drive.file] alone fails this test and falls
                                        // through to onCancel.
                                        if (grantedScopes != null && grantedScopes.contains("https://www.googleapis.com/auth/drive.file") && grantedScopes.contains("https://www.googleapis.com/auth/drive.appdata")) {
                                            driveAuthManager.storeToken(accessToken);
                                            driveAuthCallback.onToken(accessToken);
                                            break;
                                        }
                                    }
                                    // On a non-OK result, a null result, a null token or a missing
                                    // scope all end as a cancel rather than an error.
                                    driveAuthCallback.onCancel();
                                    break;
                                } catch (ApiException apiException) {
                                    // Status 16 means the user cancelled the consent screen
                                    if (apiException.getStatusCode() == 16) {
                                        driveAuthCallback.onCancel();
                                        break;
                                    } else {
                                        Log.w("DriveAuthManager", "consent failed: status=" + apiException.getStatusCode(), apiException);
                                        driveAuthCallback.onError(DriveAuthManager.toIOException(apiException));
                                        break;
                                    }
                                } catch (Throwable th) {
                                    // Any other parse failure on a non-OK result is only logged
                                    // and reported as a cancel.
                                    Log.w("DriveAuthManager", "consent result parse failed", th);
                                    driveAuthCallback.onCancel();
                                    break;
                                }
                            }
                        } else {
                            try {
                                // The intent may be null on this path; if the client throws for
                                // it, the catches below report onError.
                                AuthorizationResult authorizationResultFromIntent2 = authorizationClient.getAuthorizationResultFromIntent(intent);
                                if (authorizationResultFromIntent2 == null) {
                                    driveAuthCallback.onError(new IllegalStateException("Null authorization result"));
                                    break;
                                } else {
                                    String accessToken2 = authorizationResultFromIntent2.getAccessToken();
                                    if (accessToken2 == null) {
                                        driveAuthCallback.onError(new IllegalStateException("Empty access token after consent"));
                                        break;
                                    } else {
                                        List<String> grantedScopes2 = authorizationResultFromIntent2.getGrantedScopes();
                                        if (grantedScopes2 != null && grantedScopes2.contains("https://www.googleapis.com/auth/drive.file") && grantedScopes2.contains("https://www.googleapis.com/auth/drive.appdata")) {
                                            driveAuthManager.storeToken(accessToken2);
                                            driveAuthCallback.onToken(accessToken2);
                                            break;
                                        } else {
                                            // For example, a grant of [drive.appdata] alone logs
                                            // the granted list and ends as onCancel, so a partial
                                            // grant is never stored.
                                            Log.w("DriveAuthManager", "partial consent: granted=" + authorizationResultFromIntent2.getGrantedScopes());
                                            driveAuthCallback.onCancel();
                                            break;
                                        }
                                    }
                                }
                            } catch (ApiException apiException2) {
                                Log.w("DriveAuthManager", "consent parse failed: status=" + apiException2.getStatusCode(), apiException2);
                                driveAuthCallback.onError(DriveAuthManager.toIOException(apiException2));
                                break;
                            } catch (Throwable th2) {
                                Log.w("DriveAuthManager", "consent parse failed", th2);
                                // On the OK path, an unexpected parse failure is reported as an
                                // error with the original Throwable, unlike the cancel on the
                                // non-OK path.
                                driveAuthCallback.onError(th2);
                                break;
                            }
                        }
                    }
                }
                break;
            default:
                ActivityResult activityResult2 = obj;
                DriveAuthManager driveAuthManager2 = this.manager;
                DriveAuthCallback driveAuthCallback2 = driveAuthManager2.callback;
                driveAuthManager2.callback = null;
                if (driveAuthCallback2 != null) {
                    // Pinning needs both RESULT_OK and an attached activity for its context. A
                    // non-OK result or a null activity ends with onSuccess, so a dismissed chooser
                    // is not reported as a cancel.
                    if (activityResult2.getResultCode() == -1 && driveAuthManager2.activity != null) {
                        Intent intent2 = activityResult2.getData();
                        // The account name comes from the authAccount extra; a null intent, a
                        // missing extra or an empty string all lead to onSuccess without touching
                        // preferences.
                        String stringExtra = intent2 != null ? intent2.getStringExtra("authAccount") : null;
                        if (stringExtra == null || stringExtra.isEmpty()) {
                            driveAuthCallback2.onSuccess();
                            break;
                        } else {
                            // Writes to the same drive_auth preferences that
                            // DriveAuth.getPinnedAccount reads, so a request built later by
                            // DriveAuth.buildAuthRequest names this account.
                            SharedPreferences.Editor edit = DriveAuth.getPrefs(driveAuthManager2.activity.getApplicationContext()).edit();
                            if (TextUtils.isEmpty(stringExtra)) {
                                edit.remove("pinned_account");
                            } else {
                                edit.putString("pinned_account", stringExtra);
                            }
                            // apply updates the in-memory preferences at once and writes to disk
                            // later, so a read made right after already sees the pinned account.
                            edit.apply();
                            // The same callback is passed on instead of being answered here, so it
                            // gets its outcome from this new request.
                            driveAuthManager2.requestAuthorization(driveAuthCallback2);
                            break;
                        }
                    } else {
                        driveAuthCallback2.onSuccess();
                        break;
                    }
                }
                break;
        }
    }
}
