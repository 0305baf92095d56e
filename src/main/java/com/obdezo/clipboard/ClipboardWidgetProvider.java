/*
 * Drives a home-screen clipboard widget. Each widget instance gets a layout whose title, search,
 * save and hint controls open activities through PendingIntents with fixed request codes. Its list
 * is filled by a remote adapter service, with a click template for each instance. The public
 * updateWidget broadcasts ACTION_APPWIDGET_UPDATE for every placed instance, and onReceive then
 * rebuilds each one. onReceive also handles copy-text and copy-image actions; image copies are
 * gated by an access check that can redirect to an unlock screen.
 */
package com.obdezo.clipboard;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Objects;

public class ClipboardWidgetProvider extends AppWidgetProvider {

    /**
     * Does nothing when no instance is placed. The broadcast rebuilds each instance's controls,
     * and notifyAppWidgetViewDataChanged makes the list's adapter reload its rows.
     */
    public static void updateWidget(Context c) {
        AppWidgetManager m = AppWidgetManager.getInstance(c);
        int[] ids = m.getAppWidgetIds(new ComponentName(c, ClipboardWidgetProvider.class));
        if (ids != null && ids.length > 0) {
            Intent i = new Intent(c, ClipboardWidgetProvider.class);
            i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            c.sendBroadcast(i);
            m.notifyAppWidgetViewDataChanged(ids, R.id.widget_list);
        }
    }

