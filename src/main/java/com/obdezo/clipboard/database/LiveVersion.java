package com.obdezo.clipboard.database;

/**
 * The sync version of one row, as the getLiveVersions and getVersionsByUids queries read it: the
 * columns are aliased to these field names.
 */
public class LiveVersion {
    public String uid;
    public long updatedAt;
    public String lastEditor;
    public String imageSha256;
    public boolean deleted;
}
