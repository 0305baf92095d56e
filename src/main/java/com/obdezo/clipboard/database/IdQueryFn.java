/*
 * Binds a single id to one of seven DAO operations chosen by kind, run when invoke receives a
 * connection. Kinds 0 and 1 treat the id as a clipping id, kinds 2 to 4 pass it to
 * ClippingDao_Impl's group-id methods, and kind 5 and above go to GroupDao_Impl.
 */
package com.obdezo.clipboard.database;

public final class IdQueryFn implements functions.UnaryFunction {
    public final long id;
    public final int kind;

    public IdQueryFn(long id, int kind) {
        this.kind = kind;
        this.id = id;
    }

    @Override
    public final Object invoke(Object obj) {

        // Any kind outside 0 to 5, negatives included, lands on deleteGroupById.
        switch (this.kind) {
            case 0:
                return ClippingDao_Impl.queryById(this.id, (db.DbConnection) obj);
            case 1:
                return ClippingDao_Impl.deleteById(this.id, (db.DbConnection) obj);
            case 2:
                return ClippingDao_Impl.queryByGroupId(this.id, (db.DbConnection) obj);
            case 3:
                return ClippingDao_Impl.deleteByGroupId(this.id, (db.DbConnection) obj);
            case 4:
                return ClippingDao_Impl.countByGroupId(this.id, (db.DbConnection) obj);
            case 5:
                return GroupDao_Impl.queryGroupById(this.id, (db.DbConnection) obj);
            default:
                return GroupDao_Impl.deleteGroupById(this.id, (db.DbConnection) obj);
        }
    }
}
