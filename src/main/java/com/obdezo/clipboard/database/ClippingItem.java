package com.obdezo.clipboard.database;

import java.io.Serializable;
import java.util.Locale;
import java.util.UUID;

/**
 * One row of table clipping. The field names are also the keys Gson reads and writes in backups.
 */
public class ClippingItem implements Serializable {

    private long id;
    private String title;
    private String content;
    private long timestamp;
    private long timestamp_order;
    private boolean pinned;
    private long groupid;
    // The NOT NULL text columns start at their schema defaults, so a new item inserts as is.
    private String uid = "";
    private String groupUid = "clipboard";
    private long updatedAt;
    private boolean deleted;
    private String lastEditor = "";
    private String imageSha256 = "";
    private String extraJson = "";
    private String imagePath;
    private String thumbPath;
    private String mime = "text/plain";
    private String contentHash;
    private int width;
    private int height;
    private long sizeBytes;
    /**
     * True when content holds only the first characters, as the preview queries read it. Not a
     * column, and neither serialized nor written to backups.
     */
    private transient boolean contentPreview;

    /** A new clip gets a random uid, so each one built is distinct for sync. */
    public ClippingItem() {
        uid = UUID.randomUUID().toString();
    }

    /** A new clip; timestamp serves as both timestamp and timestamp_order. */
    public ClippingItem(String title, String content, long timestamp, boolean pinned,
                        long groupid) {
        this();
        this.title = title;
        this.content = content;
        this.timestamp = timestamp;
        this.timestamp_order = timestamp;
        this.pinned = pinned;
        this.groupid = groupid;
    }

    /**
     * The mime test matches its case exactly, while the queries' LIKE 'image/%' ignores ASCII
     * case.
     */
    public boolean isImage() {
        return mime != null && mime.startsWith("image/");
    }

    public boolean isText() {
        return !isImage();
    }

    public boolean isContentPreview() {
        return contentPreview;
    }

    public void setContentPreview(boolean contentPreview) {
        this.contentPreview = contentPreview;
    }

    /** The thumbnail path, or the image path when there is no thumbnail. */
    public String getThumbOrImagePath() {
        return thumbPath != null && !thumbPath.isEmpty() ? thumbPath : imagePath;
    }

    /**
     * Width x height and file size of an image, such as "1920×1080 · 2.4 MB", leaving out what
     * is unknown (0). Never null: "" when nothing is known.
     */
    public String getImageInfoSummary() {
        StringBuilder sb = new StringBuilder();
        if (width > 0 && height > 0) {
            sb.append(width).append('\u00D7').append(height);
        }
        if (sizeBytes > 0) {
            if (sb.length() > 0) sb.append(" \u00B7 ");
            if (sizeBytes < 1024) {
                sb.append(sizeBytes).append(" B");
            } else if (sizeBytes < 1024 * 1024) {
                sb.append(String.format(Locale.US, "%.1f KB", sizeBytes / 1024.0));
            } else {
                sb.append(String.format(Locale.US, "%.1f MB", sizeBytes / (1024.0 * 1024.0)));
            }
        }
        return sb.toString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp_order() {
        return timestamp_order;
    }

    public void setTimestamp_order(long timestamp_order) {
        this.timestamp_order = timestamp_order;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public long getGroupid() {
        return groupid;
    }

    public void setGroupid(long groupid) {
        this.groupid = groupid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(String groupUid) {
        this.groupUid = groupUid;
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
        return lastEditor;
    }

    public void setLastEditor(String lastEditor) {
        this.lastEditor = lastEditor;
    }

    public String getImageSha256() {
        return imageSha256;
    }

    public void setImageSha256(String imageSha256) {
        this.imageSha256 = imageSha256;
    }

    public String getExtraJson() {
        return extraJson;
    }

    public void setExtraJson(String extraJson) {
        this.extraJson = extraJson;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getContentHash() {
        return contentHash;
    }

    public void setContentHash(String contentHash) {
        this.contentHash = contentHash;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public void setSizeBytes(long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }
}
