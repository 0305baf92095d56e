/*
 * Styles the dialog and defers work on its text field once the dialog appears. onShow sets the
 * window background drawable, skipped when the window is null, then posts a DeleteRequest with
 * mode 14 to the EditText's queue. The request therefore runs on a later pass of the UI loop,
 * after the show callback returns.
 */
package com.obdezo.clipboard;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import np.NPFog;
import app.sync.DeleteRequest;

public final class DialogShowListener2 implements DialogInterface.OnShowListener {
    public final Context context;
    public final AlertDialog dialog;
    public final EditText editText;
    public final EditGroupDialogFragment owner;

    public DialogShowListener2(EditGroupDialogFragment owner, AlertDialog dialog, Context context, EditText editText) {
        this.owner = owner;
        this.dialog = dialog;
        this.context = context;
        this.editText = editText;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Window window = dialog.getWindow();
        Context context2 = context;

        if (window != null) {
            window.setBackgroundDrawable(context2.getDrawable(NPFog.d(2112855570)));
        }

        editText.post(new DeleteRequest(owner, editText, context2, 14));
    }
}
