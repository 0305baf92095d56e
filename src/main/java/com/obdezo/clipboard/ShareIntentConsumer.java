/*
 * Consumer that shares clip text: it fills the stored intent as text/plain with EXTRA_TEXT and
 * starts a chooser from the clippings fragment.
 */
package com.obdezo.clipboard;

import android.content.Intent;

import java.util.function.Consumer;

public final class ShareIntentConsumer implements Consumer {
    public final ClippingsFragment fragment;
    public final Intent intent;

    public ShareIntentConsumer(ClippingsFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public final void accept(Object text) {
        Intent shareIntent = this.intent;
        // The argument must be a String; any other type throws ClassCastException before the try.
        String textString = (String) text;
        ClippingsFragment fragment = this.fragment;
        fragment.getClass();
        try {
            // The same Intent object is changed on each call, so a reused consumer overwrites the
            // previous text.
            shareIntent.setType("text/plain");
            shareIntent.putExtra("android.intent.extra.TEXT", textString);
            // Errors from starting the chooser are swallowed, for example the
            // IllegalStateException a detached fragment throws.
            fragment.startActivity(Intent.createChooser(shareIntent, fragment.getString(2131821119)));
        } catch (Exception ignored) {
        }
    }
}
