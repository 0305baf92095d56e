package app.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.obdezo.clipboard.App;
import com.obdezo.clipboard.ClippingActivity;
import com.obdezo.clipboard.ClippingsFragment;
import com.obdezo.clipboard.GroupListFragment;
import com.obdezo.clipboard.GroupPickerDialogFragment;
import com.obdezo.clipboard.MainActivity;
import com.obdezo.clipboard.MainActivityToastTask;
import com.obdezo.clipboard.PrintWebViewClient;
import com.obdezo.clipboard.SettingsActivity;
import com.obdezo.clipboard.TaskRunnable;
import com.obdezo.clipboard.database.ClippingItem;
import com.obdezo.clipboard.database.DatabaseManager;
import com.obdezo.clipboard.database.GroupItem;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.function.Consumer;

import app.backup.DriveBackupHandler;
import app.settings.StringUtils;

/**
 * Clip and group actions, chosen by kind; first, second and third hold what the kind works on.
 * <ul>
 *   <li>7 (main thread, after ad consent): loads ClippingActivity's banner (activity, view, request).</li>
 *   <li>8 (database executor): reads a clip's whole text and hands it to a Consumer on the main
 *   thread (fragment, clip, consumer); 13 is that main-thread step.</li>
 *   <li>9 and 12 (main thread): show the group picker for moving the selected clips (fragment,
 *   targets, clips) or one clip (fragment, targets, clip); the picked group comes back to
 *   {@link #accept}.</li>
 *   <li>10 (database executor): prints clips (fragment, clips, context); 11 is the main-thread
 *   step that loads the page into a WebView.</li>
 *   <li>14 (main thread): focuses the group name field and shows the keyboard (dialog, field,
 *   context).</li>
 *   <li>16 (background thread): renames a group (rename callback, new name, group).</li>
 *   <li>18 and 19 (main thread): the backup export's share fallback (activity, share intent,
 *   first failure) and its error report (activity, first failure, second failure).</li>
 * </ul>
 */
public final class DeleteRequest implements Runnable, Consumer<Object> {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public DeleteRequest(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void run() {
        switch (kind) {
            case 7: {
                ClippingActivity activity = (ClippingActivity) first;
                if (activity.isFinishing() || activity.isDestroyed()) return;
                A2.b_2 view = (A2.b_2) second;
                // A banner removed or replaced while consent was pending is not loaded.
                if (view != activity.adView) return;
                view.d((A2.e_2) third, new DriveBackupHandler(7, activity));
                return;
            }
            case 8: {
                ClippingsFragment fragment = (ClippingsFragment) first;
                String text = App.getDatabaseManager().getText((ClippingItem) second);
                // A clip deleted meanwhile has no text; nothing is handed on.
                if (text == null) return;
                Activity activity = fragment.getActivity();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
                activity.runOnUiThread(new DeleteRequest(third, text, fragment, 13));
                return;
            }
            case 13: {
                ClippingsFragment fragment = (ClippingsFragment) third;
                if (!fragment.isAdded()) return;
                ((Consumer) first).accept(second);
                return;
            }
            case 9:
            case 12: {
                ClippingsFragment fragment = (ClippingsFragment) first;
                if (!fragment.isAdded() || fragment.getParentFragmentManager().isStateSaved()) return;
                GroupPickerDialogFragment.newInstance((ArrayList<Pair<Long, String>>) second, this)
                        .show(fragment.getParentFragmentManager(), "Move Clipping");
                return;
            }
            case 10: {
                ClippingsFragment fragment = (ClippingsFragment) first;
                StringBuilder html = new StringBuilder(
                        "<html><head><meta charset=\"utf-8\"></head><body style=\"font-family:sans-serif\">");
                for (ClippingItem item : (ArrayList<ClippingItem>) second) {
                    html.append("<div style=\"margin-bottom:24px\">");
                    if (!StringUtils.isBlank(item.getTitle())) {
                        html.append("<h3>").append(ClippingsFragment.escapeHtml(item.getTitle())).append("</h3>");
                    }
                    if (item.isImage()) {
                        if (!StringUtils.isBlank(item.getImagePath())) {
                            html.append("<img style=\"max-width:100%\" src=\"")
                                    .append(Uri.fromFile(new File(item.getImagePath())))
                                    .append("\">");
                        }
                    } else {
                        html.append("<pre style=\"white-space:pre-wrap;font-family:inherit\">")
                                .append(ClippingsFragment.escapeHtml(App.getDatabaseManager().getText(item)))
                                .append("</pre>");
                    }
                    html.append("</div>");
                }
                html.append("</body></html>");
                Activity activity = fragment.getActivity();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
                activity.runOnUiThread(new DeleteRequest(third, html.toString(), null, 11));
                return;
            }
            case 11: {
                Context context = (Context) first;
                WebView webView = new WebView(context);
                // Image clips are shown from their files in the app's storage.
                webView.getSettings().setAllowFileAccess(true);
                // PrintWebViewClient starts the print job once the page is loaded.
                webView.setWebViewClient(new PrintWebViewClient(context, webView));
                webView.loadDataWithBaseURL("file:///", (String) second, "text/html", "UTF-8", null);
                return;
            }
            case 14: {
                EditText editText = (EditText) second;
                editText.requestFocus();
                editText.setSelection(editText.length());
                InputMethodManager imm = (InputMethodManager) ((Context) third).getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            case 16: {
                GroupListFragment fragment = (GroupListFragment) ((DriveBackupHandler) first).delegate;
                String name = (String) second;
                GroupItem group = (GroupItem) third;
                Activity hostActivity = fragment.getHostActivity();
                if (!(hostActivity instanceof MainActivity) || hostActivity.isFinishing() || hostActivity.isDestroyed()) return;
                MainActivity activity = (MainActivity) hostActivity;
                if (group == null || name.equals(group.getName())) return;
                DatabaseManager db = App.getDatabaseManager();
                // Another live group with that name, in any letter case, keeps the old name.
                GroupItem same = db.groupDao.findLiveByName(name);
                if (same != null && same.getId() != group.getId()) {
                    activity.runOnUiThread(new MainActivityToastTask(activity, 10));
                    return;
                }
                group.setName(name);
                group.setUpdatedAt(System.currentTimeMillis());
                group.setLastEditor(db.getDeviceId());
                db.groupDao.update(group);
                fragment.reloadGroups();
                activity.refreshGroupListInDrawer();
                return;
            }
            case 18: {
                SettingsActivity activity = (SettingsActivity) first;
                activity.dismissProgressDialog();
                try {
                    activity.startActivity(Intent.createChooser((Intent) second, null));
                } catch (Throwable e) {
                    // No app takes the file: the export failure is reported instead.
                    activity.showError((Throwable) third);
                }
                return;
            }
            case 19: {
                SettingsActivity activity = (SettingsActivity) first;
                Throwable error = (Throwable) second;
                error.addSuppressed((Throwable) third);
                activity.dismissProgressDialog();
                activity.showError(error);
                return;
            }
            default:
                return;
        }
    }

    /**
     * The group picker's answer for kinds 9 and 12: a (group id, name) pair. The move runs on the
     * database executor.
     */
    @Override
    public void accept(Object picked) {
        Pair<Long, String> target = (Pair<Long, String>) picked;
        ClippingsFragment fragment = (ClippingsFragment) first;
        App.getDatabaseManager().execute(
                new TaskRunnable(fragment, (Serializable) third, target.first, kind == 9 ? 2 : 3));
    }
}
