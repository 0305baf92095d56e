/*
 * One device entry of a sync manifest; keys outside deviceKeys land in extras.
 */
package app.sync;

import com.google.gson.JsonObject;

public final class SyncDevice {
    public String deviceId = "";
    public String name = "";
    public String platform = "";
    public long lastSyncAt;
    public int maxSchema;
    public JsonObject extras;
}
