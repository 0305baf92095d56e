/*
 * Holds the OverlayService from a binding. On connect it unwraps OverlayBinder, which only works
 * in the same process, and calls restoreOverlay; on disconnect it clears the field, so users must
 * handle null.
 */
package com.obdezo.clipboard;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class OverlayServiceConnection implements ServiceConnection {
    public OverlayService service;

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        service = ((OverlayBinder) iBinder).service;
        OverlayService.restoreOverlay(service);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        service = null;
    }
}
