package com.obdezo.clipboard;

import android.widget.Toast;

import np.NPFog;

/**
 * host.c must be a SettingsActivity. Mode 0 shows a long Toast directly and any other mode goes
 * through showToast. This pairing is the reverse of SettingsMessageTask's modes.
 */
public final class SettingsToastTask implements Runnable {
    public final int mode;
    public final androidx.fragment.app.J_2 host;

    public SettingsToastTask(androidx.fragment.app.J_2 host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void run() {
        androidx.fragment.app.J_2 host = this.host;
        switch (this.mode) {
            case 0:
                host.getClass();
                int defaultFlag = SettingsActivity.DEFAULT_FLAG_NONE;
                ((SettingsActivity)host.c).dismissProgressDialog();
                Toast.makeText((SettingsActivity)host.c, ((SettingsActivity)host.c).getString(NPFog.d(2113510917)), 1).show();
                return;
            default:
                host.getClass();
                int defaultFlag2 = SettingsActivity.DEFAULT_FLAG_NONE;
                ((SettingsActivity)host.c).dismissProgressDialog();
                ((SettingsActivity)host.c).showToast(((SettingsActivity)host.c).getString(NPFog.d(2113510960)));
        }
    }
}
