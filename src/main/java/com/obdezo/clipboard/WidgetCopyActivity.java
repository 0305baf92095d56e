package com.obdezo.clipboard;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.events.DeferredAction;
import app.settings.AppState;
import app.settings.StringUtils;

/**
 * Invisible trampoline for the home-screen widget. The save button, the autosave hint and the list
 * rows (fill-ins of ClipboardWidgetProvider's template) start it; it copies a text clip by id or an
 * image file, saves the current clipboard, or opens the app, the autosave intro or the unlock
 * screen, and then finishes with no animation.
 */
public class WidgetCopyActivity extends Activity {
    public static final String ACTION_SAVE_CLIPBOARD = "com.obdezo.clipboard.WIDGET_SAVE_CLIPBOARD";
    public static final String ACTION_AUTOSAVE_HINT = "com.obdezo.clipboard.WIDGET_AUTOSAVE_HINT";
    public static final String ACTION_COPY_TEXT = "com.obdezo.clipboard.WIDGET_COPY_TEXT";
    public static final String ACTION_COPY_IMAGE = "com.obdezo.clipboard.WIDGET_COPY_IMAGE";
    public static final String ACTION_OPEN_MAIN = "com.obdezo.clipboard.WIDGET_OPEN_MAIN";
    public static final String ACTION_OPEN_UNLOCK = "com.obdezo.clipboard.WIDGET_OPEN_UNLOCK";

    /** Delay between a copy and the finish, so the toast is queued while the window still shows. */
    public static final long FINISH_DELAY_MS = 300L;
    /** How long a save waits for window focus before giving up. */
    public static final long FOCUS_TIMEOUT_MS = 2000L;

    /**
     * Set while a save waits for focus. app.clipboard.TaskRunnable kind 27 clears it and finishes,
     * so of the save's own post and the timeout only the first one finishes.
     */
    public boolean finishPending;
    /**
     * Token of the latest scheduled finish. app.events.DeferredAction kind 6 finishes only while
     * its token still matches, so a request that arrives later supersedes an earlier finish.
     */
    public int finishToken;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int lastToken;
    /** True while WIDGET_SAVE_CLIPBOARD waits for focus: Android 10+ reads the clipboard only then. */
    private boolean saveOnFocus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance has already handled its intent.
        if (savedInstanceState != null) {
            finishNow();
            return;
        }
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && saveOnFocus) {
            saveClipboard();
        }
    }

    public void handleIntent(Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_COPY_TEXT.equals(action)) {
            copyText(intent.getLongExtra("clip_id", -1L));
        } else if (ACTION_COPY_IMAGE.equals(action)) {
            copyImage(intent.getStringExtra("image_path"));
        } else if (ACTION_SAVE_CLIPBOARD.equals(action)) {
            saveOnFocus = true;
            finishPending = true;
            if (hasWindowFocus()) {
                saveClipboard();
            } else {
                handler.postDelayed(new app.clipboard.TaskRunnable(27, this), FOCUS_TIMEOUT_MS);
            }
        } else if (ACTION_AUTOSAVE_HINT.equals(action)) {
            openAutoSaveIntro();
        } else if (ACTION_OPEN_UNLOCK.equals(action)) {
            // Locked rows open on the overlay pass, the pass that also unlocks the widget list.
            openUnlock("overlay");
        } else {
            // WIDGET_OPEN_MAIN (an image row without a loadable file) and anything else.
            StringUtils.startActivitySafely(this, new Intent(this, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finishNow();
        }
    }

    /** Reads the clip's text on the database executor and copies it back on the main thread. */
    public void copyText(long clipId) {
        if (clipId <= 0) {
            finishNow();
            return;
        }
        try {
            App.getDatabaseManager().executor.execute(() -> {
                String text = null;
                try {
                    text = App.getDatabaseManager().getText(clipId);
                } catch (Throwable ignored) {
                }
                String loaded = text;
                handler.post(() -> onTextLoaded(loaded));
            });
        } catch (Throwable t) {
            onTextLoaded(null);
        }
    }

    public void onTextLoaded(String text) {
        if (isFinishing() || isDestroyed()) return;
        if (text == null) {
            showToast(R.string.widget_copy_failed);
        } else {
            StringUtils.copyText(this, text);
            showCopiedToast(R.string.widget_text_copied);
        }
        scheduleFinish();
    }

    /** The same gate as the notification's image action: access or the image pass, else unlock. */
    public void copyImage(String path) {
        if (!AppState.getInstance().hasAccess() && !MainActivity.isImageFreePassUnlocked(this)) {
            openUnlock("image");
            return;
        }
        MainActivity.noteImagePassUse(this);
        StringUtils.copyImage(this, path);
        showCopiedToast(R.string.widget_image_copied);
        scheduleFinish();
    }

    /** Saves the primary clip like a capture from the app, counted as a widget save. */
    public void saveClipboard() {
        saveOnFocus = false;
        ClipData clip = null;
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) clip = clipboard.getPrimaryClip();
        } catch (Throwable ignored) {
        }
        if (clip != null && clip.getItemCount() > 0) {
            MainActivity.consumeClipDataAsync(this, clip, -1, MainActivity.SAVE_SRC_WIDGET);
            // The widget's autosave hint shows until the fifth save.
            try {
                SharedPreferences p = (SharedPreferences) AppState.getInstance().store;
                p.edit().putInt("widget_save_row_count", p.getInt("widget_save_row_count", 0) + 1).apply();
            } catch (Throwable ignored) {
            }
            showToast(R.string.widget_clipboard_saved);
        } else {
            showToast(R.string.widget_clipboard_empty);
        }
        handler.post(new app.clipboard.TaskRunnable(27, this));
    }

    /** The hint is answered once: it hides for good and the autosave intro opens. */
    public void openAutoSaveIntro() {
        try {
            SharedPreferences p = (SharedPreferences) AppState.getInstance().store;
            p.edit().putBoolean("widget_autosave_hint_done", true).apply();
        } catch (Throwable ignored) {
        }
        ClipboardWidgetProvider.updateWidget(this);
        try {
            AutoSaveIntroActivity.launch(getApplicationContext(), "widget");
        } catch (Throwable ignored) {
        }
        finishNow();
    }

    public void openUnlock(String source) {
        Intent unlock = UnlockActivity.createIntent(this, source)
                .setAction(getPackageName() + ".ACTION_OPEN_UNLOCK")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        StringUtils.startActivitySafely(this, unlock);
        finishNow();
    }

    public void scheduleFinish() {
        int token = ++lastToken;
        finishToken = token;
        handler.postDelayed(new DeferredAction(token, 6, this), FINISH_DELAY_MS);
    }

    public void finishNow() {
        finishPending = false;
        finishToken = 0;
        finish();
        overridePendingTransition(0, 0);
    }

    /** Android 13+ confirms clipboard writes itself, so the copy toast shows only before that. */
    public void showCopiedToast(int resId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) showToast(resId);
    }

    public void showToast(int resId) {
        Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
