/*
 * Adapts a MainActivity to the raw Consumer interface: each accepted value is cast to String and
 * passed with that activity to StringUtils.handleText.
 */
package com.obdezo.clipboard;

import java.util.function.Consumer;

import app.settings.StringUtils;

public final class ActivityStringConsumer implements Consumer {
    public final MainActivity activity;

    public ActivityStringConsumer(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object text) {
        // A non-String argument throws ClassCastException here before handleText is reached.
        StringUtils.handleText(activity, (String) text);
    }
}
