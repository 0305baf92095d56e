/*
 * Captures the arguments for a flag update on one clipping so the update can run later. invoke
 * casts its argument to db.DbConnection and passes all six fields to ClippingDao_Impl.updateFlag,
 * then returns its result unchanged.
 */
package com.obdezo.clipboard.database;

public final class ClippingFlagFn implements functions.UnaryFunction {
    public final boolean flag;
    public final long id;
    public final long groupId;
    public final String uid;
    public final long order;
    public final String name;

    public ClippingFlagFn(long id, String uid, boolean flag, long groupId, long order, String name) {
        this.flag = flag;
        this.id = id;
        this.groupId = groupId;
        this.uid = uid;
        this.order = order;
        this.name = name;
    }

    @Override
    public final Object invoke(Object obj) {
        return ClippingDao_Impl.updateFlag(this.flag, this.id, this.groupId, this.uid, this.order, this.name, (db.DbConnection) obj);
    }
}
