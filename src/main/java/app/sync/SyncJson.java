/*
 * Gathers the known key set of each JSON record type and the lenient field readers that ClipItem,
 * ClipGroup and SyncManifest parse with. extractExtras splits off keys absent from a known set,
 * and mergeExcluding copies such entries across.
 */
package app.sync;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

public abstract class SyncJson {
    /**
     * Each set lists the keys its type reads itself, and any other key counts as an extra.
     */
    public static final HashSet clipKeys = new HashSet(Arrays.asList(
            "uid", "groupUid", "title", "content", "pinned", "timestamp",
            "timestampOrder", "mime", "imageSha256", "width", "height",
            "sizeBytes", "updatedAt", "deleted", "lastEditor"));

    public static final HashSet groupKeys = new HashSet(Arrays.asList(
            "uid", "name", "sortOrder", "updatedAt", "deleted", "lastEditor"));

    public static final HashSet manifestKeys = new HashSet(Arrays.asList(
            "format", "schemaVersion", "devices"));

    public static final HashSet deviceKeys = new HashSet(Arrays.asList(
            "deviceId", "name", "platform", "lastSyncAt", "maxSchema"));

    /**
     * Absent or JSON null keys yield false, and any exception from the conversion is swallowed, so
     * malformed input also reads as false.
     */
    public static boolean readBoolean(JsonObject o, String k) {
        try {
            if (o.has(k) && !o.get(k).isJsonNull()) {
                return o.get(k).getAsBoolean();
            }
        } catch (Throwable ignored) {}
        return false;
    }

    // Copies every entry of src whose key is not in exclude into dst.
    public static void mergeExcluding(JsonObject dst, JsonObject src, HashSet exclude) {
        // A null src adds nothing, so an extras field left null can be passed straight in.
        if (src == null) return;
        for (Map.Entry<String, JsonElement> e : src.entrySet()) {
            if (!exclude.contains(e.getKey())) {
                dst.add(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * Follows the same fallback as readBoolean: missing, null or unconvertible values all give 0L.
     */
    public static long readLong(JsonObject o, String k) {
        try {
            if (o.has(k) && !o.get(k).isJsonNull()) {
                return o.get(k).getAsLong();
            }
        } catch (Throwable ignored) {}
        return 0L;
    }

    public static String readString(JsonObject o, String k, String def) {
        // Unlike the other readers, this has no try block, so an exception from getAsString
        // reaches the caller.
        if (o.has(k) && !o.get(k).isJsonNull()) {
            return o.get(k).getAsString();
        }
        return def;
    }

    // Collects the entries whose keys are not known; null when there are none.
    public static JsonObject extractExtras(JsonObject o, HashSet known) {
        JsonObject ex = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!known.contains(e.getKey())) {
                ex.add(e.getKey(), e.getValue());
            }
        }
        return ex.size() == 0 ? null : ex;
    }
}
