/*
 * Exercises backup export and import through the settings screen. pick clicks an export or import
 * row and answers the document picker it opens with a file in the cache directory. It then waits
 * for the settings screen's I/O executor and the main looper. contents captures every group and
 * clip through the database executor as sorted strings, so a snapshot taken before emptyDatabase
 * can be compared with one taken after the import. The tests cover a text-only JSON backup that
 * also triggers a delayed reload of the main list, and a zip backup carrying an image file. They
 * also cover imports of two other apps' export formats, refusal of foreign files, and an export
 * target that cannot be opened.
 */
package com.obdezo.clipboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.obdezo.clipboard.database.ClippingItem;
import com.obdezo.clipboard.database.DatabaseManager;
import com.obdezo.clipboard.database.GroupItem;
import com.obdezo.clipboard.database.SavedImage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    /** Clicks a row of the settings screen and picks uri in the document picker it opens. */
    public static void pick(SettingsActivity settings, int row, Uri uri) throws Exception {
        // The row must start an activity for a result. Otherwise getNextStartedActivityForResult
        // yields nothing and the next line fails.
        settings.findViewById(row).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The picker's reply is delivered as RESULT_OK with the chosen uri as data, as a real
        // document picker would return it.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        // An empty task is queued behind the file work and its future awaited, so the test
        // continues only once the executor has reached it. settle then runs what was posted to the
        // main thread.
        settings.ioExecutor.submit(() -> { }).get();
        MainActivityTest.settle();
    }

    static Uri file(String name) {
        // Only the path is built here. The file need not exist, and for a nested name such as
        // "no/such/folder/backup.bak" no folders are created.
        return Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), name));
    }

    public static void addClip(String content, long group, boolean pinned) throws Exception {
        // The timestamp comes from the text length so each clip gets its own value: "first clip"
        // gets 1010, "pinned snippet" 1014 and "in the work group" 1017.
        ClipScreens.addClip(content, 1000L + content.length(), pinned, group);
    }

    /** Each clip and group by what a backup must keep, sorted; ids may change. */
    static List<String> contents() throws Exception {
        DatabaseManager db = App.getDatabaseManager();
        // The reads run on the database executor and the call blocks on the future until they are
        // done.
        return db.executor.submit(() -> {
            List<String> rows = new ArrayList<>();
            for (GroupItem g : db.groupDao.getAll()) {
                // Each row string carries the fields a restore has to reproduce, prefixed with
                // "group" or "clip" so both kinds sort together into one list.
                rows.add("group " + g.getUid() + " " + g.getName() + " " + g.getSortOrder());
            }
            for (ClippingItem c : db.clippingDao.getAll()) {
                rows.add("clip " + c.getUid() + " " + c.getContent() + " " + c.getGroupUid() + " " + c.isPinned()
                        + " " + c.getTimestamp() + " " + c.getMime() + " " + c.getImageSha256() + " " + c.getImagePath());
            }
            // Sorting makes the comparison independent of the order in which the DAOs return rows.
            Collections.sort(rows);
            return rows;
        }).get();
    }

    static void emptyDatabase() throws Exception {
        DatabaseManager db = App.getDatabaseManager();
        db.executor.submit(() -> {
            // Both tables are purged on the executor, and the call waits for it, so the database
            // is empty before the next step.
            db.clippingDao.purgeAll();
            db.groupDao.purgeAll();
        }).get();
    }

    static String read(Uri uri) throws Exception {
        // Reads the whole file and decodes it as UTF-8 so its text can be searched.
        return new String(Files.readAllBytes(new File(uri.getPath()).toPath()), "UTF-8");
    }

    @Test
    public void exportsTextAsJsonAndImportsItBackIntoAnEmptyDatabaseThenTheListReloads() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.settle();
        ClippingsFragment list = (ClippingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The main list starts empty. The clips added below go straight to the database, so the
        // list only changes when it reloads.
        assertEquals(0, list.adapter.getItemCount());
        long work = ClipScreens.addGroup("Work", 0);
        addClip("first clip", -1L, false);
        addClip("pinned snippet", 0L, true);
        addClip("in the work group", work, false);
        List<String> before = contents();

        shadowOf(main).clickMenuItem(R.id.action_settings);
        // The settings screen is built from the intent that main started for a result, so the
        // later receiveResult matches that request.
        Intent toSettings = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();

        Uri backup = file("backup.bak");
        pick(settings, R.id.row_export, backup);
        // A text-only backup is written as JSON holding a version field of 1. The image test below
        // instead expects a zip.
        assertTrue(read(backup).contains("\"version\": 1"));

        emptyDatabase();
        assertEquals(0, contents().size());
        pick(settings, R.id.row_import, backup);
        // Equal snapshots mean groups, pin flags, timestamps and uids all survived the round trip.
        assertEquals(before, contents());

        Intent result = shadowOf(settings).getResultIntent();
        assertTrue(result.getBooleanExtra("IMPORT_DONE", false));
        // The import alone does not touch main's list. It stays at zero until the result reaches
        // main.
        assertEquals(0, list.adapter.getItemCount());
        shadowOf(main).receiveResult(toSettings, shadowOf(settings).getResultCode(), result);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the list reloads 100 ms later
        MainActivityTest.settle();
        // Of the three restored clips, only "first clip" was added with group -1, and the main
        // list shows just that one.
        assertEquals(1, list.adapter.getItemCount());
        assertEquals("first clip", list.adapter.items.get(0).getContent());
    }

    @Test
    public void exportsImagesAsZipAndImportsThemBackIntoAnEmptyDatabase() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 8 by 8 bitmap is compressed to PNG. Its bytes are kept to compare with the
            // restored file byte for byte.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] image = Files.readAllBytes(png.toPath());
        DatabaseManager db = App.getDatabaseManager();
        db.executor.submit(() -> {
            SavedImage saved = db.importImage(Uri.fromFile(png));
            // The image is copied in and its clip inserted in one executor task, with timestamp
            // 5000 and group -1.
            db.insertImageClip(saved.filePath, saved.thumbPath, saved.mime, saved.hash, saved.width, saved.height,
                    saved.byteSize, 5000L, -1L);
        }).get();
        addClip("text beside the image", ClipScreens.addGroup("Pictures", 0), false);
        List<String> before = contents();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Uri backup = file("images.bak");
        pick(settings, R.id.row_export, backup);
        try (ZipFile zip = new ZipFile(backup.getPath())) {
            assertTrue(zip.getEntry("manifest.json") != null);
            // The archive must hold manifest.json and exactly one entry under images/, one for
            // each stored image.
            assertEquals(1, Collections.list(zip.entries()).stream().filter(e -> e.getName().startsWith("images/")).count());
        }

        emptyDatabase();
        // The stored image files are deleted as well, so the byte comparison can only pass if the
        // import wrote the file back from the zip.
        for (File f : DatabaseManager.getImagesDir(settings).listFiles()) f.delete();
        pick(settings, R.id.row_import, backup);
        assertEquals(before, contents());
        ClippingItem restored = db.executor.submit(() -> db.clippingDao.getAll().stream()
                .filter(ClippingItem::isImage).findFirst().get()).get();
        assertArrayEquals(image, Files.readAllBytes(new File(restored.getImagePath()).toPath()));
    }

    static Uri write(String name, String text) throws Exception {
        Uri uri = file(name);
        Files.write(new File(uri.getPath()).toPath(), text.getBytes("UTF-8"));
        return uri;
    }

    @Test
    public void importsTheClipsOfAClipMateXmlExport() throws Exception {
        // Two collections and four clips. Only the two live clips in Work may be imported. The one
        // in the collection titled "Trash Can" and the one with ENCRYPTED set to 1 are skipped,
        // which gives "2 skipped".
        Uri xml = write("clipmate.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ClipMate_XML>\n"
                + "<Collection><ID>{C1}</ID><TITLE>Work</TITLE></Collection>\n"
                + "<Collection><ID>{C9}</ID><TITLE>Trash Can</TITLE></Collection>\n"
                + "<Clip><ID>{0A1B2C3D-0000-1111-2222-333344445555}</ID><COLLID>{C1}</COLLID>"
                + "<TIMESTAMP>2021-03-04T05:06:07</TIMESTAMP><ENCRYPTED>0</ENCRYPTED>"
                + "<ClipData><FORMATNAME>CF_UNICODETEXT</FORMATNAME><DATA>plain line one\r\nline two</DATA></ClipData></Clip>\n"
                + "<Clip><ID>{2}</ID><COLLID>{C1}</COLLID><ClipData><FORMATNAME>HTML Format</FORMATNAME>"
                + "<DATA>&lt;b&gt;bold&lt;/b&gt; &amp;amp; more</DATA></ClipData></Clip>\n"
                + "<Clip><ID>{3}</ID><COLLID>{C9}</COLLID><ClipData><FORMATNAME>TEXT</FORMATNAME><DATA>thrown away</DATA></ClipData></Clip>\n"
                + "<Clip><ID>{4}</ID><COLLID>{C1}</COLLID><ENCRYPTED>1</ENCRYPTED><ClipData><FORMATNAME>TEXT</FORMATNAME><DATA>secret</DATA></ClipData></Clip>\n"
                + "</ClipMate_XML>\n");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        pick(settings, R.id.row_import, xml);

        DatabaseManager db = App.getDatabaseManager();
        GroupItem work = db.executor.submit(() -> db.groupDao.findLiveByName("Work")).get();
        List<String> texts = ClipScreens.liveClips().stream()
                .map(c -> c.getContent() + "|" + c.getGroupid()).sorted().collect(Collectors.toList());
        // The HTML clip arrives as "bold & more", with its tags removed and the doubly escaped
        // ampersand decoded. The CRLF in the first clip becomes "\n". Both land in the Work group
        // created from the collection.
        assertEquals(List.of("bold & more|" + work.getId(), "plain line one\nline two|" + work.getId()), texts);
        assertEquals("Imported 2 clips (2 skipped)", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("IMPORT_DONE", false));

        // The same file again: the GUID clip is known by its uid, the other by its text in the group.
        pick(settings, R.id.row_import, xml);
        // Four skipped means the two known clips plus the two that are always skipped, and the
        // stored count stays at 2.
        assertEquals("Imported 0 clips (4 skipped)", ShadowToast.getTextOfLatestToast());
        assertEquals(2, (int) db.executor.submit(() -> db.clippingDao.getAll().size()).get());
    }

    @Test
    public void importsTheListsOfAClipperExport() throws Exception {
        // The list named "Clipboard" goes to the ungrouped list. "Recipes" becomes a group whose
        // sort order comes from its position, 2. The seconds value 1600000000 becomes
        // 1600000000000 ms, while timestamp_ms 1600000001234 is kept as is.
        Uri json = write("clipper.json", "{\"info\": {\"package\": \"fi.rojekti.clipper\", \"export_version\": 3},\n"
                + " \"lists\": [\n"
                + "  {\"name\": \"Clipboard\", \"position\": 0, \"clippings\": [\n"
                + "    {\"title\": \"\", \"contents\": \"from the clipboard\", \"pinned\": false, \"timestamp\": 1600000000}]},\n"
                + "  {\"name\": \"Recipes\", \"position\": 2, \"clippings\": [\n"
                + "    {\"title\": \"Soup\", \"contents\": \"water and salt\", \"pinned\": true, \"timestamp_ms\": 1600000001234}]}]}\n");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        pick(settings, R.id.row_import, json);

        DatabaseManager db = App.getDatabaseManager();
        GroupItem recipes = db.executor.submit(() -> db.groupDao.findLiveByName("Recipes")).get();
        assertEquals(2, recipes.getSortOrder());
        List<String> clips = ClipScreens.liveClips().stream()
                .map(c -> c.getTitle() + "|" + c.getContent() + "|" + c.getGroupid() + "|" + c.isPinned() + "|" + c.getTimestamp())
                .sorted().collect(Collectors.toList());
        // The ungrouped clip has an empty title, so its string starts with "|". Since "|" sorts
        // after "S", the Soup clip comes first.
        assertEquals(List.of("Soup|water and salt|" + recipes.getId() + "|true|1600000001234",
                "|from the clipboard|-1|false|1600000000000"), clips);
        // This format reports a fixed "Backup imported" message rather than the count given for
        // the XML import.
        assertEquals("Backup imported", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("IMPORT_DONE", false));
    }

    @Test
    public void refusesAFileThatIsNoBackup() throws Exception {
        addClip("kept", -1L, false);
        List<String> before = contents();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        pick(settings, R.id.row_import, write("notes.json", "{\"format\": \"Notes\", \"notes\": []}"));
        // A JSON object whose format field names another app is refused, and the message quotes
        // that format name.
        assertEquals("Not a backup file of this app: Notes", dialogMessage());
        pick(settings, R.id.row_import, write("notes.txt", "just some text\n"));
        // Plain text fails in the JSON parser, and the parser's own message is shown in the
        // dialog.
        assertTrue(dialogMessage().startsWith("Expected BEGIN_OBJECT"));

        assertEquals(before, contents());
        // Neither failed import set a result, so main would get no IMPORT_DONE and would not
        // reload.
        assertEquals(null, shadowOf(settings).getResultIntent());
    }

    @Test
    public void tellsWhenTheExportFileCannotBeOpened() throws Exception {
        addClip("some clip", -1L, false);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The folders in the path do not exist, so the output cannot be opened and an error dialog
        // is shown instead of a crash.
        pick(settings, R.id.row_export, file("no/such/folder/backup.bak"));
        assertEquals("Could not open the file for writing", dialogMessage());
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must still be showing before its standard message view is read.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
