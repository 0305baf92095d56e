/*
 * Holds two ints for a ranged operation. invoke calls queryRange when kind is 0 and deleteRange
 * for every other kind, passing first then second along with the connection.
 */
package com.obdezo.clipboard.database;

public final class CountFn implements functions.UnaryFunction {
    public final int first;
    public final int second;
    public final int kind;

    public CountFn(int first, int second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        db.DbConnection connection = (db.DbConnection) obj;
        switch (i) {
            case 0:
                return ClippingDao_Impl.queryRange(this.first, this.second, connection);
            default:
                return ClippingDao_Impl.deleteRange(this.first, this.second, connection);
        }
    }
}
