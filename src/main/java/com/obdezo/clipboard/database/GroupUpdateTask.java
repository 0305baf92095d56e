/*
 * Moves each listed clipping into one target group through the DatabaseManager's clipping DAO,
 * adding each updateGroup return value to counter[0] so the caller can read the total after run.
 * Null entries and items already in the target group are skipped and add nothing. The same name,
 * order and uid are passed for every item.
 */
package com.obdezo.clipboard.database;

import java.util.List;

public final class GroupUpdateTask implements Runnable {
    public final DatabaseManager dao;
    public final List items;
    public final long groupId;
    public final String uid;
    public final String name;
    public final long order;
    /**
     * A shared one-element accumulator; run only adds to it and never resets it.
     */
    public final int[] counter;

    public GroupUpdateTask(DatabaseManager dao, List items, long groupId, int[] counter, String name, long order, String uid) {
        this.dao = dao;
        this.items = items;
        this.groupId = groupId;
        this.counter = counter;
        this.name = name;
        this.order = order;
        this.uid = uid;
    }

    @Override
    public final void run() {
        DatabaseManager dao = this.dao;
        dao.getClass();
        for (ClippingItem item : (List<ClippingItem>) this.items) {
            if (item == null) {
                continue;
            }
            int[] counter = this.counter;
            long itemGroupId = item.getGroupid();
            long groupId = this.groupId;
            // Only items whose group differs are updated. For example, with groupId 5, an item
            // already in group 5 makes no DAO call and leaves counter[0] as it was.
            if (itemGroupId != groupId) {
                counter[0] = counter[0]
                        + dao.clippingDao.updateGroup(
                        item.getId(),
                        item.getUid(),
                        groupId,
                        this.name,
                        this.order,
                        this.uid
                );
            }
        }
    }
}
