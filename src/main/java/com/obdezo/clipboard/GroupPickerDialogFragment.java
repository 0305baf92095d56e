/*
 * Shows a bottom sheet listing groups and passes a chosen pair to a callback. newInstance stores
 * the pairs as two parallel arrays in the argument bundle and keeps the callback only in a field.
 * onCreateView turns the arrays back into pairs and hands them, with this fragment, to
 * GroupListAdapter. onGroupPicked sends a pair to the callback, if there is one, and dismisses the
 * sheet.
 */
package com.obdezo.clipboard;

import android.app.Dialog;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.function.Consumer;

import callbacks.AckCallback;
import np.NPFog;

/**
 * Bottom sheet dialog for selecting a group.
 * Takes a list of items as (id, label) pairs.
 */
public class GroupPickerDialogFragment extends BottomSheetDialogFragment {

    public ArrayList<Pair<Long, String>> groups;
    public Consumer<? super Pair<Long, String>> callback;

    /**
     * @param groups list of (id, label) pairs
     * @param callback result callback
     */
    public static GroupPickerDialogFragment newInstance(ArrayList<Pair<Long, String>> groups,
                                                         Consumer<? super Pair<Long, String>> callback) {
        GroupPickerDialogFragment f = new GroupPickerDialogFragment();
        Bundle args = new Bundle();
        // Both arrays have one slot per pair, in the same order. For example, (5, "Work") and (9,
        // "Home") become ids [5, 9] and names ["Work", "Home"]. Each id is unboxed into the long
        // array, so it must not be null.
        long[] ids = new long[groups.size()];
        String[] labels = new String[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            ids[i] = groups.get(i).first;
            labels[i] = groups.get(i).second;
        }
        args.putLongArray("group_ids", ids);
        args.putStringArray("group_names", labels);
        f.setArguments(args);
        // The callback is not in the bundle, so it does not survive when the system re-creates the
        // fragment.
        f.callback = callback;
        return f;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast relies on BottomSheetDialogFragment returning a BottomSheetDialog from its
        // superclass method.
        Dialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new BottomSheetExpander(1));
        // With ADJUST_NOTHING the sheet's window is neither resized nor panned when the keyboard
        // appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(NPFog.d(2112069306), container, false);

        // Inset padding on tablets
        int smallestDp = requireContext().getResources().getConfiguration().smallestScreenWidthDp;
        if (smallestDp >= 600) {
            ViewCompat.setOnApplyWindowInsetsListener(view,
                    new AckCallback(24));
        }

        // Rebuild the list from the arguments when needed
        try {
            // newInstance never sets groups, so the first onCreateView always builds the list from
            // the bundle. Later calls reuse it.
            if (groups == null) {
                BaseBundle args = getArguments();
                if (args != null) {
                    long[] ids = args.getLongArray("group_ids");
                    String[] names = getArguments().getStringArray("group_names");
                    groups = new ArrayList<>();
                    // If either array is missing or their lengths differ, the list stays empty
                    // instead of pairing mismatched ids and names.
                    if (ids != null && names != null && ids.length == names.length) {
                        for (int i = 0; i < ids.length; i++) {
                            groups.add(new Pair<>(ids[i], names[i]));
                        }
                    }
                }
            }
        } catch (Exception ignored) {}

        RecyclerView recyclerView = (RecyclerView) view.findViewById(NPFog.d(2111872199));
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new GroupListAdapter(groups, this));
        return view;
    }

    /**
     * A row was tapped: the pair goes to the callback and the sheet closes. A sheet re-created by
     * the system has no callback, and then only closes.
     */
    public final void onGroupPicked(Pair<Long, String> group) {
        if (callback != null) {
            callback.accept(group);
        }
        dismiss();
    }

}
