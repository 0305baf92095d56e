/*
 * Builds an SqliteOpenHelper from the settings held in an SqliteOpenConfig.
 */
package app.sqlite;

public interface SqliteOpenHelperFactory {
    SqliteOpenHelper createOpenHelper(SqliteOpenConfig config);
}
