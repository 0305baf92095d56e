/*
 * Holds a uid, id, text and list for one of three searches, selected by kind and run when invoke
 * is given a connection. Kind 0 calls searchClippings and kind 1 calls searchClippingsExcluding on
 * ClippingDao_Impl; any other kind calls GroupDao_Impl.searchGroups. All three receive the same
 * arguments, and the result is returned unchanged.
 */
package com.obdezo.clipboard.database;

import java.util.List;

public final class ListQueryFn implements functions.UnaryFunction {
    public final List list;
    public final int kind;
    public final String uid;
    public final long id;
    public final String text;

    /**
     * The constructor takes list and kind last, while every DAO call receives the fields in the
     * order uid, id, text, list.
     */
    public ListQueryFn(String uid, long id, String text, List list, int kind) {
        this.kind = kind;
        this.uid = uid;
        this.id = id;
        this.text = text;
        this.list = list;
    }

    @Override
    public final Object invoke(Object obj) {
        // Each branch casts obj on its own, so an argument that is not a connection throws
        // ClassCastException before any DAO call.
        switch (this.kind) {
            case 0: {
                db.DbConnection connection = (db.DbConnection) obj;
                long id = this.id;
                String text = this.text;
                return ClippingDao_Impl.searchClippings(this.uid, id, text, this.list, connection);
            }
            case 1: {
                db.DbConnection connection = (db.DbConnection) obj;
                long id = this.id;
                String text = this.text;
                return ClippingDao_Impl.searchClippingsExcluding(this.uid, id, text, this.list, connection);
            }
            default: {
                db.DbConnection connection = (db.DbConnection) obj;
                long id = this.id;
                String text = this.text;
                return GroupDao_Impl.searchGroups(this.uid, id, text, this.list, connection);
            }
        }
    }
}
