/*
 * Supplies the rows of a home-screen collection widget that lists recent clipboard entries.
 * reloadItems runs on creation and on every data change. It reads the access state, fetches recent
 * clips (at most 16 without access) and counts how many would be hidden. getViewAt builds each row
 * from that shared state: an image thumbnail or linkified text, an optional icon, and a fill-in
 * click intent. Without access, rows from the third on are dimmed and route clicks to unlocking,
 * and the third row carries a hidden-count message. The widget always reports at least five rows
 * and fills the gaps with blank views.
 */
package com.obdezo.clipboard;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.obdezo.clipboard.database.ClippingItem;

import java.util.ArrayList;
import java.util.List;

import text.TextFormatter;
import np.NPFog;
import app.settings.AppState;
import app.settings.StringUtils;

public final class ClipWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    public final Context context;

    /**
     * Replaced as a whole by reloadItems; every failure path there assigns an empty list rather
     * than null.
     */
    public List<ClippingItem> items = new ArrayList<>();

    /**
     * True when AppState reports access or an overlay pass is active; when true, the fetch is
     * unlimited and no row is dimmed.
     */
    public boolean locked = false;
    /**
     * Total clip count minus two, floored at zero, shown in the message on the third row.
     */
    public int hiddenCount = 0;

    public ClipWidgetFactory(Context context) {
        // Keeps only the application context, since the factory can outlive whatever context
        // created it.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns a bitmap whose longer side is at most 512 pixels, or null for an empty path, an
     * undecodable file or any thrown error.
     */
    public static Bitmap loadScaledBitmap(String path) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }

        try {
            final BitmapFactory.Options bounds = new BitmapFactory.Options();

            // The first pass reads only the dimensions and allocates no pixels.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);

            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }

            final int maxOriginal = Math.max(bounds.outWidth, bounds.outHeight);

            int sample = 1;

            // Doubles the sample size until the longer side divided by it is at most 512; for a
            // 3000 px side the quotients are 3000, 1500 and 750, then 375, so the sample is 8.
            while ((maxOriginal / sample) > 512) {
                sample <<= 1;
            }

            bounds.inJustDecodeBounds = false;
            bounds.inSampleSize = Math.max(1, sample);
            bounds.inPreferredConfig = Bitmap.Config.ARGB_8888;

            final Bitmap raw = BitmapFactory.decodeFile(path, bounds);
            if (raw == null) {
                return null;
            }

            final int rawW = raw.getWidth();
            final int rawH = raw.getHeight();
            final int rawMax = Math.max(rawW, rawH);

            // If the decode still exceeds 512, it is scaled proportionally; a 600x400 result gives
            // scale 0.853 and becomes 512x341.
            if (rawMax <= 512) {
                return raw;
            }

            final float scale = (float) 512 / rawMax;
            final Bitmap scaled = Bitmap.createScaledBitmap(
                    raw,
                    Math.round(rawW * scale),
                    Math.round(rawH * scale),
                    true
            );

            // createScaledBitmap can return its input, so the source is recycled only when a new
            // bitmap came back.
            if (scaled != raw) {
                raw.recycle();
            }

            return scaled;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Applies the normal row defaults: a visible container with the standard background, the
     * normal timestamp color, full opacity on both image views, and the view used for the locked
     * message hidden. getViewAt applies locked styling on top of these.
     */
    public static void resetStyle(RemoteViews v) {
        v.setViewVisibility(2131230882, View.VISIBLE);
        v.setInt(2131230882, "setBackgroundResource", 2131165346);

        v.setColorStateList(2131231554, "setTextColor", 2131034948);

        v.setInt(2131231058, "setImageAlpha", 255);
        v.setInt(2131231065, "setImageAlpha", 255);

        v.setViewVisibility(2131231327, View.GONE);
    }

    /**
     * Pinned clips get the pinned icon. Otherwise the given icon is shown only when it equals the
     * id image rows pass. Text rows pass one of two other ids, so unpinned text rows end up with
     * the icon hidden.
     */
    public static void applyPinIcon(RemoteViews v, ClippingItem clip, int normalIcon) {
        if (clip.isPinned()) {
            v.setViewVisibility(2131231065, View.VISIBLE);
            v.setImageViewResource(2131231065, 2131165438);
        } else if (normalIcon == 2131165455) {
            v.setViewVisibility(2131231065, View.VISIBLE);
            v.setImageViewResource(2131231065, normalIcon);
        } else {
            v.setViewVisibility(2131231065, View.GONE);
        }
    }

    @Override
    public void onCreate() {
        reloadItems();
    }

    @Override
    public void onDataSetChanged() {
        reloadItems();
    }

    @Override
    public void onDestroy() {
        items.clear();
    }

    @Override
    public int getCount() {
        // Never below 5, so short or empty lists are padded; positions past items.size() reach
        // getViewAt with no clip and get buildEmptyView.
        return Math.max(items.size(), 5);
    }

    /**
     * A blank row keeps the normal layout but makes the container invisible, empties the title and
     * sets the timestamp to a single space.
     */
    public RemoteViews buildEmptyView() {
        RemoteViews v =
                new RemoteViews(
                        context.getPackageName(),
                        2131427480
                );

        resetStyle(v);

        v.setViewVisibility(2131230882, View.INVISIBLE);
        v.setTextViewText(2131231550, "");
        v.setTextViewText(2131231554, " ");

        return v;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        ClippingItem clip = null;
        // Padded positions from getCount fall outside the list and leave clip null.
        if (position >= 0 && position < items.size()) {
            clip = items.get(position);
        }

        // rows from the third on are dimmed and lead to unlocking
        final boolean isLocked = !locked && position >= 2 && items.size() > 2;

        // isLocked does not depend on clip, so with three or more items and no access, blank
        // padding rows at positions 2 to 4 are dimmed too; with exactly two items, no row is.
        final RemoteViews v;

        if (clip == null) {
            v = buildEmptyView();
        } else {
            v =
                    new RemoteViews(
                            context.getPackageName(),
                            2131427480
                    );

            resetStyle(v);

            v.setTextViewText(
                    2131231554,
                    StringUtils.formatTimestamp(context, clip.getTimestamp())
            );

            if (clip.isImage()) {
                // Tries the thumbnail-or-image path first, and falls back to the full image path
                // only if that decode fails.
                Bitmap bmp = loadScaledBitmap(clip.getThumbOrImagePath());
                if (bmp == null) {
                    bmp = loadScaledBitmap(clip.getImagePath());
                }

                if (bmp != null) {
                    try {
                        int w = bmp.getWidth();
                        int h = bmp.getHeight();

                        // An aspect of 1 center-crops to a square on the shorter side: a 512x300
                        // bitmap yields a 300x300 crop at x=106, y=0, scaled by min(1,
                        // 160/300)=0.533 to about 160x160.
                        final float ASPECT = 1f;

                        int targetW = w;
                        int targetH = Math.round(w / ASPECT);
                        if (targetH > h) {
                            targetH = h;
                            targetW = Math.round(h * ASPECT);
                        }

                        int x = (w - targetW) / 2;
                        int y = (h - targetH) / 2;

                        float scale = Math.min(1f, (float) 160 / targetW);

                        Matrix matrix = new Matrix();
                        matrix.setScale(scale, scale);

                        Bitmap cropped = Bitmap.createBitmap(bmp, x, y, targetW, targetH, matrix, true);
                        // The source is recycled only if createBitmap made a new bitmap; any
                        // failure leaves the uncropped bitmap in bmp.
                        if (cropped != bmp) {
                            bmp.recycle();
                        }
                        bmp = cropped;
                    } catch (Throwable ignored) {}
                }

                // An empty image summary falls back to a string resource.
                String imgInfo = clip.getImageInfoSummary();
                v.setTextViewText(
                        2131231550,
                        imgInfo.isEmpty() ?
                                context.getString(NPFog.d(2113511222))
                                : imgInfo
                );

                v.setColorStateList(
                        2131231550,
                        "setTextColor",
                        2131034947
                );

                if (bmp != null) {

                    // With a thumbnail, the icon appears only for pinned clips.
                    if (clip.isPinned()) {
                        applyPinIcon(v, clip, 2131165455);
                    } else {
                        v.setViewVisibility(
                                2131231065,
                                View.GONE
                        );
                    }

                    v.setViewVisibility(
                            2131231459,
                            View.VISIBLE
                    );

                    v.setImageViewBitmap(
                            2131231058,
                            bmp
                    );

                    // Fill-in intents are merged into the widget's pending-intent template; image
                    // rows identify what to copy by file path.
                    Intent copyImg = new Intent()
                            .setAction("com.obdezo.clipboard.WIDGET_COPY_IMAGE")
                            .putExtra("image_path", clip.getImagePath());

                    v.setOnClickFillInIntent(
                            2131230882,
                            copyImg
                    );

                } else {
                    // When no bitmap could be decoded, the image view is hidden and a click opens
                    // the main screen instead of copying.
                    applyPinIcon(v, clip, 2131165455);

                    v.setViewVisibility(
                            2131231459,
                            View.GONE
                    );

                    Intent open =
                            new Intent()
                                    .setAction("com.obdezo.clipboard.WIDGET_OPEN_MAIN");

                    v.setOnClickFillInIntent(
                            2131230882,
                            open
                    );
                }

            } else {
                v.setViewVisibility(
                        2131231459,
                        View.GONE
                );

                String content = (clip.getContent() == null) ? "" : clip.getContent();

                // Uses the title when it is non-empty, otherwise the content (null content becomes
                // ""), passed through StringUtils.truncate with 500.
                String display =
                        StringUtils.truncate(
                                500,
                                !StringUtils.isEmpty(clip.getTitle()) ? clip.getTitle() : content
                        );

                SpannableString styled =
                        TextFormatter.linkify(display);

                // Whether linkify produced any URLSpan decides which of two icon ids goes to
                // applyPinIcon.
                boolean hasLink =
                        styled.getSpans(
                                0,
                                styled.length(),
                                URLSpan.class
                        ).length > 0;

                // Locked rows get the plain String, which drops the link spans.
                v.setTextViewText(
                        2131231550,
                        isLocked ?
                                styled.toString()
                                : styled
                );

                v.setColorStateList(
                        2131231550,
                        "setTextColor",
                        2131034947
                );

                applyPinIcon(
                        v,
                        clip,
                        hasLink ?
                                2131165456
                                : 2131165457
                );

                // Text rows identify what to copy by clip id, not by content.
                Intent copyLink =
                        new Intent()
                                .setAction("com.obdezo.clipboard.WIDGET_COPY_TEXT")
                                .putExtra("clip_id", clip.getId());

                v.setOnClickFillInIntent(
                        2131230882,
                        copyLink
                );
            }
        }

        // Locked styling overrides resetStyle with a dimmed background and text colors, and sets
        // both images to alpha 77 of 255 (about 30%).
        if (isLocked) {
            v.setInt(
                    2131230882,
                    "setBackgroundResource",
                    2131165347
            );

            v.setColorStateList(
                    2131231550,
                    "setTextColor",
                    2131034946
            );

            v.setColorStateList(
                    2131231554,
                    "setTextColor",
                    2131034946
            );

            v.setInt(
                    2131231058,
                    "setImageAlpha",
                    77
            );

            v.setInt(
                    2131231065,
                    "setImageAlpha",
                    77
            );

            Intent unlock =
                    new Intent()
                            .setAction("com.obdezo.clipboard.WIDGET_OPEN_UNLOCK");

            // This replaces any copy or open intent set earlier on the container, and the message
            // view gets the same unlock intent.
            v.setOnClickFillInIntent(
                    2131230882,
                    unlock
            );

            v.setOnClickFillInIntent(
                    2131231327,
                    unlock
            );

            // Only the third row shows the message: the plural resource with hiddenCount (10 clips
            // give 8), or a fixed string when the count is zero.
            if (position == 2) {
                String msg = hiddenCount > 0 ?
                        this.context.getResources().getQuantityString(
                                2131689473,
                                hiddenCount,
                                hiddenCount
                        )
                        : this.context.getString(NPFog.d(2113511200));

                v.setTextViewText(
                        2131231553,
                        msg
                );

                v.setViewVisibility(
                        2131231327,
                        View.VISIBLE
                );
            } else {
                v.setViewVisibility(
                        2131231327,
                        View.GONE
                );
            }
        }

        return v;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the widget host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Ids are just positions and are not declared stable, because each reload can move clips to
     * different positions.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public void reloadItems() {
        locked =
                AppState.getInstance().hasAccess() ||
                        AppState.isOverlayPassActive();

        // The limit is unbounded with access and 16 without it.
        int limit =
                locked ? Integer.MAX_VALUE : 16;

        try {
            items =
                    App.getDatabaseManager()
                            .getRecentClips(limit);
        } catch (SQLiteBlobTooBigException e) {
            // Calls StringUtils.recoverFromBlobTooBig, then retries the fetch once; if the retry
            // fails too, the list is empty.
            StringUtils.recoverFromBlobTooBig();

            try {
                items =
                        App.getDatabaseManager()
                                .getRecentClips(limit);
            } catch (Exception ex) {
                items = new ArrayList<>();
            }
        } catch (Exception ex) {
            items = new ArrayList<>();
        }

        try {
            // Counts all stored clips regardless of the fetch limit, minus two, never below zero;
            // 1 clip gives 0.
            hiddenCount =
                    Math.max(
                            0,
                            App.getDatabaseManager()
                                    .clippingDao
                                    .countClipboard() - 2
                    );
        } catch (Exception ex) {
            hiddenCount = 0;
        }
    }
}
