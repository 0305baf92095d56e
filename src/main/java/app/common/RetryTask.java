/*
 * Runnable whose behaviour is chosen by kind. Kind 0 passes a kind-1 copy of itself to
 * owner.c.execute. Kind 1 waits up to five seconds for a pd result from a Q1.b_2 built from the
 * package name and version code. It completes the future with an accepted result, or reschedules a
 * kind-0 task with a longer delay. Any other kind reads text for an id and posts the rendering to
 * the main looper.
 */
package app.common;

import ads_mobile_sdk.pd;
import ads_mobile_sdk.wt0;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.obdezo.clipboard.App;
import com.obdezo.clipboard.WidgetCopyActivity;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class RetryTask implements Runnable {
    public final int attempt;
    public final Object callback;
    public final long delay;
    public final Object owner;
    public final int kind;

    public RetryTask(wt0 owner, I3.Z_2 future, int attempt, long delay, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.callback = future;
        this.attempt = attempt;
        this.delay = delay;
    }

    /**
     * This constructor always sets kind 2. It reuses delay as the id passed to getText, and
     * callback as the string handed to R1.f_2.
     */
    public RetryTask(WidgetCopyActivity widgetCopyActivity, long j, int i, String str) {
        this.kind = 2;
        this.owner = widgetCopyActivity;
        this.delay = j;
        this.attempt = i;
        this.callback = str;
    }

    @Override
    public final void run() {
        long j = this.delay;
        Object obj = this.callback;
        Object obj2 = this.owner;
        switch (this.kind) {
            case 0:
                wt0 target = (wt0) obj2;
                // Kind 0 does no work itself. The blocking kind-1 body runs wherever
                // target.c.execute sends it.
                target.c.execute(new RetryTask(target, (I3.Z_2) obj, this.attempt, j, 1));
                return;
            case 1:
                I3.Z_2 future = (I3.Z_2) obj;
                wt0 source = (wt0) obj2;
                Context context = source.a;
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    Q1.b_2 request = new Q1.b_2(context, context.getPackageName(), Integer.toString(packageInfo.versionCode));
                    pd result = null;
                    try {
                        // Interruption is swallowed and treated the same as a timeout: result
                        // stays null.
                        result = (pd) ((LinkedBlockingQueue) request.d).poll(5000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException unused) {
                    }
                    // A missing result is replaced by a pd whose timestamp is 32768, the same
                    // value the next check rejects, so a timeout leads to a retry.
                    if (result == null) {
                        TimestampSetter builder = pd.w();
                        builder.setTimestamp(32768L);
                        result = (pd) builder.build();
                    }
                    // A result completes the future unless u() is true and q() equals 32768. The
                    // placeholder, and any exception from the package lookup, fall through to the
                    // retry logic.
                    if (!result.u() || result.q() != 32768L) {
                        future.o(result);
                        return;
                    }
                } catch (Throwable unused) {
                }
                // Reschedules itself until the third attempt, then gives up with no result.
                int i = this.attempt;
                if (i < 3) {
                    // Trace: a failing attempt 1 schedules attempt 2 after 100. Attempt 2 doubles
                    // that to 200 for attempt 3. A failing attempt 3 completes the future with
                    // null.
                    long nextDelay = i != 1 ? j * 2 : 100L;
                    RetryTask retryTask = new RetryTask(source, future, i + 1, nextDelay, 0);
                    // A delay of zero or less runs the next kind-0 step inline, on the current
                    // thread, instead of through source.g.a.
                    if (nextDelay > 0) {
                        source.g.a(retryTask, nextDelay);
                    } else {
                        retryTask.run();
                    }
                    return;
                }
                future.o(null);
                return;
            default:
                WidgetCopyActivity widgetCopyActivity = (WidgetCopyActivity) obj2;
                // getText runs on whichever thread calls run. Only the R1.f_2 that receives the
                // text is posted to the main thread.
                String text = App.getDatabaseManager().getText(j);
                new Handler(Looper.getMainLooper()).post(new R1.f_2(this.attempt, 4, widgetCopyActivity, (String) obj, text));
                return;
        }
    }
}
