/*
 * Keeps Drive sign-in state as three booleans (signed_in, consented, pro_share) in the private
 * drive_auth preferences, and gets Drive access tokens for background work. loadAuthState first
 * runs migrateLegacyPrefs, so flags missing from older stores are filled from consented.
 * saveAuthState reads that state, maps an action to new flags and writes them back.
 * buildAuthRequest asks for the drive.file and drive.appdata scopes, pinned to the stored account
 * if there is one. getBackgroundToken runs that request synchronously and caches the token in
 * static fields shared by all callers.
 */
package app.drive;

import auth.AuthState;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;

public abstract class DriveAuth {
    /**
     * Last token returned by getBackgroundToken, shared across threads; volatile makes each write
     * visible to other threads.
     */
    public static volatile String cachedToken;
    /**
     * Wall-clock time at which cachedToken was stored, compared against the 3,000,000 ms window in
     * getBackgroundToken.
     */
    public static volatile long tokenTimeMillis;

    public static AuthState loadAuthState(Context context) {
        // Migration runs first, so a store holding only the older consented flag yields signed_in
        // and pro_share from it instead of false defaults.
        migrateLegacyPrefs(context);
        SharedPreferences prefs = getPrefs(context);
        return new AuthState(prefs.getBoolean("signed_in", false), prefs.getBoolean("consented", false), prefs.getBoolean("pro_share", false), 1);
    }

    /**
     * The action is mapped through toAuthState. States 0 to 3 each change some flags,
     * and any other state clears all three. For example, state 2 sets signed_in and pro_share and
     * keeps consented.
     */
    public static void saveAuthState(Context context, int action) {
        AuthState current = loadAuthState(context);
        int authState = toAuthState(action);
        boolean proShare = current.proShare;
        AuthState updated;
        if (authState == 0) {
            updated = new AuthState(true, true, proShare, 1);
        } else if (authState == 1) {
            updated = new AuthState(current.signedIn, false, proShare, 1);
        } else if (authState == 2) {
            updated = new AuthState(true, current.consented, true, 1);
        } else if (authState == 3) {
            updated = new AuthState(current.signedIn, current.consented, false, 1);
        } else {
            updated = new AuthState(false, false, false, 1);
        }
        SharedPreferences.Editor editor = getPrefs(context).edit().putBoolean("signed_in", updated.signedIn).putBoolean("consented", updated.consented).putBoolean("pro_share", updated.proShare);
        // Beyond the mapped flags, action 2 records sync_user_off and actions 1 and 5 remove it.
        // For example, action 5 maps to state 4, which clears all three flags and removes
        // sync_user_off.
        if (action == 2) {
            editor.putBoolean("sync_user_off", true);
        }
        if (action == 1 || action == 5) {
            editor.remove("sync_user_off");
        }
        editor.apply();
    }

    /**
     * Actions are 1 sign-in for sync, 2 sync turned off, 3 interactive sign-in, 4 entitlement
     * sharing turned off, 5 disconnect; they map to states 0 to 4 in that order.
     */
    private static int toAuthState(int action) {
        return action - 1;
    }

    public static void migrateLegacyPrefs(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // Returns without writing only when both newer keys exist. For example, a store holding
        // just consented=true gets signed_in=true and pro_share=true; if only one key is missing,
        // only that key is written.
        if (prefs.contains("signed_in") && prefs.contains("pro_share")) {
            return;
        }
        boolean consented = prefs.getBoolean("consented", false);
        SharedPreferences.Editor edit = prefs.edit();
        if (!prefs.contains("signed_in")) {
            edit.putBoolean("signed_in", consented);
        }
        if (!prefs.contains("pro_share")) {
            edit.putBoolean("pro_share", consented);
        }
        edit.apply();
    }

    public static String getPinnedAccount(Context context) {
        String string = getPrefs(context).getString("pinned_account", null);
        // An empty stored name is treated the same as having no pinned account.
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        return string;
    }

    /**
     * Reads the flag directly, without running migrateLegacyPrefs.
     */
    public static boolean isConsented(Context context) {
        return getPrefs(context).getBoolean("consented", false);
    }

    public static boolean canUseDrive(Context context) {
        AuthState loadAuthState = loadAuthState(context);
        // Drive use needs both signed_in and pro_share; consented is not checked.
        return loadAuthState.signedIn && loadAuthState.proShare;
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("drive_auth", Context.MODE_PRIVATE);
    }

    public static AuthorizationRequest buildAuthRequest(Context context) {
        AuthorizationRequest.Builder requestedScopes = AuthorizationRequest.builder()
                .setRequestedScopes(Arrays.asList(new Scope("https://www.googleapis.com/auth/drive.file"), new Scope("https://www.googleapis.com/auth/drive.appdata")));
        String pinnedAccount = getPinnedAccount(context);
        if (pinnedAccount != null) {
            requestedScopes.setAccount(new Account(pinnedAccount, "com.google"));
        }
        return requestedScopes.build();
    }

    public static String getBackgroundToken(Context context) {
        String str = cachedToken;
        // A cached token is reused for under 3,000,000 ms, which is 50 minutes. For example, a
        // token stored at time t is returned at t+49 min, while a call at t+50 min requests a new
        // one.
        if (str != null && System.currentTimeMillis() - tokenTimeMillis < 3000000) {
            return str;
        }
        try {
            Task<AuthorizationResult> authorize = Identity.getAuthorizationClient(context.getApplicationContext()).authorize(buildAuthRequest(context));
            // Tasks.await blocks the calling thread until the task finishes; on the main thread it
            // throws, and the catch below turns that into a null return.
            AuthorizationResult authorizationResult = Tasks.await(authorize);
            if (authorizationResult != null) {
                // A result that needs consent cannot be resolved here, so consented and signed_in
                // are set to false and null is returned; pro_share is left unchanged.
                if (authorizationResult.hasResolution()) {
                    migrateLegacyPrefs(context);
                    context.getApplicationContext().getSharedPreferences("drive_auth", Context.MODE_PRIVATE).edit()
                            .putBoolean("consented", false).apply();
                    context.getApplicationContext().getSharedPreferences("drive_auth", Context.MODE_PRIVATE).edit()
                            .putBoolean("signed_in", false).apply();
                    Log.i("DriveAuth", "consent required — background token unavailable");
                } else {
                    String accessToken = authorizationResult.getAccessToken();
                    if (accessToken != null) {
                        // Null or empty tokens are not cached and fall through to a null return.
                        if (!accessToken.isEmpty()) {
                            cachedToken = accessToken;
                            tokenTimeMillis = System.currentTimeMillis();
                            return accessToken;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Log.w("DriveAuth", "background authorize failed", e);
        }
        return null;
    }
}
