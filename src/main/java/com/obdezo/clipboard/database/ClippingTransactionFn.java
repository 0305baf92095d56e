/*
 * Holds one page request, a limit and offset within a group, and on invoke runs
 * ClippingDao_Impl.queryPageInGroup with the given connection, passing offset before groupId.
 */
package com.obdezo.clipboard.database;

public final class ClippingTransactionFn implements functions.UnaryFunction {
    public final int limit;
    public final long groupId;
    public final int offset;

    public ClippingTransactionFn(int limit, long groupId, int offset) {
        this.limit = limit;
        this.offset = offset;
        this.groupId = groupId;
    }

    @Override
    public final Object invoke(Object obj) {
        return ClippingDao_Impl.queryPageInGroup(this.limit, this.offset, this.groupId, (db.DbConnection) obj);
    }
}
