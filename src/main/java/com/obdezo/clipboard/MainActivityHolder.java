/*
 * Wraps a MainActivity as an ActivityCallback, keeping the activity in a final field.
 */
package com.obdezo.clipboard;

import widget.ActivityCallback;

public final class MainActivityHolder implements ActivityCallback {

    public final MainActivity activity;

    public MainActivityHolder(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
