/*
 * Wraps the WebView's print adapter so that the print framework's callbacks reach it unchanged,
 * while the WebView is torn down once the job ends. PrintWebViewClient builds the wrapper around
 * the adapter it creates and passes it to PrintManager.print, which then drives onStart, onLayout,
 * onWrite and onFinish.
 */
package com.obdezo.clipboard;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;

/**
 * Passes every callback to the delegate unchanged, and destroys the owner's WebView when printing ends.
 */
public final class PrintAdapterWrapper extends PrintDocumentAdapter {
    public final PrintWebViewClient owner;
    public final PrintDocumentAdapter delegate;

    public PrintAdapterWrapper(PrintWebViewClient owner, PrintDocumentAdapter delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override public final void onFinish() {
        PrintWebViewClient o = this.owner;
        // The finally block destroys the owner's WebView even when the delegate's onFinish throws,
        // and only after the delegate has finished with it.
        try { delegate.onFinish(); } finally { ClippingsFragment.destroyWebView(o.webView); }
    }

    @Override public final void onStart() { delegate.onStart(); }
    @Override public final void onLayout(PrintAttributes o, PrintAttributes n,
                                   CancellationSignal cs,
                                   LayoutResultCallback cb, Bundle md) {
        delegate.onLayout(o, n, cs, cb, md);
    }
    @Override public final void onWrite(PageRange[] pages, ParcelFileDescriptor dst,
                                   CancellationSignal cs,
                                   WriteResultCallback cb) {
        delegate.onWrite(pages, dst, cs, cb);
    }
}
