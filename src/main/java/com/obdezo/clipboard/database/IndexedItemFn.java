/*
 * Binds an index to a ClippingDao_Impl query, delete or count chosen by kind, run when invoke gets
 * a connection. Kind 4 and above, and negative kinds, throw instead.
 */
package com.obdezo.clipboard.database;

public final class IndexedItemFn implements functions.UnaryFunction {

    public final int kind;
    public final int index;

    public IndexedItemFn(int index, int kind) {
        this.kind = kind;
        this.index = index;
    }

    @Override
    public final Object invoke(Object obj) {

        switch (this.kind) {
            case 0:
                return ClippingDao_Impl.queryAtIndex(this.index, (db.DbConnection) obj);
            case 1:
                return ClippingDao_Impl.deleteAtIndex(this.index, (db.DbConnection) obj);
            case 2:
                return ClippingDao_Impl.countFromIndex(this.index, (db.DbConnection) obj);
            case 3:
                return ClippingDao_Impl.queryFromIndex(this.index, (db.DbConnection) obj);
            // This path casts obj to Integer rather than to a connection, so a connection argument
            // throws ClassCastException first. An Integer argument is read but ignored, and the
            // message uses the stored index; for example, index 7 gives "Collection doesn't
            // contain element at index 7.".
            default:
                ((Integer) obj).intValue();
                int i = this.index;
                throw new IndexOutOfBoundsException("Collection doesn't contain element at index " + i + ".");
        }
    }
}
