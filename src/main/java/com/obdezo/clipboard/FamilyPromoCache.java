package com.obdezo.clipboard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.events.BackgroundTask;
import promo.PromoInfo;

/**
 * Caches the house-ad promo catalog and its icons, and picks one promo to show.
 *
 * The catalog language comes from Configuration.getLocales() -> catalog.<loc>.json,
 * with catalog.en.json as fallback when the localized download fails.
 *
 * Selection per call:
 *   1. Load catalog -> list of entries (pkg, name, sub, h, icon, url, w).
 *   2. Drop entries whose pkg IS THIS APP -> skip.
 *   3. Drop entries whose pkg IS installed on this device -> skip.
 *   4. Drop entries whose icon isn't cached on disk yet.
 *   5. If the candidate set is empty -> return null.
 *   6. Otherwise pick: previously-shown promo is sticky (same pkg for 24h);
 *      else weighted-random by 'w' (default 10).
 *
 * Icons are downloaded one at a time during a refresh and cached on disk
 * until their entry disappears from the catalog.
 */
public abstract class FamilyPromoCache {

    /**
     * The host's address is a setting, the system property obdezo.promo.url, read on each use;
     * without it the code's own address is used. The names below are relative to it.
     */
    private static String promoBase() {
        return System.getProperty("obdezo.promo.url", "https://promo.example/housead/v1/");
    }

    private static final String CATALOG_BASE =
        "catalog.";
    private static final String CATALOG_EN_BASE =
              "catalog.en.json";

    private static final String ICON_BASE =
        "icon/";

    private static final String CATALOG_PREFIX = "catalog-";
    private static final String CATALOG_SUFFIX = ".json";
    private static final String ICON_DIR = "icon";
    private static final String PROMO_DIR = "familypromo";
    private static final String ICON_EXT = ".webp";

    private static final int  ICON_MAX_BYTES = 256 * 1024;
    private static final long CATALOG_FRESH_MS = 24L * 60L * 60L * 1000L;
    private static final int  HTTP_TIMEOUT_MS = 8 * 1000;
    private static final int  CATALOG_MAX_BYTES = 64 * 1024;

    /** Single-thread executors: disk read and network refresh. */
    public static final ExecutorService readExecutor    = Executors.newSingleThreadExecutor(new PriorityThreadFactory("family-promo-read", 0));
    public static final ExecutorService networkExecutor = Executors.newSingleThreadExecutor(new PriorityThreadFactory("family-promo-net",  0));
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Volatile cross-thread state.
    public static volatile String    cachedFileName;   // catalog filename we cached for
    /**
     * Combined change stamp. For example, lastModified 1000 and size 500 give 1000 * 31 + 500 =
     * 31500. readCatalog re-parses only when this stamp or the file name differs.
     */
    public static volatile long      cachedFileStamp;  // lastModified * 31 + size
    public static volatile ArrayList cachedApps;       // last parsed catalog (cached snapshot)
    public static volatile String    lastPromoPackage;
    public static volatile long      lastPickTime;

    public static final Random random = new Random();

    /**
     * Set by scheduleRead so that at most one refresh is queued while it stays true.
     */
    public static final AtomicBoolean refreshScheduled = new AtomicBoolean(false);

    /**
     * scheduleRead does nothing before this time. 0 means a refresh may run now.
     */
    public static volatile long nextRefreshAt = 0;

    /**
     * LRU bitmap cache keyed by sanitized icon hash
     */

    public static final RecentEntriesCache bitmapCache = new RecentEntriesCache(4, 0.75f, true);

    /**
     * Creates the directory on every call, so callers can write into it directly.
     */
    public static File promoCacheDir(Context context) {
        File dir;
        dir = new File(context.getCacheDir(), PROMO_DIR);
        dir.mkdirs();
        return dir;
    }

