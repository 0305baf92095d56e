/*
 * Runs batch work through a DatabaseManager's clipping DAO and adds a running total into
 * counter[0], a one-element array the caller keeps so it can read the total after run. The
 * constructor used sets kind: the ArrayList form deletes in chunks, and the LinkedHashMap form
 * writes one order value per item. Every DAO call receives the same groupId and uid. For deletes
 * the total grows by batch size; for order updates it grows by each DAO return value.
 */
package com.obdezo.clipboard.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class DeleteOrUpdateOrderTask implements Runnable {
    public final int kind;
    public final DatabaseManager dao;
    public final long groupId;
    public final String uid;
    /**
     * A shared accumulator that run adds into and never resets, so several tasks given one array
     * sum into it.
     */
    public final int[] counter;
    /**
     * This is an ArrayList when kind is 0 and a LinkedHashMap from ClippingItem to Long when kind
     * is 1; run casts it according to kind.
     */
    public final Object items;

    public DeleteOrUpdateOrderTask(DatabaseManager dao, ArrayList items, long groupId, String uid, int[] counter) {
        this.kind = 0;
        this.dao = dao;
        this.items = items;
        this.groupId = groupId;
        this.uid = uid;
        this.counter = counter;
    }

    public DeleteOrUpdateOrderTask(DatabaseManager dao, LinkedHashMap items, int[] counter, long groupId, String uid) {
        this.kind = 1;
        this.dao = dao;
        this.items = items;
        this.counter = counter;
        this.groupId = groupId;
        this.uid = uid;
    }

    @Override
    public final void run() {

        switch (this.kind) {
            case 0: {
                DatabaseManager dao = this.dao;
                int i = 0;
                // Delete in batches of at most 999 ids
                while (i < ((ArrayList) this.items).size()) {
                    // The chunk end is clamped to the list size: with 2100 items the slices are
                    // 0–999, 999–1998 and 1998–2100, which gives 999, 999 and 102 items. Each
                    // slice is copied into a new ArrayList, so the DAO receives a copy rather than
                    // a subList view.
                    ArrayList batch = new ArrayList(((ArrayList) this.items).subList(i, Math.min(999 + i, ((ArrayList) this.items).size())));
                    dao.clippingDao.deleteByIdsDirect(batch, this.groupId, this.uid);
                    int[] counter = this.counter;
                    // This adds the batch size rather than any DAO result, so the total counts the
                    // items submitted.
                    counter[0] = counter[0] + batch.size();
                    i += 999;
                }
                return;
            }
            default: {
                DatabaseManager dao = this.dao;
                dao.getClass();
                // A LinkedHashMap iterates in insertion order, so the updates run in the order the
                // caller added the entries. Each value is unboxed from Long, so a null value
                // throws NullPointerException.
                for (Map.Entry entry : (Set<Map.Entry>) ((LinkedHashMap) this.items).entrySet()) {
                    ClippingItem clippingItem = (ClippingItem) entry.getKey();
                    int[] counter = this.counter;
                    int previous = counter[0];
                    long id = clippingItem.getId();
                    String itemUid = clippingItem.getUid();
                    long order = (Long) entry.getValue();
                    long groupId = this.groupId;
                    String uid = this.uid;
                    // The DAO's return value is added to the total read just before the call.
                    counter[0] = dao.clippingDao.updateOrder(id, itemUid, order, groupId, uid) + previous;
                }
                return;
            }
        }
    }
}
