/*
 * Binds a uid and id pair to one of five ClippingDao_Impl operations, chosen by kind and run when
 * invoke is handed a connection; the DAO's return value comes back unchanged.
 */
package com.obdezo.clipboard.database;

public final class ClippingQueryFn implements functions.UnaryFunction {
    public final String uid;
    public final long id;
    public final int kind;

    /**
     * Unlike most sibling functions here, this constructor takes kind first.
     */
    public ClippingQueryFn(int kind, long id, String uid) {
        this.kind = kind;
        this.uid = uid;
        this.id = id;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        db.DbConnection connection = (db.DbConnection) obj;
        // Kinds 0 to 3 map to query, delete, update and count; kind 4 and any value outside 0 to 3
        // end in existsByUidAndId.
        switch (i) {
            case 0:
                return ClippingDao_Impl.queryByUidAndId(this.uid, this.id, connection);
            case 1:
                return ClippingDao_Impl.deleteByUidAndId(this.uid, this.id, connection);
            case 2:
                return ClippingDao_Impl.updateByUidAndId(this.uid, this.id, connection);
            case 3:
                return ClippingDao_Impl.countByUidAndId(this.uid, this.id, connection);
            default:
                return ClippingDao_Impl.existsByUidAndId(this.uid, this.id, connection);
        }
    }
}
