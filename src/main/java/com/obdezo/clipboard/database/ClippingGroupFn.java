/*
 * Binds a clipping id, uid, target group id and order so that ClippingDao_Impl.updateGroupAndOrder
 * can be called later with the connection passed to invoke; the result is returned unchanged.
 */
package com.obdezo.clipboard.database;

public final class ClippingGroupFn implements functions.UnaryFunction {

    public final long id;
    public final long groupId;
    public final String uid;
    public final long order;

    /**
     * The parameter order here is (id, groupId, order, uid), but updateGroupAndOrder receives uid
     * before order.
     */
    public ClippingGroupFn(long id, long groupId, long order, String uid) {
        this.id = id;
        this.groupId = groupId;
        this.uid = uid;
        this.order = order;
    }

    @Override
    public final Object invoke(Object obj) {
        return ClippingDao_Impl.updateGroupAndOrder(this.id, this.groupId, this.uid, this.order, (db.DbConnection) obj);
    }
}
