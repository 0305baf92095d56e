package com.obdezo.clipboard;

import android.content.Intent;

import com.obdezo.clipboard.database.ClippingItem;

import java.util.function.Consumer;

/**
 * Receives a clip's whole text (read by DeleteRequest kind 8) and opens ClippingActivity in the
 * given mode through the fragment's launcher, so a Save there comes back to
 * ActivityResultHandler.
 */
public final class ViewCallback implements Consumer<String> {
    public final ClippingsFragment fragment;
    public final ClipMode mode;
    public final ClippingItem item;

    public ViewCallback(ClippingsFragment fragment, ClipMode mode, ClippingItem item) {
        this.fragment = fragment;
        this.mode = mode;
        this.item = item;
    }

    @Override
    public final void accept(String text) {
        if (!fragment.isAdded()) return;
        Intent intent = ClippingActivity.createIntent(fragment.requireContext(), mode, item, text);
        fragment.addClippingLauncher.launch(intent);
    }
}
