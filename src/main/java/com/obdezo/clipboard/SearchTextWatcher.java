package com.obdezo.clipboard;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.SearchView;

/**
 * One watcher serves two kinds of target, chosen by type. Type 0 filters the service's clip list,
 * and any other value drives a SearchView. The target must match the type, or the cast below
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
                ClipboardWatcherService service = (ClipboardWatcherService) target;
                service.filterClips(query);
                return;
            }
            default: {
                SearchView sv = (SearchView) target;
                // The current field text is stored on the view before it is tested, so the later
                // steps see the same text.
                boolean hasText = !TextUtils.isEmpty(sv.b0 = sv.p.getText());
                sv.w(hasText);

                int clearBtnVisibility = View.GONE;
                if (sv.W && !sv.P && !hasText) {
                    sv.u.setVisibility(View.GONE);
                    clearBtnVisibility = View.VISIBLE;
                }
                sv.w.setVisibility(clearBtnVisibility);

                sv.s();
                sv.v();

                // The listener is told only when the text differs from the value saved at the end
                // of this branch, so a repeated identical callback is not passed on.
                if (sv.K != null && !TextUtils.equals(s, sv.a0)) {
                    n.S0_2 listener = sv.K;
                    String newQuery = s.toString();
                    MainActivity activity = ((MainActivityHolder) listener).activity;
                    androidx.fragment.app.z_2 overlay = activity.getSupportFragmentManager().C(R.id.overlayContainer);
                    // The query goes only to an overlay fragment that implements OnSearchListener;
                    // any other fragment, or none, is skipped.
                    if (overlay instanceof MainActivity.OnSearchListener) {
                        ((MainActivity.OnSearchListener) overlay).onSearchTextChanged(newQuery);
                    }
                    MainActivity.keepSearchCloseVisible(activity);
                }
                // This is saved after notifying, so the next comparison is against this text.
                sv.a0 = s.toString();
                return;
            }
        }
    }
}
