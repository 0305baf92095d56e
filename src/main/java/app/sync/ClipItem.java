/*
 * Holds one clipboard entry, text or image, as a sync record and builds it from a JSON object with
 * SyncJson's readers. The field initializers and fromJson use the same defaults, so a missing
 * groupUid gives "clipboard" and a missing mime gives "text/plain" either way.
 */
package app.sync;

import com.google.gson.JsonObject;

public final class ClipItem implements SyncRecord {
    public String uid = "";
    public String groupUid = "clipboard";
    public String title = "";
    public String content = "";
    public boolean pinned;
    public long timestamp;
    public long timestampOrder;
    public String mime = "text/plain";
    public String imageSha256 = "";
    public int width;
    public int height;
    public long sizeBytes;
    public long updatedAt;
    public boolean deleted;
    public String lastEditor = "";
    public JsonObject extras;

    public static ClipItem fromJson(JsonObject obj) {
        ClipItem it = new ClipItem();
        it.uid = SyncJson.readString(obj, "uid", "");
        it.groupUid = SyncJson.readString(obj, "groupUid", "clipboard");
        it.title = SyncJson.readString(obj, "title", "");
        it.content = SyncJson.readString(obj, "content", "");
        it.pinned = SyncJson.readBoolean(obj, "pinned");
        it.timestamp = SyncJson.readLong(obj, "timestamp");
        it.timestampOrder = SyncJson.readLong(obj, "timestampOrder");
        it.mime = SyncJson.readString(obj, "mime", "text/plain");
        it.imageSha256 = SyncJson.readString(obj, "imageSha256", "");
        // Width and height are read as longs and narrowed to int; absent ones read as 0.
        it.width = (int) SyncJson.readLong(obj, "width");
        it.height = (int) SyncJson.readLong(obj, "height");
        it.sizeBytes = SyncJson.readLong(obj, "sizeBytes");
        it.updatedAt = SyncJson.readLong(obj, "updatedAt");
        it.deleted = SyncJson.readBoolean(obj, "deleted");
        it.lastEditor = SyncJson.readString(obj, "lastEditor", "");
        // For {"uid":"a","color":"red"}, only color is outside clipKeys, so extras becomes
        // {"color":"red"}; with no unknown keys it stays null.
        it.extras = SyncJson.extractExtras(obj, SyncJson.clipKeys);
        return it;
    }

    @Override public long getUpdatedAt() { return updatedAt; }
    @Override public String getUid() { return uid; }
    @Override public String getLastEditor() { return lastEditor; }
}
