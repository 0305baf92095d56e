package app.events;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.obdezo.clipboard.ProManager;
import com.obdezo.clipboard.SettingsActivity;
import com.obdezo.clipboard.WidgetCopyActivity;
import com.obdezo.clipboard.Analytics;
import androidx.core.provider.FontsContractCompat;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Runs the action selected by mode on its target with an int argument.
 */
public final class DeferredAction implements Runnable {

    public final int mode;
    public final Object target;
    public final int arg;

    @Override
    public final void run() {
        // Each mode casts target to a different type. A mismatched mode and target throws
        // ClassCastException.
        switch (this.mode) {
            case 0: {
                ((IntCallback) this.target).onResult(this.arg);
                return;
            }
            case 1: {
                // androidx.core's font request callback, told on its handler why the request failed.
                FontsContractCompat.FontRequestCallback callback = (FontsContractCompat.FontRequestCallback) this.target;
                callback.onTypefaceRequestFailed(this.arg);
                return;
            }
            case 2: {
                // An ads SDK timeout (R8 merged its lambda here). The SDK is not served and nothing
                // in the app creates this kind; its stand-in (stubs/) never fills and has no such
                // timeout, so this does nothing.
                return;
            }
            case 3: {
                Context context = ((ProManager) this.target).appContext;
                Toast.makeText(context, context.getString(this.arg), Toast.LENGTH_LONG).show();
                return;
            }
            case 4: {
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                // Nothing happens once the activity is finishing or destroyed. The message id is
                // chosen by arg: 1, 2, or anything else.
                if (settingsActivity.isFinishing()) return;
                if (settingsActivity.isDestroyed()) return;
                int n = this.arg == 1 ? 2131820604 : (this.arg == 2 ? 2131820599 : 2131820600);
                settingsActivity.showToast(settingsActivity.getResources().getString(n));
                settingsActivity.refreshAutoBackup();
                return;
            }
            case 5: {
                String object = (String) this.target;
                int n = this.arg;
                HttpURLConnection httpURLConnection = null;
                try {
                    // This check sits inside the try so that the finally block still resets the
                    // sending flag.
                    if (Analytics.disabled) return;
                    // The collector's address is a setting, the system property obdezo.telemetry.url;
                    // without it the code's own address is used.
                    httpURLConnection = (HttpURLConnection)new URL(System.getProperty("obdezo.telemetry.url", "https://collector.example/v1/e")).openConnection();
                    // Both the connect and read timeouts are 8000 ms.
                    httpURLConnection.setConnectTimeout(8000);
                    httpURLConnection.setReadTimeout(8000);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    OutputStream object2 = httpURLConnection.getOutputStream();
                    try {
                        object2.write(object.getBytes(StandardCharsets.UTF_8));
                    }
                    catch (Throwable throwable) {
                        // The stream is closed on a write failure, and any close error is attached
                        // as suppressed before rethrowing.
                        if (object2 != null) {
                            try {
                                object2.close();
                            }
                            catch (Throwable throwable2) {
                                throwable.addSuppressed(throwable2);
                            }
                        }
                        throw throwable;
                    }
                    object2.close();
                    int responseCode = httpURLConnection.getResponseCode();
                    // Any 2xx response, 400 or 413 drops the n events, so rejected or oversized
                    // batches are not resent. Any other code marks a failure and keeps them.
                    if (responseCode / 100 == 2 || responseCode == 400 || responseCode == 413) {
                        Analytics.dropEvents(n);
                        return;
                    }
                    Analytics.markFailure();
                }
                catch (Exception exception) {
                    Analytics.markFailure();
                    Log.d("Telemetry", "flush failed: " + exception);
                }
                finally {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    // Runs on every path, including the disabled early return and exceptions.
                    Analytics.sending.set(false);
                }
                return;
            }
            case 6: {
                WidgetCopyActivity widgetCopyActivity = (WidgetCopyActivity) this.target;
                // The finish goes ahead only if the token still equals arg, so a superseded
                // scheduled finish does nothing.
                if (this.arg != widgetCopyActivity.finishToken) return;
                if (widgetCopyActivity.isFinishing()) return;
                widgetCopyActivity.finishToken = 0;
                widgetCopyActivity.finish();
                // Passing 0 and 0 turns off the exit animation.
                widgetCopyActivity.overridePendingTransition(0, 0);
                return;
            }
            case 7: {
                // A library status listener (R8 merged it here) that could not be matched to a
                // public type of a library in this build; nothing in the app creates this kind.
                throw new UnsupportedOperationException("unidentified library status listener");
            }
        }

        // Reached only by modes outside 0 to 7: material's SideSheetBehavior.setState settling
        // (R8 merged its lambda here). startSettling is private to material, which runs its own
        // copy; nothing in the app creates these modes.
        throw new UnsupportedOperationException("SideSheetBehavior settles itself");
    }

    /**
     * The argument comes first, ahead of mode and target.
     */
    public DeferredAction(int arg, int mode, Object target) {
        this.mode = mode;
        this.target = target;
        this.arg = arg;
    }
}
