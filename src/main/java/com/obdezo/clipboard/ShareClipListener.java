/*
 * Handles the share and copy buttons of a bottom sheet showing a text clip. SHARE sends the text
 * through a chooser as plain text, prefixed by a subject line, and dismisses the sheet only if the
 * chooser starts. Any other kind puts the text on the system clipboard with a tag marking it as
 * this app's own copy, then shows a copied toast and dismisses the sheet.
 */
package com.obdezo.clipboard;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.Toast;

import np.NPFog;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Clipboard action dialog buttons: share / copy.
 */
public final class ShareClipListener implements View.OnClickListener {

    static final int SHARE = 0;
    static final int COPY  = 1;

    public final int kind;
    public final Activity activity;
    public final String text;
    public final BottomSheetDialog dialog;

    public ShareClipListener(Activity activity, String text, BottomSheetDialog dialog, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case SHARE: {
                BottomSheetDialog dialog = this.dialog;
                int subject = NPFog.d(2113511234);
                // The body is the subject string, a newline, then the clip; with subject S and
                // text abc, the body is S, a line break, then abc.
                Intent sendIntent = new Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, activity.getString(subject))
                        .putExtra(Intent.EXTRA_TEXT, activity.getString(subject) + "\n" + text);
                int shareText = NPFog.d(2113511260);
                try {
                    // If starting the chooser throws, the error is swallowed and the sheet stays
                    // open.
                    activity.startActivity(Intent.createChooser(sendIntent, activity.getString(shareText)));
                    dialog.dismiss();
                } catch (Exception e) {
                }
                break;
            }
            default:
                Context ctx = activity;
                ClipboardManager cmb = (ClipboardManager)
                        ctx.getSystemService(Activity.CLIPBOARD_SERVICE);
                if (cmb != null) {
                    ClipData clip = ClipData.newPlainText("Clipboard+ for Windows", text);
                    // Tag the clip as written by this app itself.
                    try {
                        // ClipDescription.setExtras exists only from API 24, so older systems
                        // throw here; catching Throwable lets the copy go ahead without the tag.
                        ClipDescription desc = clip.getDescription();
                        PersistableBundle fromSelf = new PersistableBundle();
                        fromSelf.putBoolean("com.obdezo.clipboard.FROM_SELF", true);
                        desc.setExtras(fromSelf);
                    } catch (Throwable ignored) {
                    }
                    try {
                        // Errors from setting the clip are ignored, so the toast below appears
                        // even when nothing was copied or no clipboard service was returned.
                        cmb.setPrimaryClip(clip);
                    } catch (Throwable ignored) {
                    }
                }
                Toast.makeText(ctx, R.string.copied, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                break;
        }
    }
}
