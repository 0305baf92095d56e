/*
 * Captures an id, uid and name, and on invoke calls ClippingDao_Impl.updateNameByUid with the
 * connection, passing uid and name ahead of id.
 */
package com.obdezo.clipboard.database;

public final class ClippingUidFn implements functions.UnaryFunction {
    public final String uid;
    public final String name;
    public final long id;

    public ClippingUidFn(long id, String uid, String name) {
        this.uid = uid;
        this.name = name;
        this.id = id;
    }

    @Override
    public final Object invoke(Object obj) {
        return ClippingDao_Impl.updateNameByUid(this.uid, this.name, this.id, (db.DbConnection) obj);
    }
}
