/*
 * Supplies a query's SQL and binds its arguments onto a program.
 */
package app.sqlite;

public interface SqliteQuery {
    void bindTo(SqliteProgram program);

    String getSql();
}
