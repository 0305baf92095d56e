package app.sync;

/** What a device or segment file says about itself in its header. */
public final class DeviceFileInfo {
    /** 0 when the file has no readable schemaVersion. */
    public int schemaVersion;
}
