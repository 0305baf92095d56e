/*
 * Carries an int id and a long time for one of two ClippingDao_Impl calls. kind is not a
 * parameter; it is fixed by which constructor overload runs.
 */
package com.obdezo.clipboard.database;

public final class ClippingTransactionSwitchFn implements functions.UnaryFunction {

    public final int kind;
    public final long time;
    public final int id;

    /**
     * The (int, long) overload sets kind 0, so invoke calls applyIdAndTime.
     */
    public ClippingTransactionSwitchFn(int id, long time) {
        this.kind = 0;
        this.id = id;
        this.time = time;
    }

    /**
     * The (long, int) overload sets kind 1, so invoke calls queryIdAndTime; swapping the argument
     * types selects the other operation.
     */
    public ClippingTransactionSwitchFn(long time, int id) {
        this.kind = 1;
        this.time = time;
        this.id = id;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        db.DbConnection connection = (db.DbConnection) obj;
        switch (i) {
            case 0:
                return ClippingDao_Impl.applyIdAndTime(this.id, this.time, connection);
            default:
                return ClippingDao_Impl.queryIdAndTime(this.id, this.time, connection);
        }
    }
}
