/*
 * Binds ClippingItem rows to RecyclerView cards: a text row shows a shortened, trimmed preview
 * with its timestamp and grapheme count, and an image row shows a Glide-loaded picture with its
 * info summary. The adapter keeps two lists: items, which matches adapter positions, and
 * selectedItems, which setItems clears and removeAt prunes. Selection and edit-mode changes are
 * sent as SELECTION_PAYLOAD and EDIT_MODE_PAYLOAD partial rebinds, so those rows only get new
 * colors or a new drag-handle state instead of a full content bind. Card, more-area, pin and
 * drag-handle input goes to listener objects that receive this adapter and the item, and deletions
 * run as ItemActionTask on the database manager.
 */
package com.obdezo.clipboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import app.events.TaskWrapper;
import app.settings.CardLinkTouchListener;
import app.settings.StringUtils;

import com.obdezo.clipboard.database.ClippingItem;

import java.text.BreakIterator;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import np.NPFog;

public final class ClipListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Identity-only markers; payloads.contains compares with equals, which for a plain Object
     * means the same instance.
     */
    public static final Object SELECTION_PAYLOAD = new Object();
    public static final Object EDIT_MODE_PAYLOAD = new Object();

    /**
     * Shared by every adapter instance and keyed by the whole clip text, so identical texts share
     * one count; at most 256 entries are kept before the least recently used one is evicted.
     */
    public static final LruCache<String, Integer> lineCountCache = new LruCache<>(256);

    public ActivityResultHandler clipActionListener;
    public ActivityResultHandler itemClickListener;
    /**
     * Drives the drag handle's opacity and enabled state; change it through setEditable so visible
     * rows are refreshed.
     */
    public boolean editable = true;
    public final ClippingsFragment clipHost;
    public final ArrayList<ClippingItem> items = new ArrayList<>();
    public ActivityResultHandler selectionListener;
    public final ArrayList<ClippingItem> selectedItems = new ArrayList<>();
    /**
     * Reset to false by setItems.
     */
    public boolean selectionMode = false;

    /**
     * Set on attach and cleared only when that same RecyclerView detaches, so a detach from some
     * other view leaves it in place.
     */
    public RecyclerView recyclerView;

    /**
     * setItems copies the element references into this adapter's own list, so later changes to the
     * passed list are not reflected.
     */
    public ClipListAdapter(ArrayList<ClippingItem> list, ClippingsFragment host) {
        super();
        clipHost = host;
        setItems(list);
    }

    /**
     * Counts user-perceived characters and skips line breaks: the text is split on \n keeping
     * trailing empty pieces, a trailing \r is stripped from each piece, and each nonempty piece is
     * walked with a character BreakIterator. Example: "ab\r\nc" splits into "ab\r" and "c", giving
     * 2 + 1 = 3. Null or empty text returns 0 without using the cache.
     */
    public static int countGraphemes(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        Integer cached = lineCountCache.get(text);
        if (cached == null) {
            int count = 0;
            // A new iterator is made for each uncached text because setText and next change its
            // state.
            final BreakIterator boundary = BreakIterator.getCharacterInstance();
            //count characters line-by-line
            for (String line : text.split("\n", -1)) {
                if (line.endsWith("\r")) {
                    line = line.substring(0, line.length() - 1);
                }
                if (!line.isEmpty()) {
                    boundary.setText(line);
                    // From position 0, each next() returns the end of one more character until
                    // DONE, so sum ends up as the number of characters; a one-character line gives
                    // 1.
                    int sum = 0, start = boundary.next();
                    while (start != BreakIterator.DONE) {
                        sum++;
                        start = boundary.next();
                    }
                    count += sum;
                }
            }
            cached = count;
            lineCountCache.put(text, cached);
        }
        return cached;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Full bind. The try block covers only the content views, so selection colors and listeners
     * are still set even if filling the content throws. Positions outside items are ignored.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (position >= 0 && position < items.size()) {
            ClippingItem item = items.get(position);
            ClipViewHolder holder = (ClipViewHolder) viewHolder;
            FrameLayout dragHandle = holder.dragHandle;
            ImageView pinIcon = holder.pinIcon;

            try {
                View itemView = holder.itemView;
                if (item.isText()) {
                    holder.textContainer.setVisibility(View.VISIBLE);
                    holder.imageContainer.setVisibility(View.GONE);
                    if (!StringUtils.isBlank(item.getTitle())) {
                        holder.titleView.setText(item.getTitle());
                        holder.titleView.setVisibility(View.VISIBLE);
                    } else {
                        holder.titleView.setText("");
                        holder.titleView.setVisibility(View.GONE);
                    }

                    String content = item.getContent();
                    if (!StringUtils.isBlank(content)) {
                        String preview = "";
                        if (content != null) {
                            // preview ends before the third line break and at 400 code points
                            int cut = -1;
                            int lineBreaks = 0;
                            for (int idx = 0; idx < content.length(); idx++) {
                                if (content.charAt(idx) == '\n' && ++lineBreaks >= 3) {
                                    cut = idx;
                                    break;
                                }
                            }

                            // Example: "a\nb\nc\nd" has its third \n at index 5, so the preview is
                            // "a\nb\nc" plus an ellipsis; a single-line text of 500 code points is
                            // cut to 400 and also gets the ellipsis.
                            boolean truncated;
                            if (cut >= 0) {
                                preview = content.substring(0, cut);
                                truncated = true;
                            } else {
                                preview = content;
                                truncated = false;
                            }

                            if (preview.codePointCount(0, preview.length()) > 400) {
                                // offsetByCodePoints turns 400 code points into a char index, so a
                                // surrogate pair is never split at the cut.
                                preview = preview.substring(0, preview.offsetByCodePoints(0, 400));
                                truncated = true;
                            }

                            if (truncated) {
                                preview = preview + "…";
                            }
                        }
                        // Trimming happens after the ellipsis is added, so it removes leading
                        // whitespace such as blank first lines but not whitespace just before the
                        // ellipsis.
                        holder.contentView.setText(kotlin.text.StringsKt.trim((CharSequence) preview));
                    } else {
                        holder.contentView.setText("");
                    }

                    String meta = StringUtils.formatTimestamp(itemView.getContext(), item.getTimestamp());
                    // Counts the full content, not the shortened preview, using the shared cache.
                    int count = countGraphemes(content);
                    if (count > 0) {
                        Context context = itemView.getContext();
                        // Uses the default locale's integer format, so in US English 12345 shows
                        // as "12,345".
                        Object[] args = new Object[]{NumberFormat.getIntegerInstance().format(count)};
                        meta = meta + " · " + context.getString(NPFog.d(2113511317), args);
                    }
                    holder.timeView.setText(meta);
                    // Clears any image left on a recycled holder by an earlier image row.
                    holder.thumbnailView.setImageDrawable(null);
                } else if (item.isImage()) {
                    holder.textContainer.setVisibility(View.GONE);
                    holder.imageContainer.setVisibility(View.VISIBLE);
                    String thumbOrImagePath = item.getThumbOrImagePath();
                    String imagePath = item.getImagePath();
                    RequestManager requestManager = Glide.with(itemView);
                    // The full request uses imagePath and falls back to thumbOrImagePath when it
                    // is null, while the thumbnail request always uses thumbOrImagePath; both are
                    // center-cropped, so the thumbnail can appear while the full image loads.
                    String source = imagePath == null ? thumbOrImagePath : imagePath;
                    RequestBuilder<Drawable> fullRequest = requestManager.as(Drawable.class).load(source);
                    RequestManager thumbManager = Glide.with(itemView);
                    RequestBuilder<Drawable> thumbRequest = thumbManager.as(Drawable.class).load(thumbOrImagePath);
                    RequestBuilder<Drawable> withThumbnail = fullRequest.thumbnail(thumbRequest.transform(new CenterCrop()));
                    withThumbnail.transform(new CenterCrop()).into(holder.thumbnailView);
                    String meta = StringUtils.formatTimestamp(itemView.getContext(), item.getTimestamp());
                    String imageInfoSummary = item.getImageInfoSummary();
                    holder.timeView.setText(!imageInfoSummary.isEmpty() ? meta + " · " + imageInfoSummary : meta);
                    // Blanks the text views so text from a recycled text row does not show
                    // through.
                    holder.titleView.setText("");
                    holder.titleView.setVisibility(View.GONE);
                    holder.contentView.setText("");
                }

                // Pinned rows show the pin icon and non-pinned rows show the drag handle; exactly
                // one of the two is visible.
                pinIcon.setVisibility(item.isPinned() ? View.VISIBLE : View.GONE);
                dragHandle.setVisibility(!item.isPinned() ? View.VISIBLE : View.GONE);
            } catch (Exception ignored) {
            }

            holder.updateSelectionColors(selectedItems.contains(item));
            // The third argument tells the shared ClipItemClickListener which view was tapped: 0
            // for the card, 1 for the more area, 2 for the pin icon.
            holder.card.setOnClickListener(new ClipItemClickListener(this, item, 0));
            holder.card.setOnLongClickListener(new ClippingLongClickListener(this, item, viewHolder));
            holder.moreArea.setOnClickListener(new ClipItemClickListener(this, item, 1));
            pinIcon.setOnClickListener(new ClipItemClickListener(this, item, 2));
            dragHandle.setOnTouchListener(new ClipTouchListener(this, viewHolder, 0));
            // Runs last so the drag handle matches the current editable flag on every full bind.
            this.updateDragHandle(holder);
        }
    }

    /**
     * With SELECTION_PAYLOAD, only the colors are updated, plus the drag handle when
     * EDIT_MODE_PAYLOAD is in the same batch. If every payload passes SentinelPredicate, only the
     * drag handle is updated. Anything else, including an empty list, falls back to a full bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
         if(payloads.contains(SELECTION_PAYLOAD) && position >= 0 && position < items.size()){
             ClipViewHolder holder = (ClipViewHolder) viewHolder;
             holder.updateSelectionColors(selectedItems.contains(items.get(position)));
             if(payloads.contains(EDIT_MODE_PAYLOAD))
                 updateDragHandle(holder);
             return;
         }
         // The isEmpty check is needed because allMatch on an empty stream returns true, which
         // would skip the full bind RecyclerView expects when there are no payloads.
         if(!payloads.isEmpty() && payloads.stream().allMatch(new SentinelPredicate()) && viewHolder instanceof ClipViewHolder){
             updateDragHandle((ClipViewHolder) viewHolder);
             return;
         }
         onBindViewHolder(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout and view ids come from NPFog.d; the holder fields are set here once and
        // reused on every bind.
        View view = LayoutInflater.from(parent.getContext()).inflate(NPFog.d(2112069332), parent, false);
        ClipViewHolder holder = new ClipViewHolder(view);
        holder.card = view.findViewById(NPFog.d(2111872561));
        holder.titleView = view.findViewById(NPFog.d(2111872460));
        holder.contentView = view.findViewById(NPFog.d(2111872428));
        holder.timeView = view.findViewById(NPFog.d(2111872453));
        holder.pinIcon = view.findViewById(NPFog.d(2111872969));
        holder.moreArea = view.findViewById(NPFog.d(2111872745));
        holder.dragHandle = view.findViewById(NPFog.d(2111872751));
        holder.textContainer = view.findViewById(NPFog.d(2111872831));
        holder.imageContainer = view.findViewById(NPFog.d(2111872788));
        holder.thumbnailView = view.findViewById(NPFog.d(2111872972));
        // On screens at least 600 dp wide, the image area gets a fixed 420 × 180 dp size converted
        // to pixels, which is 840 × 360 px at density 2.0; narrower screens keep the layout's own
        // size.
        int screenWidth = parent.getResources().getConfiguration().screenWidthDp;
        if (screenWidth >= 600) {
            float density = parent.getResources().getDisplayMetrics().density;
            ViewGroup.LayoutParams params = holder.imageContainer.getLayoutParams();
            params.width = Math.round(420 * density);
            params.height = Math.round(density * 180);
            holder.imageContainer.setLayoutParams(params);
        }
        // The content text's touch handler is attached once per holder here, not on each bind, and
        // is given the card and a TaskWrapper for this adapter.
        CardLinkTouchListener linkTouch = new CardLinkTouchListener(holder.card, new TaskWrapper(13, this));
        holder.contentView.setOnTouchListener(linkTouch);
        return holder;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null;
        }

    }

    /**
     * When not editable, the handle is dimmed to 35% opacity and disabled.
     */
    public void updateDragHandle(ClipViewHolder holder) {
        holder.dragHandle.setAlpha(editable ? 1.0f : 0.35f);
        holder.dragHandle.setEnabled(editable);
    }

    /**
     * Replaces the whole list, clears the selection and selection mode, then refreshes every row;
     * a null list leaves the adapter empty. selectionListener is not told the selection was
     * cleared.
     */
    public void setItems(List<ClippingItem> list) {
        items.clear();
        if (list != null) items.addAll(list);
        selectedItems.clear();
        selectionMode = false;
        notifyDataSetChanged();
    }

    /**
     * Does nothing if the value is unchanged; otherwise EDIT_MODE_PAYLOAD goes to every row, and
     * onBindViewHolder handles it either through the SentinelPredicate check or with a full bind.
     */
    public void setEditable(boolean editable) {
         if(this.editable == editable) return;
         this.editable = editable;
         notifyItemRangeChanged(0, items.size(), EDIT_MODE_PAYLOAD);
    }

    /**
     * Takes the row at index out of the list and soft-deletes its clip through ItemActionTask kind
     * 0, which reloads the list afterwards. An index out of range throws and removes nothing.
     */
    public void removeAt(int index) {
        ClippingItem item = items.remove(index);
        // The item also leaves the selection, but selectionListener is not sent the new count
        // here.
        selectedItems.remove(item);
        // The row disappears from the list before the database task runs.
        notifyItemRemoved(index);
        App.getDatabaseManager().execute(new ItemActionTask(clipHost, item, 0));
    }

    /**
     * Adds or removes the item, reports the new selection size to selectionListener if one is set,
     * then repaints only that row with SELECTION_PAYLOAD; an item that is not in items changes the
     * selection but repaints nothing.
     */
    public void toggleSelection(ClippingItem item) {
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
        } else {
            selectedItems.add(item);
        }
        if (selectionListener != null) {
            selectionListener.onCountChanged(selectedItems.size());
        }
        int idx = items.indexOf(item);
        if (idx >= 0) {
            notifyItemRangeChanged(idx, 1, ClipListAdapter.SELECTION_PAYLOAD);
        }
    }
}
