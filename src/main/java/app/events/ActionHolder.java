package app.events;

import android.app.Activity;

/** Kind 1: the outcome of the entitlement prompt's enable request, shown on the prompting screen. */
public final class ActionHolder implements StateCallback {
    public final int kind;
    public final Activity activity;

    public ActionHolder(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onStateChanged(int status, boolean formAvailable) {
        if (formAvailable && !activity.isFinishing() && !activity.isDestroyed()) {
            EntitlementClient.show(activity, status);
        }
    }
}
