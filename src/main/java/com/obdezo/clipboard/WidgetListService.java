package com.obdezo.clipboard;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Serves the rows of the home-screen widget list (set by ClipboardWidgetProvider through
 * setRemoteAdapter); every list gets its own ClipWidgetFactory.
 */
public class WidgetListService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ClipWidgetFactory(getApplicationContext());
    }
}
