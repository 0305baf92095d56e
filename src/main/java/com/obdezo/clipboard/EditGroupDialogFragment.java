/*
 * Dialog fragment with a single text field for a group name, in either add or edit mode. onCreate
 * reads the mode and the group item from the fragment arguments, so both must be in the arguments
 * before the fragment is created. onCreateDialog then inflates the layout, prefills the name in
 * edit mode, and builds an AlertDialog. ActionClickListener2 (code 5, holding the text field)
 * handles the positive button. The show and dismiss listeners receive the same field, and the show
 * listener also receives the dialog and context.
 */
package com.obdezo.clipboard;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.events.ActionClickListener2;
import com.obdezo.clipboard.database.GroupItem;
import np.NPFog;

/**
 * Fragment-based dialog for creating/editing clipboard groups.
 */
public class EditGroupDialogFragment extends DialogFragment {

    public EditMode mode;
    public GroupItem item;
    public GroupCallback callback;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            final Bundle args = getArguments();
            if (args != null) {
                // A missing or wrong-typed argument is swallowed and leaves the field null. A null
                // mode then gets the edit title and save button, because only ADD selects the add
                // texts, and it skips the prefill.
                mode = (EditMode) args.getSerializable("arg_mode");
                item = (GroupItem) args.getSerializable("arg_item");
            }
        } catch (Exception ignored) {}
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context ctx = requireContext();

        View dialogView = LayoutInflater.from(ctx).inflate(R.layout.dialog_edit_group, null, false);
        final EditText edtGroupName = dialogView.findViewById(NPFog.d(2111872923));

        // Request focus
        edtGroupName.requestFocus();

        // Prefill for edit mode
        if (mode == EditMode.EDIT && item != null) {
            edtGroupName.setText(item.getName());
        }

        // Build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.AppDialogTheme);
        builder.setTitle(mode == EditMode.ADD ? R.string.edit_group_add : R.string.edit_group_edit);
        builder.setView(dialogView);

        // Set positive button
        builder.setPositiveButton(mode == EditMode.ADD ? R.string.import_import : R.string.action_save,
                new ActionClickListener2(this, 5, edtGroupName));

        // Set negative button
        builder.setNegativeButton(R.string.action_cancel, null);

        AlertDialog alertDialog = builder.create();

        alertDialog.setOnShowListener(new DialogShowListener2(this, alertDialog, ctx, edtGroupName));

        alertDialog.setOnDismissListener(new DialogDismissListener(ctx, edtGroupName));

        return alertDialog;
    }
}
