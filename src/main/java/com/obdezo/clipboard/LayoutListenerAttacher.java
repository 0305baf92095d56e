package com.obdezo.clipboard;

import android.view.View;

/**
 * Adds a {@link LayoutChangeListener} to child views when they are attached
 * and removes it when they are detached.
 */
public final class LayoutListenerAttacher implements u0.M {
    public final LayoutChangeListener layoutListener;
    public LayoutListenerAttacher(LayoutChangeListener l) { layoutListener = l; }
    /**
     * One shared listener goes to every child. Removal on detach keeps detached views from holding
     * it.
     */
    @Override public final void a(View v) { v.addOnLayoutChangeListener(layoutListener); }
    @Override public final void d(View v) { v.removeOnLayoutChangeListener(layoutListener); }
    }
