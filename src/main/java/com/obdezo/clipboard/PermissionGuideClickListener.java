/*
 * Handles clicks in PermissionGuideActivity. GRANT_OVERLAY tries up to three settings screens in
 * turn until one opens: the overlay permission page for this package, then the general overlay
 * page, then the app details page. If either overlay page opens, a long hint toast follows. Any
 * other kind closes the activity with RESULT_CANCELED.
 */
package com.obdezo.clipboard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import np.NPFog;

/** {@link PermissionGuideActivity} click handlers, dispatched on {@code kind}. */
public final class PermissionGuideClickListener implements View.OnClickListener {

    static final int GRANT_OVERLAY = 0;
    static final int CONFIRM      = 1;

    public final int kind;
    public final PermissionGuideActivity activity;

    public PermissionGuideClickListener(PermissionGuideActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final PermissionGuideActivity c = activity;
        switch (kind) {
            case GRANT_OVERLAY: {
                // The package URI targets this app's entry; if starting it throws, the overlay
                // page without a package is tried next.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + c.getPackageName()));
                try {
                    c.startActivity(intent);
                } catch (Throwable th) {
                    intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    try {
                        c.startActivity(intent);
                    } catch (Throwable th2) {
                        // Last resort: the app's details page, without the hint toast.
                        intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", c.getPackageName(), null));
                        try {
                            c.startActivity(intent);
                        } catch (Throwable th3) {
                            // Shown only when all three intents fail to start.
                            Toast.makeText(c.getApplicationContext(), R.string.cant_open_settings, Toast.LENGTH_SHORT).show();
                        }
                        // Leaves the switch so the hint toast below is skipped after the
                        // details-page path, whether or not that page opened.
                        break;
                    }
                }
                // Reached only when one of the two overlay pages opened; shows a formatted hint as
                // a long toast.
                Toast.makeText(c.getApplicationContext(),
                        c.getString(NPFog.d(2113511030),
                        new Object[]{c.getString(NPFog.d(2113511079))}),
                        Toast.LENGTH_LONG).show();
                break;
            }
            case CONFIRM:
            default:
                // A tap while the activity is already finishing does nothing, so the result and
                // finish are not repeated.
                if (!c.isFinishing()) {
                    c.setResult(Activity.RESULT_CANCELED);
                    c.finish();
                }
                break;
        }
    }
}
