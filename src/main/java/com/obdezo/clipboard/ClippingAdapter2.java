/*
 * Binds clipboard items to recycled list rows. onCreateViewHolder inflates a row and caches its
 * widgets in a ClippingViewHolder, and onBindViewHolder fills them from the items list. Text clips
 * show a linkified, truncated title. Image clips show a string resource while a BackgroundRunnable
 * on the single-thread executor handles the image, and the holder's tag, id and order record which
 * clip the row was bound to. bindPinState chooses the pin icon and whether the reorder handle
 * reacts to touch, and onViewRecycled recycles the bitmap a row was showing.
 */
package com.obdezo.clipboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdezo.clipboard.database.ClippingItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import adapter.AdapterHost;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;
import app.settings.StringUtils;
import np.NPFog;
import text.TextFormatter;

public final class ClippingAdapter2 extends RecyclerView.Adapter<ClippingViewHolder> {
    public final ContextThemeWrapper context;
    public final AdapterHost callbacks;
    public final int textColor;
    public List<ClippingItem> items = new ArrayList<>();
    /**
     * One background thread, so thumbnail jobs queued from successive binds run one after another
     * in the order they were queued.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Both tints are resolved from the theme on first use and then cached; 0 means not resolved
     * yet.
     */
    public int pinTintColor = 0;
    public int cardTintColor = 0;
    public ClippingAdapter2(ContextThemeWrapper context, AdapterHost callbacks, int textColor) { this.context = context; this.callbacks = callbacks; this.textColor = textColor; }
    /**
     * Inflates without attaching to the parent, because RecyclerView attaches the row itself, and
     * looks each widget up once so later binds reuse the cached references.
     */
    @Override public final ClippingViewHolder onCreateViewHolder(ViewGroup viewgroup, int viewtype) {
        View view = LayoutInflater.from(viewgroup.getContext()).inflate(NPFog.d(2112069145), viewgroup, false);
        ClippingViewHolder holder = new ClippingViewHolder(view);
        holder.rowClickArea = view.findViewById(NPFog.d(2111872561));
        holder.placeholderView = view.findViewById(NPFog.d(2111872243));
        holder.menuButton = view.findViewById(NPFog.d(2111872745));
        holder.reorderHandle = view.findViewById(NPFog.d(2111872802));
        holder.iconView = view.findViewById(NPFog.d(2111872967));
        holder.thumbnailView = view.findViewById(NPFog.d(2111872961));
        holder.pinView = view.findViewById(NPFog.d(2111872970));
        holder.secondaryLabel = view.findViewById(NPFog.d(2111872477));
        holder.textView = view.findViewById(NPFog.d(2111872429));
        return holder;
    }
    @Override public final void onBindViewHolder(ClippingViewHolder viewholderitem, int i) {
        ClippingViewHolder clippingViewHolder = viewholderitem;
        // Cleared on every bind and set again only in the image branch, so text rows and blank
        // rows carry no image path.
        clippingViewHolder.thumbnailView.setTag(null);

        int itemViewType = getItemViewType(i);
        View view = clippingViewHolder.menuButton;
        TextView textView = clippingViewHolder.textView;
        View view2 = clippingViewHolder.secondaryLabel;
        View view3 = clippingViewHolder.placeholderView;
        View view4 = clippingViewHolder.rowClickArea;

        // Type 2 is a position at or past the end of items. The row stays INVISIBLE, so it keeps
        // its space, and every listener is removed so a reused holder can't act on a clip it
        // showed before.
        if (itemViewType == 2) {
            view4.setVisibility(View.INVISIBLE);
            view3.setVisibility(View.GONE);

            view2.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText("");
            view4.setOnClickListener(null);

            view4.setClickable(false);
            view.setOnClickListener(null);
            clippingViewHolder.reorderHandle.setOnTouchListener(null);
            return;
        }

        // Safe because type 0 means i < items.size().
        ClippingItem item = this.items.get(i);
        ImageView iconView = clippingViewHolder.iconView;
        Context context = this.context;
        if (iconView != null) {
            // Resolved once per adapter from a theme colour attribute, with white if that
            // attribute is absent. A dark background (luminance below 0.5) gets white at alpha
            // 0xA6, about 65%, and a light one gets black. For example, a background of 0xFF202020
            // has a luminance near 0.014, which gives 0xA6FFFFFF.
            if (cardTintColor == 0) {
                TypedValue tv = new TypedValue();
                int bgColor = context.getTheme().resolveAttribute(0x7f030129, tv, true) ? tv.data : Color.WHITE;
                cardTintColor = ColorUtils.calculateLuminance(bgColor) < 0.5 ? 0xA6FFFFFF : 0xA6000000;
            }
            iconView.setImageTintList(android.content.res.ColorStateList.valueOf(cardTintColor));
        }
        view4.setVisibility(View.VISIBLE);
        view3.setVisibility(View.GONE);
        view2.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);