    /**
     * Return cached catalog entries as a ClipRecord list.
     *
     * The per-locale file is cached: re-parsed only when its lastModified
     * or size changes (i.e. after refreshCatalog wrote a new one).
     *
     * Returns null when the catalog file doesn't exist.
     */
    public static java.util.List readCatalog(Context context) throws Exception {
        java.io.File file;
        file = catalogFile(context);
        // A missing file also drops the parsed snapshot, so a deleted catalog is never served from
        // memory.
        if (file.exists() == false) {
            cachedApps = null;
            return null;
        }
        // Compound stamp from lastModified + size.
        String        fileName;  fileName = file.getName();
        long          stamp;     stamp = file.lastModified() * 31L + file.length();
        // The name is compared as well, because a locale change points at a different file that
        // may have a matching stamp.
        if (cachedApps != null
            && stamp == cachedFileStamp
            && fileName.equals(cachedFileName)
        ) {
            return cachedApps;
        }

        byte[] data;
        int    total;
        java.io.FileInputStream is;
        {
            long    fileSize;
            fileSize = file.length();
            // Size must be 1..65536, the same limit as CATALOG_MAX_BYTES. This keeps the int cast
            // exact and makes an empty file an error.
            if (fileSize <= 0 || fileSize > 64 * 1024) {
                throw new Exception("bad cache size: " + fileSize);
            }
            total = (int) fileSize;
            data  = new byte[total];
            is    = new java.io.FileInputStream(file);
        }
        try (java.io.FileInputStream closer = is) {
            int    off;
            off = 0;
            // read may return fewer bytes than asked. The loop stops early only at end of file,
            // and then the short-read check throws.
            while (off < total) {
                int    n;
                n = is.read(data, off, total - off);
                if (n < 0) break;
                off += n;
            }
            if (off != total) throw new Exception("short read");
        }

        ArrayList catalog;
        // Parsing happens before the cache fields are set, so a parse failure leaves the previous
        // snapshot in place.
        catalog = parseCatalog(data);
        cachedApps = catalog;
        cachedFileStamp = stamp;
        cachedFileName  = fileName;
        return catalog;
    }

    /**
     * Language of the first configured locale. The legacy codes in, iw and ji become id, he and
     * yi, tl becomes fil, and an empty code gives en.
     */
    public static String localeCode(Context context) {
        String code;
        code = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        if (code == null || code.isEmpty()) {
            return "en";
        }
        code = code.toLowerCase(Locale.US);
        if ("in".equals(code)) {
            return "id";
        }
        if ("iw".equals(code)) {
            return "he";
        }
        if ("ji".equals(code)) {
            return "yi";
        }
        if ("tl".equals(code)) {
            return "fil";
        }
        return code;
    }

    public static File catalogFile(Context context) {
        String locale;
        File dir;
        locale = localeCode(context);
        dir = promoCacheDir(context);
        // For example, language de gives familypromo/catalog-de.json.
        return new File(dir, CATALOG_PREFIX + locale + CATALOG_SUFFIX);
    }

