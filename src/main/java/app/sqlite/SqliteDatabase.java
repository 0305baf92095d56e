/*
 * Declares a database handle with transaction control, SQL execution, queries that can take a
 * CancellationSignal, and compiled statements.
 */
package app.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;

public interface SqliteDatabase extends Closeable {
    boolean isReadOnly();

    boolean inTransaction();

    void beginTransaction();

    void execSQL(String sql, Object[] bindArgs);

    void setTransactionSuccessful();

    int update(ContentValues values, Object[] whereArgs);

    Cursor rawQuery(String sql);

    int delete(String table, String whereClause, Object[] whereArgs);

    void endTransaction();

    boolean isOpen();

    void closeDatabase();

    Cursor query(SqliteQuery query);

    Cursor queryWithSignal(SqliteQuery query, CancellationSignal cancellationSignal);

    Cursor queryWithArgs(String sql, Object[] bindArgs);

    void executeSql(String sql);

    SqliteStatement compileStatement(String sql);

    /**
     * closeSafely defaults to calling closeDatabase alone; it does not call Closeable.close.
     */
    default void closeSafely() {
        closeDatabase();
    }
}
