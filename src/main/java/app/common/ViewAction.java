/*
 * Function whose apply calls loadPrimary when kind is 0 and loadSecondary for any other kind. Both
 * calls go to the ViewRequestHandler obtained from handler.b.f.get(), with the stored context,
 * label, view and activity. The apply argument itself is ignored.
 */
package app.common;

import ads_mobile_sdk.h7;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class ViewAction implements I3.B_2 {
    public final int kind;
    public final h7 handler;
    public final Context context;
    public final String label;
    public final View view;
    public final Activity activity;

    public ViewAction(h7 handler, Context context, String str, View view, Activity activity, int i) {
        this.kind = i;
        this.handler = handler;
        this.context = context;
        this.label = str;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public final I3.S_2 apply(Object obj) {
        switch (this.kind) {
            case 0:
                // handler.b.f.get() runs again on every apply, so each call uses whatever handler
                // f returns at that moment; none is cached in this object.
                return ((ViewRequestHandler) this.handler.b.f.get()).loadPrimary(this.context, this.label, this.view, this.activity);
            default:
                return ((ViewRequestHandler) this.handler.b.f.get()).loadSecondary(this.context, this.label, this.view, this.activity);
        }
    }
}