    /**
     * Catalog is refreshed daily. We re-download only if our local copy is
     * missing or older than CATALOG_FRESH_MS.
     */
    public static void refreshCatalog(Context context) throws Exception {
        File dst;
        dst = catalogFile(context);
        boolean needsRefresh;
        needsRefresh = (dst.exists() == false);
        if (needsRefresh == false) {
            long      ageMs;
            // A lastModified in the future gives a negative age, which counts as fresh.
            ageMs = System.currentTimeMillis() - dst.lastModified();
            if (ageMs > CATALOG_FRESH_MS) {
                needsRefresh = true;
            }
        }

        if (needsRefresh) {
            String  code;
            byte[]  data;
            code = localeCode(context);
            data = downloadBytes(CATALOG_MAX_BYTES, promoBase() + CATALOG_BASE + code + CATALOG_SUFFIX);
            // The English catalog is tried only when the localized request failed and the locale
            // is not already en.
            if (data == null && "en".equals(code) == false) {
                data = downloadBytes(CATALOG_MAX_BYTES, promoBase() + CATALOG_EN_BASE);
            }
            if (data != null) {
                // The result is discarded. The parse only serves to throw on invalid JSON before
                // the write, so a malformed download never replaces the cached file.
                parseCatalog(data);
                writeAtomically(dst, data);
                File[] olds;
                // Removes every other catalog-* file, including other locales and leftover .tmp
                // files, keeping only the current locale's file.
                olds = promoCacheDir(context).listFiles();
                if (olds != null) {
                    for (int i = 0; i < olds.length; i++) {
                        File entry;
                        entry = olds[i];
                        if (entry.isFile() == false) continue;
                        String n;
                        n = entry.getName();
                        if (n.startsWith(CATALOG_PREFIX) == false) continue;
                        if (entry.equals(dst)) continue;
                        entry.delete();
                    }
                }
            }
        }

        if (dst.exists() == false) return;
        java.util.List all;
        all = readCatalog(context);
        if (all == null) return;

        // Garbage-collect icon cache: build the live set of sanitized-name
        // keys from the catalog and delete icon files that don't belong to
        // any live entry.
        HashSet liveKeys = new HashSet();
        for (int i = 0; i < all.size(); i++) {
            // Live keys are the sanitized h values, which are the same keys that iconFile and
            // bitmapCache use.
            liveKeys.add(sanitizeName(((ClipRecord) all.get(i)).path));
        }

        File iconDir;
        iconDir = new File(promoCacheDir(context), ICON_DIR);
        File[] iconFiles;
        iconFiles = iconDir.listFiles();
        if (iconFiles != null) {
            for (int i = 0; i < iconFiles.length; i++) {
                File iconFile;
                iconFile = iconFiles[i];
                String n;
                n = iconFile.getName();
                if (iconFile.isFile() == false) continue;
                if (n.endsWith(ICON_EXT) == false) continue;
                // For example, abc123.webp is kept only while abc123 is a live key.
                if (liveKeys.contains(n.substring(0, n.length() - ICON_EXT.length()))) continue;
                iconFile.delete();
            }
        }

        // Drop cached bitmaps whose key is no longer in the catalog.
        synchronized (bitmapCache) {
            Iterator it;
            it = bitmapCache.keySet().iterator();
            while (it.hasNext()) {
                if (liveKeys.contains(it.next()) == false) it.remove();
            }
        }

        // Top-up: if every candidate already has its icon cached on disk,
        // pause refreshes until the catalog is due again. Otherwise
        // download one missing icon.
        ArrayList missing;
        missing = new ArrayList();
        for (int i = 0; i < all.size(); i++) {
            ClipRecord entry;
            entry = (ClipRecord) all.get(i);
            // Entries that are never shown (this app or an installed package) never get their
            // icons downloaded.
            if (isAppMissing(context, entry) == false) continue;
            if (iconFile(context, entry.path).exists() == true) continue;
            missing.add(entry);
        }
        if (missing.isEmpty()) {
            // Every shown entry has its icon, so refreshes pause until the catalog turns 24h old.
            nextRefreshAt = dst.lastModified() + CATALOG_FRESH_MS;
            return;
        }
        // Icons are fetched one per refresh. Resetting to 0 lets the next scheduleRead fetch
        // another.
        nextRefreshAt = 0;
        ClipRecord pick;
        pick = weightedPick(missing);
        {
            byte[] iconBytes;
            // icon was limited in parseCatalog to [a-z0-9_-] plus .webp, so it adds exactly one
            // path segment.
            iconBytes = downloadBytes(ICON_MAX_BYTES, promoBase() + ICON_BASE + pick.extra);
            if (iconBytes != null) {
                // Stored under the h key, not the icon file name.
                writeAtomically(iconFile(context, pick.path), iconBytes);
            }
        }
    }

    public static ArrayList parseCatalog(byte[] data) throws UnsupportedEncodingException, JSONException {
        JSONObject obj;
        // Invalid JSON throws JSONException. A missing or non-array "apps" yields an empty list.
        obj = new JSONObject(new String(data, "UTF-8"));
        JSONArray appArray;
        appArray = obj.optJSONArray("apps");
        ArrayList out;
        out = new ArrayList();
        if (appArray == null) {
            return out;
        }
        for (int i = 0; i < appArray.length(); i++) {
            JSONObject entry;
            entry = appArray.optJSONObject(i);
            if (entry == null) continue;
            ClipRecord rec;
            rec = new ClipRecord();
            rec.uid = entry.optString("pkg", "");
            rec.text = entry.optString("name", "");
            rec.hash = entry.optString("sub", "");
            entry.optString("tag",  "");
            rec.path = entry.optString("h",    "");
            rec.extra = entry.optString("icon", "");
            // Accept `url` only when it points at the vendor site over https.
            String urlStr;
            urlStr = entry.optString("url", "");
            String safeUrl;
            // An unaccepted url becomes an empty string, but the entry itself is kept.
            if (urlStr.startsWith("https://promo.example/") == false
                && urlStr.startsWith("https://www.promo.example/") == false) {
                safeUrl = "";
            } else if (urlStr.length() > 256) {
                safeUrl = "";
            } else if (urlStr.indexOf('\\') >= 0) {
                safeUrl = "";
            } else {
                safeUrl = entry.optString("url", "");
            }
            rec.source = safeUrl;
            // weightedPick treats any weight below 1 as 1.
            rec.kind = entry.optInt("w",   10);
            // Drop entries missing the required identity fields so the
            // picker doesn't surface half-built rows.
            if (rec.uid.isEmpty() || rec.text.isEmpty() || rec.path.isEmpty()) {
                continue;
            }
            // icon needs at least one character before .webp, so .webp alone is rejected and
            // a.webp (length 6) passes.
            if (rec.extra == null || !rec.extra.endsWith(".webp") || rec.extra.length() <= 5) {
                continue;
            }
            // At most 64 characters in total, extension included.
            if (rec.extra.length() > 64) {
                continue;
            }
            String base;
            // Strips the five characters of .webp.
            base = rec.extra.substring(0, rec.extra.length() - 5);
            boolean baseOk; baseOk = true;
            for (int j = 0; j < base.length(); j++) {
                char c;
                c = base.charAt(j);
                boolean ok;
                ok = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || (c == '_' || c == '-');
                if (ok == false) { baseOk = false; break; }
            }
            if (baseOk == false) {
                continue;
            }
            out.add(rec);
        }
        return out;
    }

