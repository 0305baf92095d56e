/*
 * Shows, edits or creates a single clipboard entry on one screen, and its mode decides which
 * panels, menu and title appear. A caller builds the launch intent with createIntent, which puts
 * the mode and the entry in extras and parks any full text in static fields. onCreate and
 * onNewIntent then run handleIntent, applyPendingContent, updateViews and updateTitle in that
 * order. Saving hands the result back through the static pendingResult and finishes. Text longer
 * than 20000 characters survives recreation through a draft file in the cache directory rather
 * than the saved-state bundle, and adContainer is filled only in VIEW mode without access.
 */
package com.obdezo.clipboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Selection;
import android.text.Spannable;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;

import com.obdezo.clipboard.database.ClippingItem;
import com.google.android.material.appbar.MaterialToolbar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import common.NavigationClickListener;
import model.pending.tasks.clipping.ClippingTask;
import app.sync.DeleteRequest;
import text.TextFormatter;
import app.settings.AppState;
import app.settings.StringUtils;
import app.settings.ViewTaskRunnable;

public class ClippingActivity extends AppCompatActivity {
    private static final String EXTRA_MODE = "extra_mode";
    /**
     * Holds the whole serialized ClippingItem, not just its id.
     */
    private static final String EXTRA_ITEM_ID = "extra_item";
    /**
     * Intent action that opens the screen in ADD mode with no entry and text taken from the
     * "value" extra; see handleIntent.
     */
    private static final String ADD_MEMO = "com.obdezo.clipboard.ADD_MEMO";

    /**
     * Decides which panel, menu and title are shown; handleIntent and onCreate fall back to VIEW
     * when the intent carries none.
     */
    public ClipMode mode;
    /**
     * Null in ADD mode; in VIEW mode a null entry leaves the text views untouched and hides the
     * title.
     */
    public ClippingItem item;

    public View viewPanel;
    public NestedScrollView scrollView;

    public TextView infoView;
    public TextView titleView;
    public TextView contentView;

    public EditText titleEdit;
    public EditText contentEdit;
    public FrameLayout adContainer;
    public A2.b_2 adView;
    public ClippingActivityTask adRefresher;

    public View divider;

    public View imagePanel;
    public ImageView imageView;

    /**
     * True while the full content of a preview entry is loading; onPrepareOptionsMenu greys out
     * the save action and onOptionsItemSelected ignores save while it is set.
     */
    public boolean saving = false;
    /**
     * Set when the launching intent carried text; onCreate and onNewIntent copy prefillText into
     * contentEdit only in ADD mode.
     */
    public boolean prefilled = false;
    public String prefillText = null;
    public final Handler mainHandler = new Handler(Looper.getMainLooper()); // ana thread için
    public int adSizeMode = 0; // 0: otomatik, 1: genişse büyük, diğer: standart

    /**
     * Hand-off slot that createIntent fills and applyPendingContent empties, always under the
     * class lock; an id of 0 stands for no entry.
     */
    public static long pendingItemId;
    public static String pendingContent;

    /**
     * Cache file with the last oversized draft written by onSaveInstanceState; each save replaces
     * it, and onDestroy deletes it only when the activity is finishing.
     */
    public File draftFile = null;
    public final ViewTaskRunnable pendingTask = new ViewTaskRunnable(15, this);

    /**
     * Result of the last save, set under the class lock just before finish; the result intent
     * itself carries only the mode.
     */
    public static ClippingTask pendingResult;

    /**
     * Walks up the parent chain from the child and stops at the first parent that is not a View; a
     * view passed as its own parent gives false, because the walk starts at the child's parent.
     */
    public static boolean isDescendantOf(ViewGroup parent, View child) {
        if (parent == null || child == null) return false;
        ViewParent p = child.getParent();
        while (p instanceof View) {
            if (p == parent) return true;
            p = p.getParent();
        }
        return false;
    }

