/*
 * Defers a move to a target group for either a clipping or a group. invoke switches on kind and
 * sends the same id, uid and group id, along with the supplied connection, to either the clipping
 * DAO or the group DAO.
 */
package com.obdezo.clipboard.database;

public final class ClippingOrGroupFn implements functions.UnaryFunction {

    public final int kind;
    public final long id;
    public final long groupId;
    public final String uid;

    public ClippingOrGroupFn(long id, String uid, long groupId, int kind) {
        this.kind = kind;
        this.id = id;
        this.uid = uid;
        this.groupId = groupId;
    }

    @Override
    public final Object invoke(Object obj) {
        // Only kind 0 reaches ClippingDao_Impl.moveToGroup; every other value, negatives included,
        // moves a group through GroupDao_Impl.moveGroup.
        switch (this.kind) {
            case 0: {
                db.DbConnection connection = (db.DbConnection) obj;
                return ClippingDao_Impl.moveToGroup(this.id, this.uid, this.groupId, connection);
            }
            default: {
                db.DbConnection connection = (db.DbConnection) obj;
                return GroupDao_Impl.moveGroup(this.id, this.uid, this.groupId, connection);
            }
        }
    }
}
