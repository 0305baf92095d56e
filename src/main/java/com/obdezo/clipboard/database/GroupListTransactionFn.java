/*
 * Wraps a list and a DAO so the whole list is inserted or deleted in one DAO call once invoke
 * receives a connection. Kind 0 selects insertList and any other value selects deleteList, and the
 * DAO's result is returned.
 */
package com.obdezo.clipboard.database;

import java.util.List;

public final class GroupListTransactionFn implements functions.UnaryFunction {
    public final List items;
    public final ClippingDao_Impl dao;
    public final int kind;

    public GroupListTransactionFn(ClippingDao_Impl dao, List items, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.items = items;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        db.DbConnection connection = (db.DbConnection) obj;
        switch (i) {
            case 0:
                return ClippingDao_Impl.insertList(this.dao, this.items, connection);
            default:
                return ClippingDao_Impl.deleteList(this.dao, this.items, connection);
        }
    }
}
