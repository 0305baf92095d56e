/*
 * Compiled statement that runs plainly, as an insert returning a long, or as an update or delete
 * returning a count.
 */
package app.sqlite;

public interface SqliteStatement extends SqliteProgram {
    void execute();

    long executeInsert();

    int executeUpdateDelete();
}
