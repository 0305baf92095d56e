/*
 * Declares the reads and writes on the clipping table that DatabaseManager uses. Preview reads
 * return content cut to previewLength, and DatabaseManager flags those rows through
 * toClippingItems so that getText refetches the full text with getContentById. Writes that change
 * a row take a timestamp and an editor id, the values LiveVersion reads back as updated_at and
 * last_editor. Removal marks rows deleted instead of dropping them.
 */
package com.obdezo.clipboard.database;

import java.util.List;

/**
 * Room DAO of table clipping, implemented by ClippingDao_Impl. Deletion is soft: deleted = 1 marks
 * a tombstone that only the sync reads see. The preview queries cut content to its first
 * previewLength characters.
 */
public interface ClippingDao {

    void insert(ClippingItem item);

    long insertAndGetId(ClippingItem item);

    void insertOrReplace(List<ClippingItem> items);

    void insertOrReplace(ClippingItem... items);

    void update(ClippingItem item);

    void updateAll(List<ClippingItem> items);

    List<ClippingItem> getAll();

    List<ClippingItem> getAllForSync();

    List<ClippingItem> getAllClipboard();

    List<ClippingItem> getAllClipboardPreview(int previewLength);

    List<Long> findTextsMissingHash(int limit);

    /**
     * DatabaseManager.deleteGroup passes previewLength 0, since it needs the group's rows only to
     * move them to the clipboard.
     */
    List<ClippingItem> getAllGroupPreview(long groupId, int previewLength);

    List<ClippingItem> getAllSnippetPreview(int previewLength);

    List<ClippingItem> getTopClipboardPreview(int previewLength, int limit);

    void deleteByIdsDirect(List<Long> ids, long ts, String editor);

    void softDeleteById(long id, long ts, String editor);

    /**
     * DatabaseManager.delete sends at most 999 ids per call, so 2500 ids go out as 999, 999 and
     * 502.
     */
    void softDeleteByIds(List<Long> ids, long ts, String editor);

    void truncateContentByIds(List<Long> ids, int maxChars);

    List<ClippingItem> listImage(int limit, int offset);

    int countClipboard();

    Long findIdByUid(String uid);

    ClippingItem findByUid(String uid);

    ClippingItem findByContent(String content, long groupid);

    ClippingItem getLastInserted(long groupid);

    void linkImagePaths(long id, String imagePath, String thumbPath);

    void setImageSha(long id, String sha);

    void setTextHash(long id, String hash);

    List<ClippingItem> findImagesNotLinked();

    List<ClippingItem> findImagesMissingSha(int limit);

    List<Long> listTextIdsAfter(long afterId, int limit);

    Long findTextIdByHash(String hash, long gid);

    List<Long> findOversized(long maxBytes);

    /**
     * deleteFile adds this to countByThumbPath and removes a file only when both are zero.
     */
    int countByImagePath(String imagePath);

    int countByThumbPath(String thumbPath);

    int claimOwnerless(String newOwner);

    void purgeAll();

    void purgeLive();

    int purgeTombstones(long beforeTs);

    int fixTextHash(long id, String newHash);

    int existsImageHash(String hash);

    List<String> getReferencedImageSha();

    Long getTotalImageBytes();

    String getLastContentHash(long groupid);

    List<LiveVersion> getLiveVersions();

    List<LiveVersion> getVersionsByUids(List<String> uids);

    int updateEdited(long id, String uid, String title, String content, String contentHash, long ts,
                     long updatedAt, String editor);

    int updatePinned(long id, String uid, boolean pinned, long ts, long updatedAt, String editor);

    int updateGroup(long id, String uid, long groupid, String groupUid, long ts, String editor);

    int updateOrder(long id, String uid, long order, long ts, String editor);

    void touchClip(long id, long ts, long updatedAt, String editor);

    long getMaxUpdatedAt(String editor);

    Long findUpdatedAtByUid(String uid);

    /**
     * Returns the whole content, which getText reads for items whose content holds only a preview.
     */
    String getContentById(long id);

    String getContentChunk(long id, int offset, int length);
}
