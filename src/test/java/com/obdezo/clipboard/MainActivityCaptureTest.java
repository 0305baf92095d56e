/*
 * Checks under Robolectric that MainActivity saves what another app left on the clipboard when it
 * comes to the front. Each test puts text or a content URI on the clipboard and calls
 * bringAppToFront, which gives the activity window focus, runs the delayed clipboard read, waits
 * out the private CLIP_EXEC executor and then settles the database. Images come from
 * OtherAppImages, a provider registered under the authority other.app.images that serves PNG files
 * from the cache folder. The tests cover saving text and images newest first, cutting long text at
 * MAX_CHARS without saving it twice, and refusing a new image once stored images reach the
 * fifty-megabyte limit.
 */
package com.obdezo.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.obdezo.clipboard.database.ClippingItem;
import com.obdezo.clipboard.database.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityCaptureTest {
    private Context context;
    private ClipboardManager clipboard;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AutoSaveServiceTest.useSettingsOf(context);
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A device with room to spare: 4 GB free of 16 GB.
        ShadowStatFs.registerStats(context.getFilesDir(), 4_000_000, 1_000_000, 1_000_000);
    }

    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    /** Brings MainActivity to the front and runs the clipboard read it schedules on focus. */
    static void bringAppToFront() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup().get().onWindowFocusChanged(true);
        // Idling with a duration advances the main looper clock by 500 ms, so a read posted with
        // up to that much delay also runs.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        finishCapture();
    }

    /** Another app's provider that serves its pictures by file name. */
    public static class OtherAppImages extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The last path segment is taken as a file name in this provider's cache folder and
            // opened read-only. The other methods return fixed values, since only openFile and
            // getType are used.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Lets MainActivity's clip reader finish its queue, then the saves it handed to the database. */
    static void finishCapture() throws Exception {
        // CLIP_EXEC is private, so it is reached by reflection; the empty task waits for reads
        // queued ahead of it, and settle then drains the database saves they started.
        Field exec = MainActivity.class.getDeclaredField("CLIP_EXEC");
        exec.setAccessible(true);
        ((ExecutorService) exec.get(null)).submit(() -> { }).get();
        MainActivityTest.settle();
    }

    /** A picture another app shared through a content URI. */
    static Uri sharedImage(int color) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(OtherAppImages.class, "other.app.images");
        // Naming the file by colour gives each picture its own file and URI.
        File file = new File(context.getCacheDir(), "photo" + color + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.parse("content://other.app.images/" + file.getName());
    }

    @Test
    public void textAndImageOnTheClipboardAreSavedWhenTheAppComesToTheFront() throws Exception {
        clipboard.setPrimaryClip(ClipData.newPlainText("", "copied elsewhere"));
        bringAppToFront();
        // ClipData.newUri asks the resolver for the URI's type, and the provider answers
        // image/png, so the clip is read as an image.
        clipboard.setPrimaryClip(ClipData.newUri(context.getContentResolver(), "", sharedImage(Color.RED)));
        bringAppToFront();

        List<ClippingItem> clips = ContextMenuActivityTest.recentClips();
        assertEquals(2, clips.size());
        // Clips come newest first: the image copied second, then the text.
        ClippingItem image = clips.get(0);
        assertTrue(image.isImage());
        assertEquals("image/png", image.getMime());
        assertTrue(new File(image.getImagePath()).isFile());
        assertEquals("copied elsewhere", clips.get(1).getContent());
        assertTrue(ContextMenuActivityTest.savedFrom("app"));
    }

    @Test
    public void longTextIsCutAtMaxCharsAndSavedOnce() throws Exception {
        StringBuilder text = new StringBuilder();
        while (text.length() <= MainActivity.MAX_CHARS) text.append("0123456789");
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
        bringAppToFront();
        // The clipboard is unchanged, so the second read must not add another clip.
        bringAppToFront();

        List<ClippingItem> clips = ContextMenuActivityTest.recentClips();
        assertEquals(1, clips.size());
        // The full text is read on the database executor, and the check shows it was cut to
        // exactly MAX_CHARS characters.
        String saved = App.getDatabaseManager().executor
                .submit(() -> App.getDatabaseManager().getText(clips.get(0).getId())).get();
        assertEquals(text.substring(0, MainActivity.MAX_CHARS), saved);
    }

    @Test
    public void aFreeUserKeepsNoImagesPastFiftyMegabytes() throws Exception {
        // Records an image clip of 50 MiB less 100 bytes with a path that does not exist, leaving
        // almost no room under the limit.
        App.getDatabaseManager().executor.submit(() -> App.getDatabaseManager().insertImageClip(
                "/gone/old.png", "/gone/old.png", "image/png", "old", 10, 10, 50L * 1024 * 1024 - 100,
                1000L, -1)).get();
        clipboard.setPrimaryClip(ClipData.newUri(context.getContentResolver(), "", sharedImage(Color.BLUE)));
        bringAppToFront();

        // One clip remains and the images folder holds no file, so the shared picture was not
        // stored.
        assertEquals(1, ContextMenuActivityTest.recentClips().size());
        assertEquals(0, DatabaseManager.getImagesDir(context).list().length);
    }
}
