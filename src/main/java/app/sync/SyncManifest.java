/*
 * Parses a sync manifest root object into its format, schema version, device list and leftover
 * extras, with deviceFromJson turning each device object into a SyncDevice.
 */
package app.sync;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public final class SyncManifest {
    public String format = "Clipboard+Sync";
    public int schemaVersion = 1;
    public final ArrayList devices = new ArrayList<>();
    public JsonObject extras;

    public static SyncManifest fromJson(JsonObject root) {
        SyncManifest m = new SyncManifest();
        // fromJson does not keep the field defaults: a root without format or schemaVersion yields
        // "" and 0, not "Clipboard+Sync" and 1.
        m.format = SyncJson.readString(root, "format", "");
        m.schemaVersion = (int) SyncJson.readLong(root, "schemaVersion");
        // A devices value that is not an array leaves the list empty, and because devices is in
        // manifestKeys it never reaches extras.
        if (root.has("devices") && root.get("devices").isJsonArray()) {
            JsonArray arr = root.getAsJsonArray("devices");
            for (JsonElement el : arr) {
                // Non-object elements such as numbers or nulls are skipped.
                if (el.isJsonObject()) {
                    m.devices.add(deviceFromJson(el.getAsJsonObject()));
                }
            }
        }
        m.extras = SyncJson.extractExtras(root, SyncJson.manifestKeys);
        return m;
    }

    private static SyncDevice deviceFromJson(JsonObject o) {
        SyncDevice d = new SyncDevice();
        d.deviceId = SyncJson.readString(o, "deviceId", "");
        d.name = SyncJson.readString(o, "name", "");
        d.platform = SyncJson.readString(o, "platform", "");
        d.lastSyncAt = SyncJson.readLong(o, "lastSyncAt");
        d.maxSchema = (int) SyncJson.readLong(o, "maxSchema");
        d.extras = SyncJson.extractExtras(o, SyncJson.deviceKeys);
        return d;
    }
}
