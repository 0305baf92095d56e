package com.obdezo.clipboard.database;

import java.util.List;

/**
 * Room DAO of table group1, implemented by GroupDao_Impl. Deletion is soft: deleted = 1 marks a
 * tombstone that only the sync reads see.
 */
public interface GroupDao {

    void insert(GroupItem item);

    void insertOrReplace(GroupItem... groups);

    void insertOrReplace(List<GroupItem> groups);

    void update(GroupItem item);

    void updateAll(List<GroupItem> groups);

    List<GroupItem> getAll();

    List<GroupItem> getAllForSync();

    List<LiveVersion> getLiveVersions();

    GroupItem findByUid(String uid);

    GroupItem findLiveByName(String name);

    boolean existsByName(String name);

    String findUidById(long id);

    int count();

    long getMaxUpdatedAt(String editor);

    int claimOwnerless(String editor);

    void softDeleteById(long id, long now, String editor);

    void softDeleteByIds(List<Long> ids, long now, String editor);

    int purgeTombstones(long before);

    void purgeAll();

    void purgeLive();
}
