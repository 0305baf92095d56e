/*
 * Carries a text string into one of two static MainActivity methods chosen by kind: ADD_MEMO hands
 * it to deliverAddMemo, and any other kind hands it to showImageSaveError.
 */
package com.obdezo.clipboard;

/** Runnables posted/run inline in {@link MainActivity}. */
public final class MainActivityRunner implements Runnable {

    static final int ADD_MEMO         = 0;
    static final int IMAGE_SAVE_ERROR = 1;

    public final int kind;
    public final MainActivity activity;
    public final String text;

    public MainActivityRunner(MainActivity activity, String text, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (kind) {
            case ADD_MEMO:         MainActivity.deliverAddMemo(activity, text); break;
            // Any kind other than ADD_MEMO takes this path, not only IMAGE_SAVE_ERROR.
            default:               MainActivity.showImageSaveError(activity, text); break;
        }
    }
}