    /**
     * Returns null for a blank or missing path, an unreadable file or a failed decode, so
     * updateViews can fall back to the thumbnail path.
     */
    public static Bitmap decodeScaledBitmap(int w, String path) {
        if (StringUtils.isBlank(path)) return null;

        File file = new File(path);
        if (!file.exists()) return null;

        final long BYTES_PER_PIXEL_ARGB_8888 = 4L;
        final long MAX_BITMAP_BYTES = 48L * 1024 * 1024;

        // The first pass reads only the dimensions; a file that cannot be decoded leaves them at
        // zero or below, which yields null.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;

        // Sample size doubles while the halved width still reaches the target; for example, a 4000
        // px wide image with w = 1080 gives 2, since 4000/2 = 2000 ≥ 1080 but 4000/4 = 1000 <
        // 1080.
        int sample = 1;
        while ((bounds.outWidth / (sample * 2)) >= w) {
            sample <<= 1;
        }

        // Keeps doubling until the decoded bitmap fits in 48 MiB at 4 bytes per pixel; for
        // example, 8000×6000 at sample 2 is 4000×3000×4 = 48,000,000 bytes, which is under
        // 50,331,648, so it stops there.
        while (true) {
            long pixels = (long) (bounds.outWidth / sample) * (bounds.outHeight / sample);
            if (pixels * BYTES_PER_PIXEL_ARGB_8888 <= MAX_BITMAP_BYTES) break;
            sample <<= 1;
        }

        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = false;
        op.inPreferredConfig = Bitmap.Config.ARGB_8888;
        op.inSampleSize = Math.max(1, sample);

        Bitmap bmp;
        // Throwable is caught so that any decode failure, including running out of memory, becomes
        // null.
        try {
            bmp = BitmapFactory.decodeFile(path, op);
        } catch (Throwable e) {
            bmp = null;
        }
        return bmp;
    }

    /**
     * Only the mode and the serialized entry travel in the intent; the content string is kept in
     * static fields keyed by the entry id (0 without an entry), so a later call overwrites any
     * unclaimed content.
     */
    public static Intent createIntent(Context context, ClipMode mode, ClippingItem item, String content) {

        long id;
        if (item != null)
            id = item.getId();
        else
            id = 0L;

        synchronized (ClippingActivity.class) {
            pendingItemId = id;
            pendingContent = content;
        }

        Intent intent = new Intent(context, ClippingActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_ITEM_ID, item);

        return intent;
    }

    /**
     * Picks the text to show: pending content from createIntent when its id matches, otherwise the
     * entry's own content. A preview of 10000 characters or more sets saving and hands the full
     * load to a task on the database executor. Each branch calls invalidateOptionsMenu so the save
     * action reflects saving.
     */
    public void applyPendingContent() {

        long id;
        String content;
        if (item != null)
            id = item.getId();
        else
            id = 0L;

        synchronized (ClippingActivity.class) {
            // The slot is consumed only by a matching id and cleared on use, so a second activity
            // for another entry leaves it untouched.
            if (id == pendingItemId) {
                content = pendingContent;
                pendingItemId = 0L;
                pendingContent = null;
            } else {
                content = null;
            }
        }

        // The slot is already consumed by this point, so a launch without an entry still clears
        // content left for id 0.
        if (item == null) return;

        if (content != null) {
            item.setContent(content);
            saving = false;
            try {
                invalidateOptionsMenu();
            } catch (Throwable e) {
            }
        } else {
            // Non-preview entries already hold their full text, so nothing needs loading.
            if (!item.isContentPreview()) {
                saving = false;
                try {
                    invalidateOptionsMenu();
                } catch (Throwable e) {
                }
                return;
            } else {
                String content2;
                if (item.getContent() == null)
                    content2 = "";
                else
                    content2 = item.getContent();

                // For example, a 12000-character preview starts the load and disables save, while
                // a 500-character preview leaves save enabled.
                if (content2.length() >= 10000) {
                    saving = true;
                    try {
                        invalidateOptionsMenu();
                    } catch (Throwable e) {
                    }
                    id = item.getId();
                    App.getDatabaseManager().execute(new TaskRunnable(this, id, content2));
                } else {
                    saving = false;
                    try {
                        invalidateOptionsMenu();
                    } catch (Throwable e) {
                    }
                }
            }
        }
    }

