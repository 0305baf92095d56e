package com.obdezo.clipboard;

import androidx.appcompat.app.AlertDialog;

import app.drive.DriveFile;
import app.drive.DriveResultCallback;
import app.events.ActionClickListener2;
import model.pending.tasks.clipping.ClippingTask;
import selection.SelectedEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The steps of a restore from Google Drive on the settings screen, chosen by mode:
 * 0 hears the backup list (arg: the token), 2 shows it to pick from on the main thread (arg: a
 * SelectedEntry), 1 downloads the picked backup on ioExecutor (arg: the SelectedEntry; started
 * by ActionClickListener2's default branch) and 3 hears the download (arg: the SelectedEntry),
 * whose file ActionRunnable kind 17 then imports.
 */
public final class SettingsTask implements Runnable, DriveResultCallback {
    public final SettingsActivity activity;
    public final Object arg;
    public final int mode;

    public SettingsTask(SettingsActivity activity, Object arg, int mode) {
        this.activity = activity;
        this.arg = arg;
        this.mode = mode;
    }

    @Override
    public final void run() {
        SettingsActivity act = this.activity;
        switch (this.mode) {
            case 1: {
                SelectedEntry entry = (SelectedEntry) this.arg;
                try {
                    File dest = File.createTempFile("cp_restore_", ".bak", act.getCacheDir());
                    act.driveSyncQueue.downloadBackup(entry.token, entry.selected().id, dest, new SettingsTask(act, entry, 3));
                } catch (Throwable th) {
                    act.mainHandler.post(new ActionRunnable(act, 8, th));
                }
                return;
            }
            case 2: {
                if (act.isFinishing() || act.isDestroyed()) return;
                act.dismissProgressDialog();
                SelectedEntry entry = (SelectedEntry) this.arg;
                // An empty folder only gets a toast (SettingsActionTask mode 8).
                if (entry.files.isEmpty()) {
                    new SettingsActionTask(act, 8).run();
                    return;
                }
                CharSequence[] names = new CharSequence[entry.files.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = entry.files.get(i).name;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(act, 0);
                builder.setTitle(R.string.settings_drive_restore);
                // The list is newest first, so the newest backup is chosen until another is
                // tapped.
                builder.setSingleChoiceItems(names, 0, entry);
                builder.setPositiveButton(android.R.string.ok, new ActionClickListener2(act, 9, entry));
                builder.setNegativeButton(android.R.string.cancel, null);
                AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogShowListener(act, dialog, 1));
                dialog.show();
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void onSuccess(Object result) {
        SettingsActivity act = this.activity;
        switch (this.mode) {
            case 0: {
                List<DriveFile> files = result instanceof List ? (List<DriveFile>) result : new ArrayList<>();
                act.mainHandler.post(new SettingsTask(act, new SelectedEntry((String) this.arg, files), 2));
                return;
            }
            case 3: {
                // The downloaded file is imported like any backup file, then deleted; the
                // holder has the shape of a Drive backup job (kind 21): activity, token, file,
                // file name.
                SelectedEntry entry = (SelectedEntry) this.arg;
                File file = (File) result;
                ClippingTask task = new ClippingTask(act, entry.token, file, entry.selected().name, 21);
                act.ioExecutor.execute(new ActionRunnable(task, 17, file));
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void onError(Throwable error) {
        SettingsActivity act = this.activity;
        switch (this.mode) {
            case 0: {
                // A rate limit lists again with the same token.
                String token = (String) this.arg;
                SettingsActivity.handleDriveError(act, error, () -> SettingsActivity.queueMessage(act, token));
                return;
            }
            default:
                act.mainHandler.post(new ActionRunnable(act, 8, error));
        }
    }
}
