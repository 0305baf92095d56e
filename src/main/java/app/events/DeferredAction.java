package app.events;

import ads_mobile_sdk.wl3;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import callbacks.ResultCallback;

import com.obdezo.clipboard.ProManager;
import com.obdezo.clipboard.SettingsActivity;
import com.obdezo.clipboard.WidgetCopyActivity;
import com.obdezo.clipboard.Analytics;
import com.google.android.material.sidesheet.SideSheetBehavior;

import status.StatusListener;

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
        // Each mode casts target to a different type, and any other mode casts it to
        // SideSheetBehavior. A mismatched mode and target throws ClassCastException.
        switch (this.mode) {
            case 0: {
                ((IntCallback) this.target).onResult(this.arg);
                return;
            }
            case 1: {
                ResultCallback callback = (ResultCallback) this.target;
                callback.notifyResult(this.arg);
                return;
            }
            case 2: {
                // The target receives arg plus one.
                int n = this.arg + 1;
                ((wl3) this.target).c(n);
                return;
            }
            case 3: {
                Context context = ((ProManager) this.target).appContext;
                Toast.makeText((Context) context, context.getString(this.arg), (int) 1).show();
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
                    httpURLConnection = (HttpURLConnection)new URL("https://collector.example/v1/e").openConnection();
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
                ((StatusListener) this.target).onStatus(this.arg);
                return;
            }
        }

        // Reached only by modes outside 0 to 7.
        SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
        View view = (View) sideSheetBehavior.p.get();
        // The view is held weakly, and nothing happens if it is gone.
        if (view == null) return;
        sideSheetBehavior.z(view, this.arg, false);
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
