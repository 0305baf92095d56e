package app.events;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.obdezo.clipboard.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the client of the maker's entitlement (licence) server, which can't be had here: it
 * reported Play purchase tokens and asked whether the signed-in account holds Pro from another device.
 * This stand-in always refuses: every check answers NOT_ENTITLED, nothing is ever granted, and the
 * screens that show the check's outcome say that the service can't be reached.
 */
public final class EntitlementClient {
    /** The answer of every check: the account holds no entitlement. */
    public static final int NOT_ENTITLED = 0;

    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(0));
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static volatile int lastCode = -1;
    /** Purchase tokens by product id, waiting to be reported; the stand-in never sends them. */
    public static final java.util.concurrent.ConcurrentHashMap<String, String> pendingTokens = new java.util.concurrent.ConcurrentHashMap<>();

    private EntitlementClient() {
    }

    public static void scheduleAutoCheck(Context context) {
        executor.execute(() -> checkAndNotify(context, false, null));
    }

    public static void reportPlayPurchases(Context context) {
    }

    public static void checkAndNotify(Context context, boolean force, IntCallback callback) {
        lastCode = NOT_ENTITLED;
        if (callback != null) {
            mainHandler.post(() -> callback.onResult(NOT_ENTITLED));
        }
    }

    public static void resetOnCode(Context context, int code) {
        lastCode = code;
    }

    public static void checkAsync(Activity activity, Runnable done) {
        executor.execute(() -> {
            checkAndNotify(activity, true, null);
            mainHandler.post(done);
        });
    }

    public static void request(Activity activity, IntCallback callback) {
        executor.execute(() -> checkAndNotify(activity, true, callback));
    }

    public static void start(Activity activity, Object subscriptionHelper, StateCallback callback) {
        refuse(callback);
    }

    public static void scheduleReminder(Activity activity, Object auth, StateCallback callback) {
        refuse(callback);
    }

    public static void requestEnable(Activity activity, Object auth, StateCallback callback) {
        refuse(callback);
    }

    private static void refuse(StateCallback callback) {
        mainHandler.post(() -> callback.onStateChanged(NOT_ENTITLED, true));
    }

    /** The stored Drive account (DriveAuth's preferences), which the checks would have used. */
    public static String getAccountEmail(Context context) {
        return context.getApplicationContext().getSharedPreferences("drive_auth", 0).getString("account_name", null);
    }

    public static void show(Context context, int state) {
        Toast.makeText(context, R.string.entitlement_unavailable, Toast.LENGTH_SHORT).show();
    }

    public static void showStatus(Context context, int state) {
        show(context, state);
    }

    public static void notifyState(Context context, int state) {
        show(context, state);
    }

    public static void applyResult(Activity activity, int code) {
        lastCode = code;
    }

    public static void update(Activity activity) {
    }

    public static void refresh(Activity activity) {
    }
}