        view.setVisibility(View.VISIBLE);
        view4.setClickable(true);

        // Mode 0 is given to the whole row area and mode 1 to the menu button; both receive the
        // same item and holder.
        view4.setOnClickListener(new ActionClickListener(this, item, clippingViewHolder, 0));
        view.setOnClickListener(new ActionClickListener(this, item, clippingViewHolder, 1));
        if (item.isImage()) {
            bindPinState(clippingViewHolder, item, i);
            textView.setTextColor(this.textColor);
            textView.setText(context.getString(NPFog.d(2113511222)));
            // Falls back to the thumbnail-or-image path when there is no image path, so imgPath
            // and thumbPath can be the same string.
            String imgPath = item.getImagePath() != null ? item.getImagePath() : item.getThumbOrImagePath();
            String thumbPath = item.getThumbOrImagePath();
            // Tag, id and order together identify the binding that the background job below was
            // started for.
            clippingViewHolder.thumbnailView.setTag(imgPath);
            clippingViewHolder.boundClipId = item.getId();
            clippingViewHolder.boundItemOrder = item.getTimestamp_order();
            this.executor.execute(new BackgroundRunnable(this, imgPath, thumbPath, clippingViewHolder, item, 1));
        } else {
            // A non-blank title wins, then the content, then the empty string, so a clip with
            // neither still binds.
            String clipTitle = !StringUtils.isBlank(item.getTitle()) ? item.getTitle() : item.getContent() != null ? item.getContent() : "";


            // Shortened by StringUtils.truncate with a limit of 500 before linkifying, which
            // bounds the span work for very long clips.
            SpannableString formattedText = TextFormatter.linkify(StringUtils.truncate(500, clipTitle));
            int urlCount = formattedText.getSpans(0, formattedText.length(), URLSpan.class).length;
            textView.setText(formattedText);
            textView.setTextColor(this.textColor);
            bindPinState(clippingViewHolder, item, i);
        }
    }
    @Override public final int getItemCount() {
        return Math.max(this.items.size(), 0);
    }
    /**
     * Positions at or beyond items.size() get type 2, the blank row; all others get type 0.
     */
    @Override public final int getItemViewType(int i) {
        return i < this.items.size() ? 0 : 2;
    }
    /**
     * Detaches the bitmap from the view before recycling it, so the view never draws a recycled
     * bitmap. This relies on the bitmap not being shown anywhere else.
     */
    @Override public final void onViewRecycled(ClippingViewHolder viewholderitem) {
        ClippingViewHolder holder = viewholderitem;
        holder.thumbnailView.setTag(null);
        ImageView imageView = holder.thumbnailView;



        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof android.graphics.drawable.BitmapDrawable) {
            android.graphics.Bitmap bmp = ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap();
            imageView.setImageDrawable(null);
            if (bmp != null && !bmp.isRecycled()) bmp.recycle();
        }
    }

    /** Briefly tints the view's foreground; the tint is cleared again after 350 ms. */
    public final void flashForeground(View view) {
        try {
            // Colour resource at alpha 64 of 255, about 25%. Any Throwable is swallowed, so a
            // failure only skips the flash.
            int color = context.getColor(NPFog.d(2112724618));
            view.setForeground(new ColorDrawable(ColorUtils.setAlphaComponent(color, 64)));
            view.postDelayed(new RemoveForegroundTask(view, 0), 350L);
        } catch (Throwable e) {  }
    }

    /**
     * Decodes a file so that its longer side ends up at most 720 px: a bounds-only read gets the
     * size, a subsampled decode follows, then an exact scale if the result is still too large.
     * Returns null for a blank path, for an unreadable or zero-size image, or on any error.
     */
    public static Bitmap decodeScaledBitmap(String imgPath) {
        if (!StringUtils.isBlank(imgPath)) {
            try {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imgPath, bounds);
                if (bounds.outWidth > 0 && bounds.outHeight > 0) {
                    bounds.inJustDecodeBounds = false;
                    bounds.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    int sample = 1;
                    int side = Math.max(bounds.outWidth, bounds.outHeight);
                    while (side / sample > 720) sample <<= 1;
                    bounds.inSampleSize = Math.max(1, sample);
                    Bitmap decoded = BitmapFactory.decodeFile(imgPath, bounds);
                    if (decoded == null) return null;

                    int width = decoded.getWidth();
                    int height = decoded.getHeight();
                    int decodedSide = Math.max(width, height);
                    // Any decode still over 720 px is scaled exactly; for example, 900×600 scales
                    // by 0.8 to 720×480.
                    if (decodedSide <= 720) return decoded;
                    float scale = 720 * 1.0f / decodedSide;
                    Bitmap scaled = Bitmap.createScaledBitmap(decoded,
                            Math.round(width * scale), Math.round(height * scale), true);
                    // createScaledBitmap can hand back the same object, so the source is recycled
                    // only when a new bitmap was made.
                    if (scaled != decoded) decoded.recycle();
                    return scaled;
                }
            } catch (Throwable e) {  }
        }
        return null;
    }
    public final boolean isValidPosition(int i) {
        return i >= 0 && i < this.items.size();
    }
    /**
     * Returns false for out-of-range positions and null entries instead of throwing.
     */
    public final boolean isPinnedAt(int i) {
        return i >= 0 && i < this.items.size() && this.items.get(i) != null && this.items.get(i).isPinned();
    }
    /**
     * Unpinned clips get an invisible pin and no handle listener while search is visible, or from
     * position 2 on without full access. Pinned clips show the filled pin in a colour resource and
     * no handle listener. All other unpinned clips show the outlined pin and get a
     * ClipTouchListener on the handle.
     */
    public final void bindPinState(final ClippingViewHolder holder, final ClippingItem item, final int i) {
        holder.pinView.setVisibility(View.VISIBLE);
        boolean isPinned = item.isPinned();
        View reorderHandle = holder.reorderHandle;
        final ImageView pinView = holder.pinView;
        // The cast requires the host's target to be an OverlayPanel. Without full access, unpinned
        // rows 0 and 1 keep an outlined pin, while rows 2 and beyond hide it.
        if (!isPinned && (((OverlayPanel) this.callbacks.target).isSearchVisible() || !OverlayPanel.hasFullAccess() && i >= 2)) {
            pinView.setVisibility(View.INVISIBLE);
            reorderHandle.setOnTouchListener(null);
            return;
        }
        boolean isPinned2 = item.isPinned();
        final Context context = this.context;
        if (isPinned2) {
            pinView.setImageResource(R.drawable.keep);
            pinView.setImageTintList(android.content.res.ColorStateList.valueOf(context.getColor(NPFog.d(2112724622))));
            reorderHandle.setOnTouchListener(null);
            return;
        }
        pinView.setImageResource(R.drawable.keep_border);
        // Resolved once from a theme attribute, falling back to a colour resource, then reused by
        // every later bind.
        if (pinTintColor == 0) {
            TypedValue typedValue = new TypedValue();
            pinTintColor = context.getTheme().resolveAttribute(0x7f030119, typedValue, true) ? typedValue.data : context.getColor(NPFog.d(2112724691));
        }

        pinView.setImageTintList(android.content.res.ColorStateList.valueOf(pinTintColor));
        reorderHandle.setOnTouchListener(new ClipTouchListener(this, holder, 2));
    }
}