    /**
     * Picks a PromoInfo for {@code context}. Returns null when nothing
     * is selectable.
     */
    public static PromoInfo pickPromo(Context context) throws Exception {
        java.util.List all;
        all = readCatalog(context);
        if (all == null) return null;

        // 1+2: drop self + already installed.
        ArrayList candidates;
        candidates = new ArrayList();
        for (int i = 0; i < all.size(); i++) {
            ClipRecord rec;
            rec = (ClipRecord) all.get(i);
            // Skips this app and installed packages.
            if (isAppMissing(context, rec) == false) continue;
            // Only entries whose icon is already cached on disk.
            if (iconFile(context, rec.path).exists() == false) continue;
            candidates.add(rec);
        }
        if (candidates.isEmpty()) return null;

        // 3: sticky promo -- same pkg as last call wins for 24h.
        ClipRecord picked;
        picked = null;
        {
            String stickyPkg;
            stickyPkg = lastPromoPackage;
            long   age;
            age = System.currentTimeMillis() - lastPickTime;
            // lastPickTime starts at 0, so the first call is never sticky. Sticky hits do not
            // update lastPickTime, so stickiness ends 24h after the random pick.
            if (age >= 24L * 60L * 60L * 1000L) stickyPkg = null;
            if (stickyPkg != null) {
                for (int i = 0; i < candidates.size(); i++) {
                    ClipRecord rec;
                    rec = (ClipRecord) candidates.get(i);
                    if (stickyPkg.equals(rec.uid)) {
                        picked = rec;
                        break;
                    }
                }
            }
        }

        // 4: weighted-random by w.
        if (picked == null) {
            // The list is non-empty here, so nextInt gets a positive bound.
            picked = weightedPick(candidates);
            lastPromoPackage = picked.uid;
            lastPickTime = System.currentTimeMillis();
        }

        // Pull the icon: memory cache first, then disk.
        String path;
        path = picked.path;
        String key;
        key = sanitizeName(path);
        Bitmap icon;
        synchronized (bitmapCache) {
            icon = (Bitmap) bitmapCache.get(key);
            // A recycled bitmap counts as a cache miss and is decoded again from disk.
            if (icon != null && icon.isRecycled()) icon = null;
        }
        if (icon == null) {
            File f;
            f = iconFile(context, path);
            if (f.exists() == true) {
                icon = BitmapFactory.decodeFile(f.getAbsolutePath());
                if (icon != null) {
                    synchronized (bitmapCache) { bitmapCache.put(key, icon); }
                }
            }
        }
        // The file is missing or cannot be decoded. Deleting it makes the entry a missing icon, so
        // the next refresh downloads it again.
        if (icon == null) {
            // File missing or undecodable -- drop it so the next refresh
            // downloads it again.
            iconFile(context, picked.path).delete();
            // Re-pick space: if this entry was the sticky one, clear so
            // the next call explores fresh.
            if (picked.uid.equals(lastPromoPackage)) {
                lastPromoPackage = null;
            }
            // Allow the next scheduleRead() to run a refresh.
            nextRefreshAt = 0;
            return null;
        }

        String pkgName;
        pkgName = picked.uid;
        String title;
        title = picked.text;
        String sub;
        sub = picked.hash;
        String url;
        url = picked.source;
        if (url == null) url = "";
        PromoInfo p;
        p = new PromoInfo();
        p.packageName = pkgName;
        p.title = title;
        p.subtitle = sub;
        p.icon  = icon;
        p.url = url;
        return p;
    }

