/*
 * Holds a uid, an int order and a list, and on invoke passes them with the given connection to
 * ClippingDao_Impl.updateOrderForList, returning that call's result.
 */
package com.obdezo.clipboard.database;

import java.util.List;

public final class ClippingListInsertFn implements functions.UnaryFunction {
    public final String uid;
    public final int order;
    public final List ids;

    public ClippingListInsertFn(String uid, int order, List ids) {
        this.uid = uid;
        this.order = order;
        this.ids = ids;
    }

    @Override
    public final Object invoke(Object obj) {
        return ClippingDao_Impl.updateOrderForList(this.uid, this.order, this.ids, (db.DbConnection) obj);
    }
}
