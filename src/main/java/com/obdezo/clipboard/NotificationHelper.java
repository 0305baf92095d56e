/*
 * Builds and posts the ongoing clipboard notification, id 1002 on channel clipboard_channel, from
 * the five most recent clips, and decides whether it is shown at all. buildNotification takes the
 * first image and up to three non-blank text clips. When the image thumbnail decodes, it builds
 * custom RemoteViews with a copy-image target and up to three text buttons; otherwise it falls
 * back to inbox-style copy actions. updateVisibility reads pref_show_notification and either
 * cancels the notification or requests a refresh. scheduleUpdate funnels refreshes onto one lazily
 * created single-thread executor, and submits only when it flips updateQueued from false to true.
 */
package com.obdezo.clipboard;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.obdezo.clipboard.database.ClippingItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.events.BackgroundTask;
import np.NPFog;
import app.settings.AppState;
import app.settings.StringUtils;

public abstract class NotificationHelper {
    /**
     * Set to true by a successful submission in scheduleUpdate; this class never clears it.
     */
    public static final AtomicBoolean updateQueued = new AtomicBoolean(false);
    /**
     * Set by updateVisibility before each scheduled refresh; this class never reads it.
     */
    public static final AtomicBoolean pendingRefresh = new AtomicBoolean(false);

    public static void addTextActions(Context context, NotificationCompat.Builder builder, ArrayList<IdLabelPair> textClips) {
        // Action request codes run 0, 1 and 2, so each copy PendingIntent keeps its own clip id.
        // The inbox style is set even when the list is empty.
        int idx = 0;
        NotificationCompat.InboxStyle expStyle = new NotificationCompat.InboxStyle();
        expStyle.setBigContentTitle(context.getResources().getString(NPFog.d(2113511223)));
        builder.setStyle(expStyle);
        for (IdLabelPair pair : textClips) {
            String label = pair.label;
            int reqCode = idx;
            idx++;
            PendingIntent pi = copyTextIntent(context, pair.id, reqCode);
            builder.addAction(R.drawable.notification_logo, label, pi);
            // Checked after adding, so the loop stops right after the third action.
            if (idx >= 3) break;
        }
    }

    public static Notification buildNotification(Context context) {
        List<ClippingItem> recentClips;
        try {
            // A blob too large to read triggers recovery and one retry, and a second failure
            // leaves an empty list, giving a notification with no clip actions. Other exceptions
            // from the first query propagate to the caller.
            recentClips = App.getDatabaseManager().getRecentClips(5);
        } catch (android.database.sqlite.SQLiteBlobTooBigException e) {
            try {
                StringUtils.recoverFromBlobTooBig();
                recentClips = App.getDatabaseManager().getRecentClips(5);
            } catch (Exception e2) { recentClips = new ArrayList<>(); }
        }
        ClippingItem topImage = null;
        for (ClippingItem clip : recentClips) {
            // The first image found wins. Text clips are collected in a separate pass, so an image
            // never takes a text slot.
            if (clip != null && clip.isImage()) { topImage = clip; break; }
        }
        ArrayList<IdLabelPair> textClips = new ArrayList<>(3);
        for (ClippingItem clip : recentClips) {
            if (clip != null && clip.isText()) {
                String raw = clip.getContent();
                if (!StringUtils.isBlank(raw)) {
                    // Only clips with non-blank content qualify, but a non-blank title replaces
                    // the content as the label before it is truncated to 30.
                    if (!StringUtils.isBlank(clip.getTitle())) raw = clip.getTitle();
                    String label = StringUtils.truncate(30, raw);
                    textClips.add(new IdLabelPair(clip.getId(), label));
                    // Stops at three, the number of text buttons either layout can show.
                    if (textClips.size() >= 3) break;
                }
            }
        }

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "clipboard_channel");
        notification.setSmallIcon(R.drawable.notification_logo);
        notification.setContentTitle(context.getResources().getString(NPFog.d(2113511079)));
        notification.setContentText(context.getResources().getString(statusTextRes(context)));
        // -1 is NotificationCompat.PRIORITY_LOW. Only-alert-once keeps reposts of id 1002 from
        // alerting again, and ongoing keeps the user from swiping the notification away.
        notification.setPriority(-1);
        notification.setOnlyAlertOnce(true);
        notification.setOngoing(true);
        notification.setContentIntent(openMainIntent(context));
        notification.setDeleteIntent(null);