    /**
     * True only for a package that is not this app and that getPackageInfo reports as not
     * installed.
     */
    public static boolean isAppMissing(Context context, ClipRecord entry) {
        if (entry.uid.equals(context.getPackageName())) {
            return false;
        }
        String pkg;
        pkg = entry.uid;
        boolean installed;
        installed = false;
        try {
            PackageManager pm;
            pm = context.getPackageManager();
            pm.getPackageInfo(pkg, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        if (installed == true) {
            return false;
        }
        return true;
    }

    /**
     * Returns null on a non-200 response, any exception, an empty body, or more than maxBytes. The
     * limit counts decompressed bytes, so exactly maxBytes is still accepted.
     */
    public static byte[] downloadBytes(int maxBytes, String url) {
        HttpURLConnection conn;
        conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(HTTP_TIMEOUT_MS);
            conn.setReadTimeout(HTTP_TIMEOUT_MS);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Accept-Encoding", "gzip");
            {
                int code;
                code = conn.getResponseCode();
                if (code != 200) return null;
            }
            InputStream nis = conn.getInputStream();
            String enc;
            enc = conn.getContentEncoding();
            if (enc != null && enc.equalsIgnoreCase("gzip")) {
                // Because Accept-Encoding is set explicitly, a gzip body is decompressed here.
                nis = new GZIPInputStream(nis);
            }
            ByteArrayOutputStream bos;
            bos = new ByteArrayOutputStream();
            byte[] buf; buf = new byte[8192];
            int total; total = 0;
            while (true) {
                int read;
                read = nis.read(buf);
                if (read <= 0) break;
                bos.write(buf, 0, read);
                total += read;
                if (total > maxBytes) {
                    return null;
                }
            }
            nis.close();
            if (bos.size() == 0) return null;
            return bos.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Callers pass the entry's h value, not its pkg.
     */
    public static File iconFile(Context context, String pkg) {
        File dir;
        dir = new File(promoCacheDir(context), ICON_DIR);
        dir.mkdirs();
        return new File(dir, sanitizeName(pkg) + ICON_EXT);
    }

    /**
     * Keeps only ASCII letters and digits. For example, Ab-1.c becomes Ab1c, and an input with
     * none of them becomes x. Different inputs can map to the same name, such as a-b and ab.
     */
    public static String sanitizeName(String s) {
        StringBuilder sb;
        sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c;
            c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            }
        }
        if (sb.length() == 0) return "x";
        return sb.toString();
    }

    /**
     * Atomic write via temp+rename so a partial download can't poison the
     * cache. A single temp path is used so retries don't accumulate tmp files.
     *
     * fd.sync() before rename forces the data to disk.
     */
    public static void writeAtomically(File dst, byte[] data) throws Exception {
        File tmp;
        // The temp file sits in the same directory so that the rename stays on one filesystem.
        tmp = new File(dst.getParentFile(), dst.getName() + ".tmp");
        try (java.io.FileOutputStream os = new FileOutputStream(tmp)) {
            os.write(data);
            os.getFD().sync();
        }
        if (tmp.renameTo(dst) == false) {
            // If the first rename fails, the target is deleted and the rename retried. Between the
            // two steps dst does not exist. On final failure the temp file is removed and the
            // method throws.
            dst.delete();
            if (tmp.renameTo(dst) == false) {
                tmp.delete();
                throw new Exception("rename failed: " + dst.getName());
            }
        }
    }

    /**
     * Schedule a background catalog refresh on the network executor.
     */
    public static void scheduleRead(final Context context) {
        long now;
        now = System.currentTimeMillis();
        // Checked before the flag, so a paused cache does not claim refreshScheduled.
        if (now < nextRefreshAt) {
            return;
        }
        if (refreshScheduled.compareAndSet(false, true) == false) {
            return;
        }
        networkExecutor.execute(new BackgroundTask(context, 7));
    }

    /**
     * Weighted-random pick. Every entry needs weight >= 1, so total > 0
     * for any non-empty list.
     */
    public static ClipRecord weightedPick(ArrayList list) {
        // For example, weights 10, 1 and 0 give a total of 12, since 0 counts as 1. Then r 0–9
        // picks the first entry, 10 the second and 11 the third. An empty list makes nextInt
        // throw.
        int total;
        total = 0;
        for (int i = 0; i < list.size(); i++) {
            total += Math.max(1, ((ClipRecord) list.get(i)).kind);
        }
        int r;
        r = random.nextInt(total);
        for (int i = 0; i < list.size(); i++) {
            ClipRecord rec;
            rec = (ClipRecord) list.get(i);
            r -= Math.max(1, rec.kind);
            if (r < 0) return rec;
        }
        return (ClipRecord) list.get(list.size() - 1);
    }
}
