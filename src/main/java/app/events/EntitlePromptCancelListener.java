/*
 * Records an analytics event when the entitlement prompt is cancelled, the answer chosen by the
 * kind given at construction.
 */
package app.events;

import android.content.DialogInterface;

import com.obdezo.clipboard.Analytics;

public final class EntitlePromptCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;

    public EntitlePromptCancelListener(final int kind) {
        this.kind = kind;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        // Kind 0 logs "ok"; every other kind, not only 1, logs "later".
        switch (this.kind) {
            default: {
                Analytics.log("entitle_prompt", "a", "later");
                break;
            }
            case 0: {
                Analytics.log("entitle_prompt", "a", "ok");
                break;
            }
        }
    }
}