        if (topImage != null) {
            // Decoded once at up to 768 px for the expanded view; the same file is decoded again
            // at 96 px for the collapsed thumbnail.
            Bitmap customThumb = loadThumbnail(768,
                    topImage.getThumbOrImagePath());
            RemoteViews custom = new RemoteViews(context.getPackageName(), R.layout.notification_media_custom);
            custom.setTextViewText(R.id.noti_title,
                    context.getResources().getString(NPFog.d(2113511079)));
            custom.setTextViewText(R.id.noti_desc,
                    context.getResources().getString(statusTextRes(context)));
            custom.setOnClickPendingIntent(R.id.noti_top_bar, openMainIntent(context));
            custom.setViewPadding(R.id.noti_top_bar, 0, 0, 0, 0);
            Bitmap small = loadThumbnail(96, topImage.getThumbOrImagePath());
            // If the small decode fails, the thumbnail slot is hidden rather than left empty.
            if (small != null) {
                custom.setImageViewBitmap(R.id.noti_thumb, small);
                custom.setViewVisibility(R.id.noti_thumb, View.VISIBLE);
            } else {
                custom.setViewVisibility(R.id.noti_thumb, View.GONE);
            }
            notification.setCustomContentView(custom);
            // The custom expanded layout is built only when the large thumbnail decoded. Otherwise
            // the inbox text actions sit under the custom collapsed view.
            if (customThumb != null) {
                try {
                    RemoteViews media = new RemoteViews(context.getPackageName(), R.layout.notification_media_big);
                    media.setTextViewText(R.id.noti_action_type,
                            context.getResources().getString(R.string.notification_copy_image));
                    media.setImageViewBitmap(R.id.noti_action_thumb, customThumb);
                    PendingIntent imgPi = imageActionIntent(context, topImage);
                    media.setOnClickPendingIntent(R.id.noti_action_thumb, imgPi);
                    media.setOnClickPendingIntent(R.id.noti_top_bar, openMainIntent(context));
                    media.setViewPadding(R.id.noti_top_bar, 0, 0, 0, 0);
                    int imgCount = 0;
                    String tLabel1 = null; long tId1 = -1;
                    String tLabel2 = null; long tId2 = -1;
                    String tLabel3 = null; long tId3 = -1;
                    // With imgCount 0, the three labels are textClips entries 0, 1 and 2 when
                    // present; slots without an entry keep a null label and id -1.
                    if (imgCount < textClips.size()) { tLabel1 = textClips.get(imgCount).label; tId1 = textClips.get(imgCount).id; }
                    if (imgCount + 1 < textClips.size()) { tLabel2 = textClips.get(imgCount + 1).label; tId2 = textClips.get(imgCount + 1).id; }
                    if (imgCount + 2 < textClips.size()) { tLabel3 = textClips.get(imgCount + 2).label; tId3 = textClips.get(imgCount + 2).id; }
                    int txt = 0;
                    if (tLabel1 != null) {
                        media.setTextViewText(R.id.noti_action_text1, tLabel1);
                        media.setOnClickPendingIntent(R.id.noti_action_text1,
                                copyTextIntent(context, tId1, 200 + txt));
                        media.setViewVisibility(R.id.noti_action_text1, View.VISIBLE);
                    } else { media.setViewVisibility(R.id.noti_action_text1, View.GONE); }
                    txt++;
                    if (tLabel2 != null) {
                        media.setTextViewText(R.id.noti_action_text2, tLabel2);
                        media.setOnClickPendingIntent(R.id.noti_action_text2,
                                copyTextIntent(context, tId2, 200 + txt));
                        media.setViewVisibility(R.id.noti_action_text2, View.VISIBLE);
                    } else {
                        media.setViewVisibility(R.id.noti_action_text2, View.GONE);
                        // A missing second or third label also hides the divider before it; the
                        // first slot has no divider to hide.
                        media.setViewVisibility(R.id.noti_divider_2, View.GONE);
                    }
                    txt++;
                    if (tLabel3 != null) {
                        media.setTextViewText(R.id.noti_action_text3, tLabel3);
                        media.setOnClickPendingIntent(R.id.noti_action_text3,
                                copyTextIntent(context, tId3, 200 + txt));
                        media.setViewVisibility(R.id.noti_action_text3, View.VISIBLE);
                    } else {
                        media.setViewVisibility(R.id.noti_action_text3, View.GONE);
                        media.setViewVisibility(R.id.noti_divider_3, View.GONE);
                    }
                    notification.setCustomBigContentView(media);
                } catch (Throwable ignored) {
                    // If building the custom expanded layout throws, the already decoded bitmap is
                    // shown through BigPictureStyle. The null bigLargeIcon hides the large icon
                    // while the notification is expanded.
                    NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                    style.bigPicture(customThumb);
                    style.bigLargeIcon((Bitmap) null);
                    style.setBigContentTitle(
                            context.getResources().getString(NPFog.d(2113511222)));
                    style.setSummaryText(topImage.getImageInfoSummary());
                    notification.setStyle(style);
                }
            } else {
                addTextActions(context, notification, textClips);
            }
        } else {
            addTextActions(context, notification, textClips);
        }
        return notification.build();
    }

    public static PendingIntent copyTextIntent(Context context, long id, int reqCode) {
        // Broadcast to ClipboardActionReceiver with action <package>.ACTION_COPY_TEXT and the clip
        // id. FLAG_IMMUTABLE stops whoever holds the PendingIntent from altering it, and callers
        // pass distinct request codes per slot.
        return PendingIntent.getBroadcast(context, reqCode,
            new Intent(context, ClipboardActionReceiver.class)
                .setAction(context.getPackageName() + ".ACTION_COPY_TEXT")
                .putExtra("clip_id", id),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static Bitmap loadThumbnail(int maxPx, String path) {
        if (StringUtils.isBlank(path)) return null;
        // Any Throwable, including OutOfMemoryError during decoding, returns null instead of
        // failing the notification.
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // The first pass reads only the dimensions. A missing or undecodable file leaves them
            // at zero or below, and the method returns null.
            BitmapFactory.decodeFile(path, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            int imgMax = Math.max(bounds.outWidth, bounds.outHeight);
            int sampleSize = 1;
            while (imgMax / sampleSize > maxPx) sampleSize <<= 1;
            opts.inSampleSize = Math.max(1, sampleSize);
            Bitmap loaded = BitmapFactory.decodeFile(path, opts);
            if (loaded == null) return null;
            int w = loaded.getWidth(), h = loaded.getHeight();
            int limit = Math.max(w, h);
            // Rescales only if the decoder still returned more than maxPx, keeping the aspect
            // ratio: 1000x600 with maxPx 768 gives scale 0.768 and 768x461.
            if (limit > maxPx) {
                float scale = (float) maxPx / limit;
                int dw = Math.round(w * scale);
                int dh = Math.round(h * scale);
                Bitmap scaled = Bitmap.createScaledBitmap(loaded, dw, dh, true);
                // The full-size bitmap is recycled unless createScaledBitmap returned that same
                // object.
                if (scaled != loaded) loaded.recycle();
                return scaled;
            }
            return loaded;
        } catch (Throwable ignored) { return null; }
    }

    public static PendingIntent imageActionIntent(Context context, ClippingItem item) {
        // With access or the image free pass, a tap broadcasts ACTION_COPY_IMAGE with the id and
        // path; otherwise it opens UnlockActivity for "image". Both use the id's low 31 bits as
        // the request code, which is never negative; for example, id 5 gives 5.
        if (AppState.getInstance().hasAccess() || MainActivity.isImageFreePassUnlocked(context)) {
            Intent intent = new Intent(context, ClipboardActionReceiver.class)
                    .setAction(context.getPackageName() + ".ACTION_COPY_IMAGE")
                    .putExtra("clip_id", item.getId())
                    .putExtra("image_path", item.getImagePath());
            return PendingIntent.getBroadcast(context, (int) (item.getId() & 0x7FFFFFFF),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        Intent unlock = UnlockActivity.createIntent(context, "image")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, (int) (item.getId() & 0x7FFFFFFF), unlock,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static int statusTextRes(Context context) {
        // Accessibility auto-save counts only when the service is also enabled. Otherwise the text
        // auto-save flag chooses between the text and off status strings.
        if (AppState.getInstance().isA11yAutoSave() && AutoSaveService.isServiceEnabled(context)) {
            return R.string.notification_status_a11y;
        }
        return AppState.getInstance().isTextAutoSave()
                ? R.string.notification_status_text : R.string.notification_status_off;
    }

    public static PendingIntent openMainIntent(Context context) {
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of stacking a
        // new one. Request code 0 with the fixed OPEN_MAIN action makes every call match the same
        // PendingIntent.
        Intent intent = new Intent(context, MainActivity.class)
                .setAction("OPEN_MAIN")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void showNotification(Context context) {
        NotificationManager notiManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notiManager == null) return;
        try {
            // Recreating an existing channel leaves the user's settings for it unchanged. Any
            // Throwable here, from channel setup or from buildNotification, switches to the plain
            // notification below, which keeps the title, status text and tap intent but has no
            // clip actions.
            NotificationChannel channel = new NotificationChannel(
                    "clipboard_channel", "Clipboard Monitor",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            if (nm != null) nm.createNotificationChannel(channel);
            notiManager.notify(1002,
                    buildNotification(context));
        } catch (Throwable ignored) {
            try {
                NotificationCompat.Builder fallback = new NotificationCompat.Builder(
                        context, "clipboard_channel");
                fallback.setSmallIcon(R.drawable.notification_logo);
                fallback.setContentTitle(
                        context.getResources().getString(NPFog.d(2113511079)));
                fallback.setContentText(
                        context.getResources().getString(statusTextRes(context)));
                fallback.setPriority(-1);
                fallback.setOnlyAlertOnce(true);
                fallback.setOngoing(true);
                fallback.setContentIntent(openMainIntent(context));
                fallback.setDeleteIntent(null);
                notiManager.notify(1002,
                        fallback.build());
            } catch (Throwable ignored2) {}
        }
    }

    /**
     * Created lazily in scheduleUpdate and not shut down in this class. volatile lets the
     * double-checked creation publish a fully built executor to other threads.
     */
    public static volatile ExecutorService executor;

    public static void updateVisibility(Context context) {
        if (context == null) return;
        Context appContext = context.getApplicationContext();
        boolean wantVisible;
        Context cancelContext = null;
        try {
            // The preference defaults to true, and any failure reading it also counts as visible.
            boolean pref = ((SharedPreferences) AppState.getInstance().store).getBoolean(
                    "pref_show_notification", true);
            wantVisible = pref;
            if (!wantVisible) {
                // With hiding requested but no application context, the method returns without
                // cancelling anything.
                if (appContext == null) return;
                cancelContext = appContext.getApplicationContext();
            }
        } catch (Throwable ignored) {
            wantVisible = true;
        }
        if (!wantVisible) {
            try {
                NotificationManager nm = (NotificationManager) cancelContext
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) nm.cancel(1002);
            } catch (Throwable ignored) {}
            return;
        }
        // pendingRefresh is set even when a refresh is already queued, so the request is recorded
        // even if scheduleUpdate then submits nothing.
        pendingRefresh.set(true);
        scheduleUpdate(appContext);
    }

    public static void scheduleUpdate(Context context) {
        // While updateQueued is true, callers return here without submitting.
        if (!updateQueued.compareAndSet(false, true)) return;
        ExecutorService exec = executor;
        // The unlocked read skips the lock once the executor exists, and the locked re-read stops
        // two racing threads from each creating one.
        if (exec == null) {
            synchronized (NotificationHelper.class) {
                exec = executor;
                if (exec == null) {
                    exec = Executors.newSingleThreadExecutor();
                    executor = exec;
                }
            }
        }
        // BackgroundTask code 6 runs on the executor's single thread, so refreshes never overlap.
        exec.execute(new BackgroundTask(context, 6));
    }
}
