/*
 * Hides the soft keyboard when the dialog closes, using the window token of the dialog's EditText.
 * If the keyboard service or the token is missing, as when the field is no longer attached,
 * nothing is done.
 */
package com.obdezo.clipboard;

import android.content.Context;
import android.content.DialogInterface;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final Context context;
    public final EditText editText;

    public DialogDismissListener(Context context, EditText editText) {
        this.context = context;
        this.editText = editText;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
        if (inputMethodManager != null) {
            IBinder windowToken = editText.getWindowToken();
            if (windowToken != null) {
                inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
            }
        }
    }
}
