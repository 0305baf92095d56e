/*
 * Handles entitlement prompt button clicks by kind: kinds 0 and 1 log an analytics answer, kind 2
 * does nothing.
 */
package app.events;

import android.content.DialogInterface;

import com.obdezo.clipboard.MainActivity;
import com.obdezo.clipboard.Analytics;

public final class EntitlePromptClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public EntitlePromptClickListener(final int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (this.kind) {
            // Any kind outside 0 to 2 dismisses the dialog; kinds 0 to 2 never call dismiss here.
            default: {
                dialogInterface.dismiss();
                break;
            }
            case 0: {
                Analytics.log("entitle_prompt", "a", "ok");
                break;
            }
            case 1: {
                Analytics.log("entitle_prompt", "a", "later");
                break;
            }
            case 2: {
                // No action for this button.
                break;
            }
        }
    }
}
