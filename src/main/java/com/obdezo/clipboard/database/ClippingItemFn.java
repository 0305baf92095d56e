/*
 * Wraps one ClippingItem and its DAO so that a single insert, update or delete can run once invoke
 * is given a connection; kind picks which one.
 */
package com.obdezo.clipboard.database;

public final class ClippingItemFn implements functions.UnaryFunction {

    public final int kind;
    public final ClippingDao_Impl dao;
    public final ClippingItem item;

    public ClippingItemFn(ClippingDao_Impl dao, ClippingItem item, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.item = item;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        db.DbConnection connection = (db.DbConnection) obj;
        // Kind 0 inserts and kind 1 updates; any other value, negatives included, falls through to
        // deleteItem.
        switch (i) {
            case 0:
                return ClippingDao_Impl.insertItem(this.dao, this.item, connection);
            case 1:
                return ClippingDao_Impl.updateItem(this.dao, this.item, connection);
            default:
                return ClippingDao_Impl.deleteItem(this.dao, this.item, connection);
        }
    }
}
