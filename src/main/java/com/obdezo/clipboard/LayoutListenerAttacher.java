package com.obdezo.clipboard;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds a {@link LayoutChangeListener} to child views when they are attached
 * and removes it when they are detached.
 */
public final class LayoutListenerAttacher implements RecyclerView.OnChildAttachStateChangeListener {
    public final LayoutChangeListener layoutListener;
    public LayoutListenerAttacher(LayoutChangeListener l) { layoutListener = l; }
    /**
     * One shared listener goes to every child. Removal on detach keeps detached views from holding
     * it.
     */
    @Override public final void onChildViewAttachedToWindow(View v) { v.addOnLayoutChangeListener(layoutListener); }
    @Override public final void onChildViewDetachedFromWindow(View v) { v.removeOnLayoutChangeListener(layoutListener); }
    }
