/*
 * Holds one clip group as a sync record and builds it from a JSON object through SyncJson's
 * lenient readers, so absent or null keys fall back to empty strings, zero or false.
 */
package app.sync;

import com.google.gson.JsonObject;

public final class ClipGroup implements SyncRecord {
    public String uid = "";
    public String name = "";
    public int sortOrder;
    public long updatedAt;
    public boolean deleted;
    public String lastEditor = "";
    public JsonObject extras;

    public static ClipGroup fromJson(JsonObject obj) {
        ClipGroup g = new ClipGroup();
        g.uid = SyncJson.readString(obj, "uid", "");
        g.name = SyncJson.readString(obj, "name", "");
        g.sortOrder = (int) SyncJson.readLong(obj, "sortOrder");
        g.updatedAt = SyncJson.readLong(obj, "updatedAt");
        g.deleted = SyncJson.readBoolean(obj, "deleted");
        g.lastEditor = SyncJson.readString(obj, "lastEditor", "");
        // Keys outside groupKeys are kept here so unmodelled fields survive; the value is null
        // when there are none.
        g.extras = SyncJson.extractExtras(obj, SyncJson.groupKeys);
        return g;
    }

    @Override public long getUpdatedAt() { return updatedAt; }
    @Override public String getUid() { return uid; }
    @Override public String getLastEditor() { return lastEditor; }
}
