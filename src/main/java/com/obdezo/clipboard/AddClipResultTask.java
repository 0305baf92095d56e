package com.obdezo.clipboard;

import android.widget.Toast;

/**
 * Main-thread end of a save from ClippingActivity (see SaveItemTask): a toast for the outcome,
 * then the list is loaded again.
 */
public final class AddClipResultTask implements Runnable {
    public final ClippingsFragment host;
    public final boolean ok;
    public final ClipMode mode;

    public AddClipResultTask(ClippingsFragment host, boolean ok, ClipMode mode) {
        this.host = host;
        this.ok = ok;
        this.mode = mode;
    }

    @Override
    public final void run() {
        ClippingsFragment host = this.host;
        // The fragment may have been removed while the save ran.
        if (!host.isAdded()) return;
        int message;
        if (!ok) {
            message = R.string.toast_clip_save_failed;
        } else if (mode == ClipMode.EDIT) {
            message = R.string.toast_clip_updated;
        } else {
            message = R.string.toast_clip_saved;
        }
        Toast.makeText(host.requireContext(), message, Toast.LENGTH_SHORT).show();
        host.reloadClips();
    }
}