    /**
     * Builds the whole RemoteViews for one instance and pushes it at the end.
     */
    private static void updateWidget(Context c, AppWidgetManager m, int id) {
        RemoteViews v = new RemoteViews(c.getPackageName(), R.layout.widget_clipboard);

        // 标题点击 -> 打开 App
        Intent openApp = new Intent(c, MainActivity.class);
        openApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent openPending = PendingIntent.getActivity(
                c,
                999,
                openApp,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        try { v.setOnClickPendingIntent(R.id.widget_title, openPending); } catch (Exception ignored) {}

        // 搜索按钮：打开 MainActivity 并带上 open_search extra
        Intent openAppSearch = new Intent(c, MainActivity.class);
        openAppSearch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        openAppSearch.putExtra("open_search", true);
        // The open-app and search intents target the same activity and differ only in extras,
        // which Intent equality ignores. The separate request codes 999 and 998 keep them as two
        // PendingIntents, so FLAG_UPDATE_CURRENT does not overwrite one with the other's extras.
        PendingIntent openSearchPending = PendingIntent.getActivity(
                c,
                998,
                openAppSearch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        try { v.setOnClickPendingIntent(R.id.widget_search_btn, openSearchPending); } catch (Exception ignored) {}

        // 保存按钮显隐：自动读取已开启且服务正在运行时隐藏；
        // 否则显示"保存"按钮，点击跳 WidgetCopyActivity 保存当前剪贴板。
        boolean autoSaveActive = false;
        // Any failure here, including a Throwable, leaves autoSaveActive false, so the save button
        // stays visible.
        try {
            autoSaveActive = app.settings.AppState.getInstance().isA11yAutoSave()
                    && AutoSaveService.isServiceEnabled(c);
        } catch (Throwable ignored) {}
        v.setViewVisibility(R.id.widget_save_btn, autoSaveActive ? View.GONE : View.VISIBLE);

        // 提示行：未开自动读取 且 没点过 且 保存次数 < 5 → 显示
        boolean showHint = false;
        try {
            // If the cast or a read fails, showHint stays false and the hint is hidden. Example:
            // auto-save is off, the hint is not dismissed and saveCount is 4, so the hint is
            // shown; at 5 it is hidden.
            SharedPreferences p = (SharedPreferences) app.settings.AppState.getInstance().store;
            boolean clicked = p.getBoolean("widget_autosave_hint_done", false);
            int saveCount = p.getInt("widget_save_row_count", 0);
            showHint = !autoSaveActive && !clicked && saveCount < 5;
        } catch (Throwable ignored) {}
        v.setViewVisibility(R.id.widget_autosave_hint, showHint ? View.VISIBLE : View.GONE);
        if (showHint) {
            Intent hintIntent = new Intent(c, WidgetCopyActivity.class)
                    .setAction("com.obdezo.clipboard.WIDGET_AUTOSAVE_HINT")
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent hintPending = PendingIntent.getActivity(
                    c, 996, hintIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            try { v.setOnClickPendingIntent(R.id.widget_autosave_hint, hintPending); } catch (Exception ignored) {}
            // The hint-view event is tracked only when markTelemetryOnce returns true.
            if (ClipboardUtils.markTelemetryOnce(c, "autosave_widget_hint_view", null)) {
                ClipboardUtils.trackAutoSave("widget_hint_view");
            }
        }

        // 保存按钮 -> 通过 WidgetCopyActivity 读取并保存剪贴板
        Intent saveClip = new Intent(c, WidgetCopyActivity.class)
                .setAction("com.obdezo.clipboard.WIDGET_SAVE_CLIPBOARD")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent savePending = PendingIntent.getActivity(
                c, 997, saveClip,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        try { v.setOnClickPendingIntent(R.id.widget_save_btn, savePending); } catch (Exception ignored) {}

        // 列表
        Intent svc = new Intent(c, WidgetListService.class);
        // Passes this instance's id so the service knows which widget's list it is serving.
        svc.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        v.setRemoteAdapter(R.id.widget_list, svc);

        // 列表项点击模板
        Intent tplIntent = new Intent(c, WidgetCopyActivity.class);
        tplIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The request code is per instance, for example id 12 gives 9012, so templates of
        // different instances stay separate. FLAG_MUTABLE lets each row's fill-in intent be merged
        // into the template when the row is tapped.
        PendingIntent tpl = PendingIntent.getActivity(
                c,
                id + 9000,
                tplIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
        );
        v.setPendingIntentTemplate(R.id.widget_list, tpl);

        m.updateAppWidget(id, v);
    }

    @Override
    public void onUpdate(Context c, AppWidgetManager m, int[] ids) {
        // Rebuilds every instance id the system passes in.
        for (int id : ids) updateWidget(c, m, id);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context c, AppWidgetManager m, int id, Bundle o) {
        // Rebuilds the instance after its options change, such as a resize.
        updateWidget(c, m, id);
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        // Calls super first so standard widget broadcasts still reach the provider callbacks; the
        // custom actions are checked after it.
        super.onReceive(c, intent);
        String action = intent.getAction();
        // Custom action names are the package name plus a suffix.
        if (Objects.equals(action, c.getPackageName() + ".ACTION_COPY_TEXT")) {
            long id = intent.getLongExtra("clip_id", -1);
            // clip_id defaults to -1, so only a positive id takes the async path; 0 or a missing
            // id falls back to the clip_text extra.
            if (id > 0) {
                // 按 id 异步读取并复制，goAsync() 让广播在异步完成前保持存活
                ClipboardActionReceiver.copyClipByIdAsync(c, id, goAsync());
            } else {
                String txt = intent.getStringExtra("clip_text");
                app.settings.StringUtils.copyText(c, txt);
            }
        } else if (Objects.equals(action, c.getPackageName() + ".ACTION_COPY_IMAGE")) {
            // Without access and without the image free pass, this opens the unlock screen for
            // "image" and returns without copying. Launch failures are ignored.
            if (!app.settings.AppState.getInstance().hasAccess()
                    && !MainActivity.isImageFreePassUnlocked(c)) {
                Intent unlockIntent = UnlockActivity.createIntent(c, "image")
                        .setAction(c.getPackageName() + ".ACTION_OPEN_UNLOCK")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try { c.startActivity(unlockIntent); } catch (Throwable ignored) {}
                return;
            }
            String path = intent.getStringExtra("image_path");
            // Records the pass use before copying the image at image_path.
            MainActivity.noteImagePassUse(c);
            app.settings.StringUtils.copyImage(c, path);
        } else if (Objects.equals(action, AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            // A null or empty id array is ignored; otherwise each listed instance is rebuilt.
            if (ids != null && ids.length > 0) {
                AppWidgetManager m = AppWidgetManager.getInstance(c);
                for (int id : ids) updateWidget(c, m, id);
            }
        }
    }
}
