/*
 * Captures two clipping ids, a uid, a group id and a name, then on invoke forwards them to
 * ClippingDao_Impl.moveClipping with the connection. The constructor takes uid second, while the
 * DAO call passes toId before uid.
 */
package com.obdezo.clipboard.database;

public final class ClippingMoveFn implements functions.UnaryFunction {
    public final long fromId;
    public final String uid;
    public final long toId;
    public final long groupId;
    public final String name;

    public ClippingMoveFn(long fromId, String uid, long toId, long groupId, String name) {
        this.fromId = fromId;
        this.toId = toId;
        this.uid = uid;
        this.groupId = groupId;
        this.name = name;
    }

    @Override
    public final Object invoke(Object obj) {
        return ClippingDao_Impl.moveClipping(this.fromId, this.toId, this.uid, this.groupId, this.name, (db.DbConnection) obj);
    }
}
