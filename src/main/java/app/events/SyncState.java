/*
 * A plain mutable holder of sync fields, with no logic or synchronization.
 */
package app.events;

public final class SyncState {
    public int retryCount;
    public boolean isEnabled;
    public boolean isPending;
    public String accountId;
    public long lastSyncTime;
    public String token;
}