    /**
     * Rebuilds every panel for the current mode. It first drops pending posts of pendingTask, and
     * when an image entry meets a non-VIEW mode it switches to VIEW and recurses once.
     */
    public void updateViews() {
        if (contentEdit != null) contentEdit.removeCallbacks(pendingTask);

        boolean image = item != null && item.isImage();

        if (mode == ClipMode.VIEW) {

            // Focus is dropped so no edit field keeps the keyboard or cursor once it is hidden.
            if (getCurrentFocus() != null) getCurrentFocus().clearFocus(); // odağı düşür

            infoView.setVisibility(View.VISIBLE); // üstteki tarih/etiketi göster

            if (!image) {
                viewPanel.setVisibility(View.VISIBLE);
                imagePanel.setVisibility(View.GONE);

                if (item != null) {
                    String content;
                    if (item.getContent() == null)
                        content = "";
                    else content = item.getContent();

                    // Counts code points, so a surrogate-pair emoji counts as one character, not
                    // two.
                    int codePoints = content.codePointCount(0, content.length());

                    // "\r\n", a lone "\r" and "\n" each end one line; for example, "a\r\nb\nc"
                    // gives 3. Empty text gives 0, and text without breaks gives 1.
                    int lineCount;
                    if (content.isEmpty()) {
                        lineCount = 0;
                    } else {
                        int length = content.length();
                        lineCount = 1;
                        for (int i = 0; i < length; i++) {
                            char ch = content.charAt(i);
                            if (ch == '\n') {
                                lineCount++;
                            } else if (ch == '\r') {
                                lineCount++;
                                // \r\n tek satır sonu sayılır
                                if (i + 1 < length && content.charAt(i + 1) == '\n') {
                                    i++;
                                }
                            }
                        }
                    }

                    // Marks content at or above 199999 characters with the max-size label in the
                    // info line.
                    boolean full = content.length() >= 199999;

                    // The line count appears only for multi-line text; single-line text shows the
                    // date and character count alone.
                    if (lineCount > 1) {
                        String infoText = String.format("%s \u00B7 %s: %s \u00B7 %s: %d%s",
                                DateUtils.formatDateTime(this, item.getTimestamp(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH),
                                getString(R.string.character_count),
                                StringUtils.formatCount(codePoints),
                                getString(R.string.line_count),
                                lineCount,
                                full ? " \u00B7 " + getString(R.string.max_size_reached) : "");
                        infoView.setText(infoText);
                    } else {
                        String infoText = DateUtils.formatDateTime(this, item.getTimestamp(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH)
                                + " \u00B7 " +
                                getString(R.string.character_count)
                                + ": " + StringUtils.formatCount(codePoints)
                                + (full ? " \u00B7 " + getString(R.string.max_size_reached) : "");
                        infoView.setText(infoText);
                    }

                    // ---- Başlık / başlık etiketi / içerik ----

                    titleView.setText(item.getTitle(), TextView.BufferType.SPANNABLE);

                    // With the mask at 0, this setText does not run Linkify over the already
                    // linkified text; the mask is restored afterwards for later setText calls.
                    contentView.setAutoLinkMask(0); // kesin temizle
                    contentView.setText(TextFormatter.linkify(content), TextView.BufferType.SPANNABLE);
                    contentView.setAutoLinkMask(Linkify.WEB_URLS);
                }

                boolean has;
                String title;
                if (item != null)
                    title = item.getTitle();
                else
                    title = null;

                has = !StringUtils.isBlank(title);

                // Hiding the title also clears any selection left in its text and turns selection
                // off, and the divider follows the title's visibility.
                titleView.setVisibility(has ? View.VISIBLE : View.GONE);
                if (!has && titleView != null) {
                    CharSequence content = titleView.getText();
                    if (content instanceof Spannable)
                        android.text.Selection.removeSelection((Spannable) content);
                }
                titleView.setTextIsSelectable(has);  // başlık yoksa seçim kapat
                divider.setVisibility(has ? View.VISIBLE : View.GONE); // Başlık yoksa ayırıcı çizgiyi de gizle
                contentView.setVisibility(View.VISIBLE);
                contentView.setTextIsSelectable(true);

                titleEdit.setVisibility(View.GONE); // düzenleme alanlarını gizle
                contentEdit.setVisibility(View.GONE);
            } else {
                viewPanel.setVisibility(View.GONE);
                imagePanel.setVisibility(View.VISIBLE);

                String info = DateUtils.formatDateTime(this, item.getTimestamp(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
                String meta = item.getImageInfoSummary();
                if (!StringUtils.isBlank(meta)) {
                    info = info + " \u00B7 " + meta;
                }

                infoView.setText(info);

                // Uses the full screen width in pixels as the decode target for
                // decodeScaledBitmap.
                int targetW = getResources().getDisplayMetrics().widthPixels;

                Bitmap bmp = decodeScaledBitmap(targetW, item.getImagePath());
                // Falls back to the thumbnail-or-image path when the main image cannot be decoded;
                // if both fail, the image view is cleared.
                if (bmp == null) {
                    bmp = decodeScaledBitmap(targetW, item.getThumbOrImagePath());
                }

                if (bmp != null) {
                    imageView.setImageBitmap(bmp);
                } else {
                    imageView.setImageDrawable(null);
                }
            }

        } else if (image) {
            // Images cannot be edited or added, so the mode is forced to VIEW; the recursive call
            // then takes the VIEW branch, which ends the recursion.
            mode = ClipMode.VIEW;
            updateViews();
            updateTitle();
            return;
        } else {
            viewPanel.setVisibility(View.VISIBLE);
            imagePanel.setVisibility(View.GONE);

            // EDIT fills both fields from the entry, with null fields shown as empty, and shows
            // the date.
            if (mode == ClipMode.EDIT && item != null) {
                String t;
                if (item.getTitle() == null)
                    t = "";
                else t = item.getTitle();

                titleEdit.setText(t);
                String content;
                if (item.getContent() == null)
                    content = "";
                else
                    content = item.getContent();
                contentEdit.setText(content);

                infoView.setText(DateUtils.formatDateTime(this, item.getTimestamp(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH));
                infoView.setVisibility(View.VISIBLE);
            }
            else {
                // ADD, or EDIT without an entry, starts with empty fields and no info line;
                // onCreate applies any prefill after this.
                infoView.setVisibility(View.GONE);

                titleEdit.setText(null);
                contentEdit.setText(null);
            }

            // The read-only views are hidden and their selections cleared so no selection handles
            // linger over the edit fields.
            titleView.setVisibility(View.GONE); // metin satırlarını gizle
            if (titleView != null) {
                CharSequence t = titleView.getText();
                if (t instanceof Spannable) Selection.removeSelection((Spannable) t);
            }
            titleView.setTextIsSelectable(false);

            contentView.setVisibility(View.GONE);
            if (contentView != null) {
                CharSequence c = contentView.getText();
                if (c instanceof Spannable) Selection.removeSelection((Spannable) c);
            }
            contentView.setTextIsSelectable(false);

            titleEdit.setVisibility(View.VISIBLE);
            contentEdit.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);

            contentEdit.setVerticalScrollBarEnabled(true);    // dikey scroll barı AÇ
            contentEdit.setScrollbarFadingEnabled(false); // scroll bar kaybolmasın

            // Focus goes to the content field with the cursor at the start; setSelection failures
            // are ignored.
            contentEdit.requestFocus();
            try {
                contentEdit.setSelection(0);
            } catch (Throwable e) {
            }

            // NestedScrollView yukarı kaydırma
            if (scrollView != null) {
                // The scroll view resets only when it really contains the edit field.
                if (isDescendantOf(scrollView, contentEdit)) {
                    scrollView.scrollTo(0, 0);
                }
            }

            // Posted rather than run directly, so it runs on the main thread after the view
            // changes above are handled.
            contentEdit.post(new ClippingActivityTask(this, 0));
        }
    }

    /**
     * Removes the refresher from mainHandler and forgets it, so calling this twice does nothing
     * the second time.
     */
    public void cancelAdRefresh() {
        if (adRefresher != null) {
            mainHandler.removeCallbacks(adRefresher);
            adRefresher = null;
        }
    }

    /**
     * Safe to call with no view present. Otherwise it detaches the view, hides the container,
     * calls c() and clears the field; onResume and onDestroy both rely on this.
     */
    public void destroyAdView() {
        cancelAdRefresh();

        A2.b_2 ad = adView;
        if (ad == null) return;

        if (adContainer != null) {
            adContainer.removeView(ad);
            adContainer.setVisibility(View.GONE);
        }
        adView.c();

        adView = null;
    }

    public void loadAdView() {
        // Runs only in VIEW mode without access; any previous view is torn down first, so repeated
        // calls never stack two views in the container.
        if (!AppState.getInstance().hasAccess() && mode == ClipMode.VIEW) {
            if (adView != null) {
                // varsa temizle
                cancelAdRefresh();
                adContainer.removeView(adView);
                adView.c();
                adView = null;
            }
            // When this check returns false, the container stays hidden and no view is created.
            if (!ClipboardUtils.isOutsideRussia(this)) {
                cancelAdRefresh();
                View view = adContainer;
                if (view != null) view.setVisibility(View.GONE);
                return;
            }

            adView = new A2.b_2(this);
            adContainer.removeAllViews(); // başka child kalmasın
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(adView);

            String adUnitId = getString(R.string.ad_unit_id);

            // Ekran genişliğini dp'ye dönüştür (kesiti dikkate al)
            WindowMetrics metrics = getWindowManager().getCurrentWindowMetrics();
            WindowInsets insets = metrics.getWindowInsets();
            int mask = WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout();
            Insets sysInsets = insets.getInsetsIgnoringVisibility(mask);
            int widthPx = metrics.getBounds().width() - sysInsets.left - sysInsets.right;
            // Width excludes system bars and cutouts on both sides. For example, 1080 px with no
            // side insets at density 2.625 gives 411 dp, and the max keeps it at 1 dp or more.
            int widthDp = Math.max(1, (int) (widthPx / getResources().getDisplayMetrics().density));

            // adSizeMode 1 picks LARGE_BANNER only from 728 dp up. Any other positive value gives
            // BANNER, and zero or negative lets j2.a_2.b choose.
            A2.a_2 chosen;
            if (adSizeMode > 0) {
                if (adSizeMode == 1 && widthDp >= 728)
                    chosen = A2.a_2.LARGE_BANNER;
                else
                    chosen = A2.a_2.BANNER;
            } else {
                chosen = j2.a_2.b(this, widthDp, 0);
            }

            // The chosen size and its list go into the request, which is handed to ConsentManager
            // and runs through DeleteRequest once runWhenReady allows.
            List<A2.a_2> sizes = j2.a_2.y(chosen);
            A2.e_2 req = new A2.e_2(adUnitId, new LinkedHashSet<>(), null, new LinkedHashMap<>(),
                    new Bundle(), new HashSet<>(), new HashSet<>(), new LinkedHashMap<>(), null, chosen, sizes, null, false);

            ConsentManager.getInstance(this).runWhenReady(new DeleteRequest(this, adView, req, 7));
        }
    }

    /**
     * Ignores null. ADD_MEMO always means a fresh entry in ADD mode; other intents are read from
     * the createIntent extras, and only a non-blank "extra_value" marks the screen as prefilled.
     */
    public void handleIntent(Intent intent) {
        if (intent == null) return;

        if (ADD_MEMO.equals(intent.getAction())) {
            mode = ClipMode.ADD;
            item = null;

            prefilled = true;

            intent.getStringExtra("type");
            prefillText = intent.getStringExtra("value");

            return;
        }

        try {
            // Failed reads or casts leave mode and item as they were, and the VIEW fallback below
            // covers a missing mode.
            mode = (ClipMode) intent.getSerializableExtra(EXTRA_MODE);
            item = (ClippingItem) intent.getSerializableExtra(EXTRA_ITEM_ID);

            prefillText = intent.getStringExtra("extra_value");
            if (!StringUtils.isBlank(prefillText)) prefilled = true;
        } catch (Exception ex) {
        }

        if (mode == null) mode = ClipMode.VIEW;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set and the views found before handleIntent and updateViews, because
        // those methods use the view fields without null checks.
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_clipping);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new NavigationClickListener(3, this));

        // ---- View Panel ----
        scrollView = findViewById(R.id.scroll_view);
        infoView = findViewById(R.id.text_info);
        titleView = findViewById(R.id.text_title);
        contentView = findViewById(R.id.text_content);

        titleEdit = findViewById(R.id.edit_title);
        contentEdit = findViewById(R.id.edit_content);
        ((AppCompatEditText) contentEdit).setEmojiCompatEnabled(false);
        divider = findViewById(R.id.divider);

        adContainer = findViewById(R.id.ad_container);

        viewPanel = findViewById(R.id.panel_edit_view);
        imagePanel = findViewById(R.id.panel_image_view);
        imageView = findViewById(R.id.image_view);

        try {
            Intent intent = getIntent();
            mode = (ClipMode) intent.getSerializableExtra(EXTRA_MODE);
            item = (ClippingItem) intent.getSerializableExtra(EXTRA_ITEM_ID);
        } catch (Exception e) {
        }

        if (mode == null) mode = ClipMode.VIEW;

        // Runs after the extras above, so an ADD_MEMO action overrides them with ADD mode and no
        // entry.
        handleIntent(getIntent());
        applyPendingContent(); // bekleyen içerik varsa uygula
        updateViews();
        updateTitle();

        // Applied after updateViews, because updateViews empties contentEdit in ADD mode; the
        // cursor goes to the end of the prefilled text.
        if (prefilled && mode == ClipMode.ADD && contentEdit != null) {
            contentEdit.setText(prefillText);
            try {
                contentEdit.setSelection(contentEdit.getText().length());
            } catch (Throwable ignore) {
            }
        }

        if (savedInstanceState != null) {
            try {
                // Restores a mode changed before recreation, for example VIEW switched to EDIT,
                // but never for image entries, since updateViews would force those back to VIEW.
                ClipMode saved = (ClipMode) savedInstanceState.getSerializable("state_mode");
                if (saved != null && saved != mode) {
                    boolean image = item != null && item.isImage();
                    if (!image) {
                        mode = saved;
                        updateViews();
                        updateTitle();
                        invalidateOptionsMenu();
                    }
                }
            } catch (Throwable ignore) {
            }

            String p = savedInstanceState.getString("state_draft_file");
            if (p != null) {
                File tmp = new File(p);
                try {
                    // A draft is read only when its name has the clipping_draft_ prefix, it sits
                    // directly in the cache directory and it is a regular file; any other path in
                    // the bundle is not read.
                    if (tmp.getName().startsWith("clipping_draft_")
                            && getCacheDir().equals(tmp.getParentFile())
                            && tmp.isFile()) {

                        String text = new String(java.nio.file.Files.readAllBytes(tmp.toPath()), StandardCharsets.UTF_8);
                        if (contentEdit != null && mode != ClipMode.VIEW) {
                            contentEdit.setText(text);
                            // The saved cursor is clamped to the text length, so a stale index
                            // cannot make setSelection throw.
                            int sel = savedInstanceState.getInt("state_draft_sel", text.length());
                            sel = Math.max(0, Math.min(sel, text.length()));
                            contentEdit.setSelection(sel);
                        }
                    }
                } catch (Throwable ignore) {
                }
                // The draft is deleted whether or not it was read, so each draft file is used for
                // at most one restore.
                tmp.delete();
            }
        } else {
            try {
                File cache = getCacheDir();
                // On a fresh start, drafts last modified more than 86,400,000 ms (24 hours) ago
                // are deleted; newer ones may belong to another instance that is still restoring.
                File[] files = cache.listFiles(new DraftFileFilter());
                if (files != null) {
                    long oneDayAgo = System.currentTimeMillis() - (24 * 60 * 60 * 1000); // 1 gün öncesi
                    for (File f : files) {
                        if (f.lastModified() < oneDayAgo) {
                            f.delete();
                        }
                    }
                }
            } catch (Throwable ignore) {
            }
        }

        loadAdView(); // BannerAd
    }

    @Override
    public void onResume() {
        super.onResume();
        // Access granted while the screen was in the background removes the view on return.
        if (AppState.getInstance().hasAccess()) {
            destroyAdView(); // erişim varsa banneri gösterme
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // VIEW mode shows share and edit, with edit hidden for images; any other mode shows only
        // save.
        if (mode == ClipMode.VIEW) {
            getMenuInflater().inflate(R.menu.menu_clip_view, menu); // EDIT/SHARE

            if (item != null && item.isImage()) {
                MenuItem edit = menu.findItem(R.id.action_edit);
                if (edit != null) edit.setVisible(false); // görselde yalnız SHARE
            }

        } else {
            getMenuInflater().inflate(R.menu.menu_clip_save, menu); // SAVE
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem save = menu.findItem(R.id.action_save);
        if (save != null) {
            save.setEnabled(!saving);
            // Alpha 100 of 255 dims the icon while save is disabled.
            if (save.getIcon() != null) save.getIcon().setAlpha(saving ? 100 : 255);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Share behaves differently by entry type: images open directly or lead to the unlock
        // screen, previews load their full text through a database task, and plain text is copied.
        if (mode == ClipMode.VIEW) {
            if (id == R.id.action_share) {

                if (this.item != null) {

                    if (this.item.isImage()) {

                        // With access or an unlocked free pass the image opens and the pass use is
                        // recorded; otherwise UnlockActivity starts with the "image" reason.
                        if (AppState.getInstance().hasAccess() || MainActivity.isImageFreePassUnlocked(this)) {
                            MainActivity.noteImagePassUse(this);
                            StringUtils.openImage(this, this.item.getImagePath());
                            return true;
                        }

                        Intent unlock = UnlockActivity.createIntent(this, "image").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        try {
                            startActivity(unlock);
                        } catch (Throwable ignore) {
                        }

                        return true;

                    } else if (this.item.isContentPreview()) {
                        long itemId = this.item.getId();
                        App.getDatabaseManager().execute(new ClipTask(this, itemId, 0));
                    } else {
                        String content;
                        content = this.item.getContent();
                        StringUtils.copyText(this, content);
                    }

                }

                return true;

            } else if (id == R.id.action_edit) {

                boolean image = this.item != null && this.item.isImage();
                if (image) return true;

                // Switching to EDIT hides the container and refreshes the menu, so save replaces
                // share and edit.
                mode = ClipMode.EDIT;

                cancelAdRefresh();
                adContainer.setVisibility(View.GONE);

                updateViews();
                updateTitle();

                invalidateOptionsMenu();

                return true;
            }

        } else if (id == R.id.action_save) {
            // Ignored while a preview is still loading, so the partial text cannot be saved.
            if (saving) return true;

            String titl;
            if (titleEdit.getText() != null)
                titl = titleEdit.getText().toString().trim();
            else titl = "";

            String conten;
            if (contentEdit.getText() != null)
                conten = contentEdit.getText().toString().trim();
            else conten = "";

            // Title and content are trimmed; blank content keeps the screen open without saving.
            if (StringUtils.isBlank(conten)) return true;

            ClippingTask result = new ClippingTask(mode, titl, conten, this.item, 20);

            // The result travels through the static field, and only the mode goes in the result
            // intent.
            synchronized (ClippingActivity.class) {
                pendingResult = result;
            }

            android.content.Intent res = new android.content.Intent();
            res.putExtra("result_mode", mode);
            setResult(RESULT_OK, res);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Büyük içeriği EditText'ten saklama
        int kb20 = 20000;
        // Content over 20000 characters is kept out of the bundle by turning off the view's own
        // state saving before super runs, and is written to a draft file instead.
        boolean large = false;
        if (contentEdit != null) {
            if (contentEdit.length() > kb20) {
                large = true;
            }
        }
        if (contentEdit != null) contentEdit.setSaveEnabled(!large);
        // The read-only view follows the same 20000-character limit.
        if (contentView != null) contentView.setSaveEnabled(contentView.length() <= kb20);
        super.onSaveInstanceState(outState);

        if (mode != null) outState.putSerializable("state_mode", mode);

        // The previous draft is deleted first, so each instance keeps at most one draft file.
        if (draftFile != null) {
            draftFile.delete();
            draftFile = null;
        }

        // The file path and cursor position go into the bundle for onCreate to read back.
        if (large) {
            File file = new File(getCacheDir(), "clipping_draft_" + UUID.randomUUID() + ".txt");
            try {
                java.nio.file.Files.write(file.toPath(), contentEdit.getText().toString().getBytes(StandardCharsets.UTF_8));
                draftFile = file;

                outState.putString("state_draft_file", file.getAbsolutePath());
                outState.putInt("state_draft_sel", contentEdit.getSelectionStart());
            } catch (Throwable e) {
                // On a failed write the partial file is removed and the bundle gets no path, so
                // onCreate restores no draft.
                file.delete();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending posts of pendingTask so none runs on a destroyed screen.
        if (contentEdit != null) contentEdit.removeCallbacks(pendingTask);

        // During recreation the draft must survive for the new instance's onCreate, so it is
        // deleted only when finishing.
        if (isFinishing()) {
            if (draftFile != null) {
                draftFile.delete();
                draftFile = null;
            }
        }

        destroyAdView();

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this one; the refresh
        // sequence matches onCreate, minus state restore and ad loading.
        setIntent(intent);
        handleIntent(intent);
        applyPendingContent();
        updateViews();
        updateTitle();

        if (prefilled && mode == ClipMode.ADD && contentEdit != null) {
            contentEdit.setText(prefillText);
            try {
                contentEdit.setSelection(contentEdit.getText().length());
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * EDIT and ADD get their own titles, and every other mode shows the view title.
     */
    public void updateTitle() {
        int rid;
        switch (mode) {
            case ADD:
                rid = R.string.title_add;
                break;
            case EDIT:
                rid = R.string.title_edit;
                break;
            default:
                rid = R.string.title_view;
        }

        setTitle(getString(rid));
    }

}
