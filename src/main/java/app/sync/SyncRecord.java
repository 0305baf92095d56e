/*
 * Common accessors for sync records: update time, uid and last editor.
 */
package app.sync;

public interface SyncRecord {
    long getUpdatedAt();
    String getUid();
    String getLastEditor();
}
