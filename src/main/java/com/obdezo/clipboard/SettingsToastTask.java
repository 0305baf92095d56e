package com.obdezo.clipboard;

import android.widget.Toast;

import np.NPFog;

/**
 * host.owner must be a SettingsActivity. Mode 0 shows a long Toast directly and any other mode goes
 * through showToast. This pairing is the reverse of SettingsMessageTask's modes.
 */
public final class SettingsToastTask implements Runnable {
    public final int mode;
    public final SheetCallback host;

    public SettingsToastTask(SheetCallback host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void run() {
        SheetCallback host = this.host;
        switch (this.mode) {
            case 0:
                host.getClass();
                ((SettingsActivity)host.owner).dismissProgressDialog();
                Toast.makeText((SettingsActivity)host.owner, ((SettingsActivity)host.owner).getString(NPFog.d(2113510917)), Toast.LENGTH_LONG).show();
                return;
            default:
                host.getClass();
                ((SettingsActivity)host.owner).dismissProgressDialog();
                ((SettingsActivity)host.owner).showToast(((SettingsActivity)host.owner).getString(NPFog.d(2113510960)));
        }
    }
}
