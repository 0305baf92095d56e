package selection;

import android.content.DialogInterface;

import app.drive.DriveFile;

import java.util.List;

/**
 * The Drive backup the user picks for a restore on the settings screen: the backups that were
 * listed, the token they were listed with, and the chosen row. As the list's click listener it
 * follows the single-choice selection; the first row is chosen until another is tapped.
 */
public final class SelectedEntry implements DialogInterface.OnClickListener {
    public final String token;
    public final List<DriveFile> files;
    public int index;

    public SelectedEntry(String token, List<DriveFile> files) {
        this.token = token;
        this.files = files;
    }

    public DriveFile selected() {
        return files.get(index);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        index = which;
    }
}
