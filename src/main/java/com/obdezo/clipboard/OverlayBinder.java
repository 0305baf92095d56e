/*
 * Binder that gives same-process clients a direct reference to the OverlayService that created it.
 */
package com.obdezo.clipboard;

import android.os.Binder;

public final class OverlayBinder extends Binder {
    public final OverlayService service;

    public OverlayBinder(OverlayService service) {
        this.service = service;
    }
}
