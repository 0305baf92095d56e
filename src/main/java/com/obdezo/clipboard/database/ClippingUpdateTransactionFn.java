/*
 * Bundles an id, uid, group id, name, order and note for one
 * ClippingDao_Impl.updateClippingDetails call, made when invoke receives a connection. The fields
 * are passed in constructor order and the result is returned as is.
 */
package com.obdezo.clipboard.database;

public final class ClippingUpdateTransactionFn implements functions.UnaryFunction {
    public final String uid;
    public final long id;
    public final String name;
    public final long order;
    public final String note;
    public final long groupId;

    public ClippingUpdateTransactionFn(long id, String uid, long groupId, String name, long order, String note) {
        this.id = id;
        this.uid = uid;
        this.groupId = groupId;
        this.name = name;
        this.order = order;
        this.note = note;
    }

    @Override
    public final Object invoke(Object obj) {
        return ClippingDao_Impl.updateClippingDetails(this.id, this.uid, this.groupId, this.name, this.order, this.note, (db.DbConnection) obj);
    }
}
