package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.PersistableBundle;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.view.Window;

import androidx.core.content.FileProvider;

import com.obdezo.clipboard.App;
import com.obdezo.clipboard.MainActivity;
import com.obdezo.clipboard.database.DatabaseManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.List;
import java.util.regex.Pattern;

import np.NPFog;

/**
 * Text, hash and clipboard helpers shared by the screens, the panel, the widget and the services.
 * Clips this class puts on the clipboard carry the FROM_SELF extra, so the app's own clipboard
 * listeners (MainActivity.consumeClipData, AutoSaveService) do not save them again.
 */
public final class StringUtils {
    /** Finds web addresses in clip text (the URL filter chip of the clip list). */
    public static final Pattern URL_PATTERN = Patterns.WEB_URL;

    /** Longest text kept in a clip, in chars. */
    private static final int MAX_CHARS = MainActivity.MAX_CHARS;
    /** Extra in a ClipDescription that marks a clip as written by this app. */
    private static final String EXTRA_FROM_SELF = "com.obdezo.clipboard.FROM_SELF";

    private StringUtils() {
    }

    /** True for null, "" and text made only of whitespace. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** True for null and "" only; whitespace counts as content. */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** Copied text that is not worth a clip: blank text. */
    public static boolean isIgnored(String text) {
        return isBlank(text);
    }

    /** Case-insensitive search; queryLower must already be lower case. A null text never matches. */
    public static boolean contains(String text, String queryLower) {
        return text != null && queryLower != null && text.toLowerCase().contains(queryLower);
    }

    /** Cuts text to MAX_CHARS chars, the most a clip keeps. */
    public static String truncate(String text) {
        return truncate(MAX_CHARS, text);
    }

    /**
     * Cuts text to at most max chars, one less when the cut would split a surrogate pair. Shorter
     * text and null come back as they are.
     */
    public static String truncate(int max, String text) {
        if (text == null || text.length() <= max) return text;
        if (max <= 0) return "";
        int end = max;
        if (Character.isHighSurrogate(text.charAt(end - 1))) end--;
        return text.substring(0, end);
    }

    /**
     * The contentHash of a text clip (lower-case SHA-256 hex of its UTF-8 bytes), used to find
     * duplicates. Null for null text or when hashing fails.
     */
    public static String hashText(String text) {
        if (text == null) return null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    /** Lower-case SHA-256 hex of a file, as image clips are named and hashed. Null if unreadable. */
    public static String hashFile(File file) {
        if (file == null) return null;
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Date and time of a clip for list rows; the year shows only when it is not this year. */
    public static String formatTimestamp(Context context, long timestamp) {
        return DateUtils.formatDateTime(context, timestamp,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /** A count with the locale's grouping, e.g. 12,345. */
    public static String formatCount(int count) {
        return NumberFormat.getIntegerInstance().format(count);
    }

    /** Puts text on the clipboard, marked as this app's own. Null text changes nothing. */
    public static void copyText(Context context, String text) {
        if (context == null || text == null) return;
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null) return;
            ClipData clip = ClipData.newPlainText(appLabel(context), text);
            markFromSelf(clip);
            clipboard.setPrimaryClip(clip);
        } catch (Throwable ignored) {
        }
    }

    /** The text of a clip opened from the list goes to the clipboard. */
    public static void handleText(Context context, String text) {
        copyText(context, text);
    }

    /**
     * Puts an image file on the clipboard as a FileProvider content URI, marked as this app's own.
     * A blank path or a missing file changes nothing.
     */
    public static void copyImage(Context context, String imagePath) {
        if (context == null || isBlank(imagePath)) return;
        try {
            File file = new File(imagePath);
            if (!file.exists()) return;
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null) return;
            ClipData clip = new ClipData(appLabel(context), new String[]{imageMime(file)},
                    new ClipData.Item(fileUri(context, file)));
            markFromSelf(clip);
            clipboard.setPrimaryClip(clip);
        } catch (Throwable ignored) {
        }
    }

    /** Opens an image file in a viewer app. A blank path, a missing file or no viewer does nothing. */
    public static void openImage(Context context, String imagePath) {
        if (context == null || isBlank(imagePath)) return;
        try {
            File file = new File(imagePath);
            if (!file.exists()) return;
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(fileUri(context, file), imageMime(file))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable ignored) {
        }
    }

    /** Starts an activity; a missing target or any other failure is ignored. */
    public static void startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Throwable ignored) {
        }
    }

    /** Shows the dialog if it is not showing yet and gives its window the app's dialog background. */
    public static void showDialog(Dialog dialog) {
        if (dialog == null) return;
        if (!dialog.isShowing()) dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            try {
                window.setBackgroundDrawable(dialog.getContext().getDrawable(NPFog.d(2112855570)));
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Called after a query failed with SQLiteBlobTooBigException, before the caller retries it:
     * cuts clips whose content is too long to read back to MAX_CHARS characters. UTF-8 takes at
     * most 4 bytes a character, so every row over 4 x MAX_CHARS bytes gets shorter. Uses the
     * DatabaseManager that App.onCreate made; failures are ignored and the caller's retry decides.
     */
    public static void recoverFromBlobTooBig() {
        try {
            DatabaseManager db = App.getDatabaseManager();
            List<Long> ids = db.clippingDao.findOversized(MAX_CHARS * 4L);
            if (ids == null) return;
            // 900 ids per statement keeps below SQLite's 999 bound variables.
            for (int i = 0; i < ids.size(); i += 900) {
                db.clippingDao.truncateContentByIds(ids.subList(i, Math.min(i + 900, ids.size())), MAX_CHARS);
            }
        } catch (Throwable ignored) {
        }
    }

    private static Uri fileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    private static String imageMime(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        return bounds.outMimeType != null ? bounds.outMimeType : "image/*";
    }

    private static void markFromSelf(ClipData clip) {
        PersistableBundle extras = new PersistableBundle();
        extras.putBoolean(EXTRA_FROM_SELF, true);
        try {
            clip.getDescription().setExtras(extras);
        } catch (Throwable ignored) {
        }
    }

    private static CharSequence appLabel(Context context) {
        try {
            return context.getApplicationInfo().loadLabel(context.getPackageManager());
        } catch (Throwable e) {
            return "";
        }
    }
}
