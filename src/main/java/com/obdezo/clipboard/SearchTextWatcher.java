package com.obdezo.clipboard;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.widget.SearchView;

/**
 * One watcher serves two kinds of target, chosen by type. Type 0 filters the overlay panel's clip
 * list, and any other value drives a SearchView. The target must match the type, or the cast below
 * throws ClassCastException.
 */
public final class SearchTextWatcher implements TextWatcher {

    public final int type;

    public final Object target;

    public SearchTextWatcher(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    private void afterTextInternal(Editable s) {
    }

    private void beforeTextInternal(Editable s) {
    }

    private void onTextChangedInternal(int start, int before, int count, CharSequence s) {
    }

    private void onTextChangedSecondary(int start, int before, int count, CharSequence s) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        int currentType = type;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        int currentType = type;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (type) {
            case 0: {
                // Null text filters with an empty query instead of throwing.
                String query = (s == null) ? "" : s.toString();
                OverlayPanel panel = (OverlayPanel) target;
                panel.filter(query);
                return;
            }
            default: {
                // A SearchView target: the view's own text watcher already stores the text,
                // refreshes its submit, voice and close buttons and passes a changed query to its
                // OnQueryTextListener (MainActivity's, which forwards it to the shown fragment).
                // Those steps use the view's private members, so nothing is repeated here.
                SearchView sv = (SearchView) target;
                return;
            }
        }
    }
}
