/*
 * Prints a page loaded into a WebView. When loading finishes, it creates the WebView's print
 * adapter, wraps it in PrintAdapterWrapper, and starts a print job on A4 colour paper with no
 * minimum margins. The WebView is destroyed at once when no PrintManager is available, and
 * otherwise when the wrapper's onFinish runs.
 */
package com.obdezo.clipboard;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import np.NPFog;

public final class PrintWebViewClient extends WebViewClient {
    public final Context context;
    public final WebView webView;
    /**
     * Guards against printing twice, since onPageFinished can be called more than once for one
     * WebView.
     */
    public boolean printed = false;

    public PrintWebViewClient(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    @Override // Create A4 PrintDocumentAdapter from the WebView and print.
    public final void onPageFinished(WebView view, String url) {
        if (printed) return;
        printed = true;
        Context ctx = context;
        WebView wv = webView;
        PrintManager pm = (PrintManager) ctx.getSystemService(Context.PRINT_SERVICE);
        // Without a PrintManager no job will ever finish, so the WebView is destroyed here.
        if (pm == null) { ClippingsFragment.destroyWebView(wv); return; }

        PrintAttributes attrs = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();
        // PrintDocumentAdapter from WebView.
        // Wrap to destroy WebView after printing (guaranteed with try/finally).
        PrintDocumentAdapter base = wv.createPrintDocumentAdapter(
                ctx.getResources().getString(NPFog.d(2113511079)) + "_"+ (new SimpleDateFormat("yyMMdd_HHmmss",
                        Locale.getDefault())).format(new Date()));
        // The document name is a string resource plus an underscore and a yyMMdd_HHmmss timestamp
        // in the device locale. The job itself is always named Clipboard+_Clips.
        pm.print("Clipboard+_Clips", new PrintAdapterWrapper(this, base), attrs);
    }
}
