/*
 * Serializable group record whose equality and hash depend only on the name, compared
 * case-insensitively, while id, sort order and sync fields are ignored. Every new instance gets a
 * random UUID uid and the current time as updatedAt. The getters turn a null text field into "".
 */
package com.obdezo.clipboard.database;

import java.io.Serializable;
import java.util.UUID;

public class GroupItem implements Serializable {

    private long id;
    private String uid = "";
    private long updatedAt;
    private boolean deleted;
    private String lastEditor = "";
    private String extraJson = "";
    private String name = "";
    private int sortOrder = 0;

    /**
     * Called by both constructors, so two groups created with the same name still get different
     * uids.
     */
    private void initSyncMeta() {
        uid = UUID.randomUUID().toString();
        updatedAt = System.currentTimeMillis();
        deleted = false;
        lastEditor = "";
        extraJson = "";
    }

    public GroupItem(String name) {
        this.name = name;
        this.sortOrder = 0;
        initSyncMeta();
    }

    public GroupItem() {
        this.sortOrder = 0;
        initSyncMeta();
    }

    public String getUid() {
        return uid == null ? "" : uid;
    }

    public void setUid(String uid) {
        // An empty or null uid is never stored: a fresh random UUID takes its place.
        this.uid = uid == null || uid.isEmpty() ? UUID.randomUUID().toString() : uid;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getLastEditor() {
        return lastEditor == null ? "" : lastEditor;
    }

    public void setLastEditor(String lastEditor) {
        this.lastEditor = lastEditor == null ? "" : lastEditor;
    }

    public String getExtraJson() {
        return extraJson == null ? "" : extraJson;
    }

    public void setExtraJson(String extraJson) {
        this.extraJson = extraJson == null ? "" : extraJson;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0. Such a group equals only itself, because equals requires a
        // non-null name on the left.
        if (name == null) return 0;
        // Fold each code point the way equalsIgnoreCase compares, independent of the default locale.
        int h = 0;
        for (int i = 0; i < name.length(); ) {
            int cp = name.codePointAt(i);
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
            i += Character.charCount(cp);
        }
        return h;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof GroupItem)) return false;
        GroupItem o = (GroupItem) obj;
        // Two different objects with null names are not equal.
        return name != null && name.equalsIgnoreCase(o.name);
    }
}
