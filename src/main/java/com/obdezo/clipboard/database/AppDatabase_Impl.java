/*
 * Concrete database behind AppDatabase. Its open delegate creates the clipping and group1 tables
 * with their indexes for schema version 3, and starts the invalidation tracker when a connection
 * opens. Before migrations run, FTS sync triggers are dropped. Schema checks compare the expected
 * layout of each table with what the connection reports, and fail with an Expected/Found message.
 * The two DAOs are created lazily with double-checked locking on this instance, and the tracker
 * and clearAllTables both cover exactly the two tables.
 */
package com.obdezo.clipboard.database;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so the unlocked fast path in clippingDao sees a fully constructed DAO. It stays null
   * until the first call.
   */
  private volatile ClippingDao _clippingDao;

  private volatile GroupDao _groupDao;

  @Override
  public RoomOpenDelegate createOpenDelegate() {
    // Version 3 is the schema version that the migrations in AppDatabase lead to. The first hash
    // is the one that createAllTables writes into room_master_table.
    return new RoomOpenDelegate(3, "890f5d5871708f315c5b56e3f11c5727", "5f6c230b2391ea913c6bcfb62195dc35") {
      @Override
      public void createAllTables(final SQLiteConnection db) {
        // Only id is an auto-incrementing primary key. Columns with NOT NULL DEFAULT let rows
        // inserted without them get '', 0, 'text/plain' or 'clipboard', while title, content,
        // imagePath, thumbPath and contentHash may stay NULL.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `clipping` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `content` TEXT, `timestamp` INTEGER NOT NULL, `timestamp_order` INTEGER NOT NULL, `pinned` INTEGER NOT NULL, `groupid` INTEGER NOT NULL, `uid` TEXT NOT NULL DEFAULT '', `group_uid` TEXT NOT NULL DEFAULT 'clipboard', `updated_at` INTEGER NOT NULL DEFAULT 0, `deleted` INTEGER NOT NULL DEFAULT 0, `last_editor` TEXT NOT NULL DEFAULT '', `image_sha256` TEXT NOT NULL DEFAULT '', `extra_json` TEXT NOT NULL DEFAULT '', `imagePath` TEXT, `thumbPath` TEXT, `mime` TEXT NOT NULL DEFAULT 'text/plain', `contentHash` TEXT, `width` INTEGER NOT NULL DEFAULT 0, `height` INTEGER NOT NULL DEFAULT 0, `size_bytes` INTEGER NOT NULL DEFAULT 0)");
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `idx_clipping_ts_order` ON `clipping` (`timestamp_order`)");
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `idx_clipping_content_hash` ON `clipping` (`contentHash`)");
        // Unique index on uid, so two clippings with the same uid cannot coexist. Rows left with
        // the default '' therefore collide after the first one, which is why empty uids have to be
        // backfilled.
        SQLite.execSQL(db, "CREATE UNIQUE INDEX IF NOT EXISTS `idx_clipping_uid` ON `clipping` (`uid`)");
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `idx_clipping_updated_at` ON `clipping` (`updated_at`)");
        // The group table is named group1, and both the validation and the invalidation tracker
        // below use that name.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `group1` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `sortOrder` INTEGER NOT NULL, `uid` TEXT NOT NULL DEFAULT '', `updated_at` INTEGER NOT NULL DEFAULT 0, `deleted` INTEGER NOT NULL DEFAULT 0, `last_editor` TEXT NOT NULL DEFAULT '', `extra_json` TEXT NOT NULL DEFAULT '')");
        SQLite.execSQL(db, "CREATE UNIQUE INDEX IF NOT EXISTS `idx_group_uid` ON `group1` (`uid`)");
        // The row with id 42 stores the identity hash. INSERT OR REPLACE keeps a single row even
        // if this runs again.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '890f5d5871708f315c5b56e3f11c5727')");
      }

      // Drops only the two entity tables; room_master_table is left in place.
      @Override
      public void dropAllTables(final SQLiteConnection db) {
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `clipping`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `group1`");
      }

      @Override
      public void onCreate(final SQLiteConnection db) {
      }

      // Starts change tracking for this connection, so observers of clipping and group1 are
      // notified on writes.
      @Override
      public void onOpen(final SQLiteConnection db) {
        AppDatabase_Impl.this.internalInitInvalidationTracker(db);
      }

      // Removes FTS sync triggers before migration SQL runs. Neither table here is an FTS table.
      @Override
      public void onPreMigrate(final SQLiteConnection db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SQLiteConnection db) {
      }

      // Builds the expected TableInfo for each table and compares it with TableInfo.read on the
      // live connection. The first mismatch returns invalid. For example, if a database lacks
      // size_bytes, it reads 20 columns against the 21 expected, so equals fails and the message
      // names clipping with both layouts.
      @Override
      public RoomOpenDelegate.ValidationResult onValidateSchema(final SQLiteConnection db) {
        final HashMap<String, TableInfo.Column> _columnsClipping = new HashMap<String, TableInfo.Column>(21);
        // Arguments are the column name, declared type, not-null flag, primary-key position (1 for
        // id, 0 for others) and default SQL text, which is null when there is no default.
        _columnsClipping.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsClipping.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsClipping.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, 1));
        _columnsClipping.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsClipping.put("timestamp_order", new TableInfo.Column("timestamp_order", "INTEGER", true, 0, null, 1));
        _columnsClipping.put("pinned", new TableInfo.Column("pinned", "INTEGER", true, 0, null, 1));
        _columnsClipping.put("groupid", new TableInfo.Column("groupid", "INTEGER", true, 0, null, 1));
        _columnsClipping.put("uid", new TableInfo.Column("uid", "TEXT", true, 0, "''", 1));
        _columnsClipping.put("group_uid", new TableInfo.Column("group_uid", "TEXT", true, 0, "'clipboard'", 1));
        _columnsClipping.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, "0", 1));
        _columnsClipping.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, "0", 1));
        _columnsClipping.put("last_editor", new TableInfo.Column("last_editor", "TEXT", true, 0, "''", 1));
        _columnsClipping.put("image_sha256", new TableInfo.Column("image_sha256", "TEXT", true, 0, "''", 1));
        _columnsClipping.put("extra_json", new TableInfo.Column("extra_json", "TEXT", true, 0, "''", 1));
        _columnsClipping.put("imagePath", new TableInfo.Column("imagePath", "TEXT", false, 0, null, 1));
        _columnsClipping.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
        _columnsClipping.put("mime", new TableInfo.Column("mime", "TEXT", true, 0, "'text/plain'", 1));
        _columnsClipping.put("contentHash", new TableInfo.Column("contentHash", "TEXT", false, 0, null, 1));
        _columnsClipping.put("width", new TableInfo.Column("width", "INTEGER", true, 0, "0", 1));
        _columnsClipping.put("height", new TableInfo.Column("height", "INTEGER", true, 0, "0", 1));
        _columnsClipping.put("size_bytes", new TableInfo.Column("size_bytes", "INTEGER", true, 0, "0", 1));
        // Empty on purpose, since neither table declares foreign keys.
        final HashSet _foreignKeysClipping = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesClipping = new HashSet<TableInfo.Index>(4);
        // Index arguments are the name, the unique flag, the indexed columns and their sort
        // orders. Only the uid index is unique.
        _indicesClipping.add(new TableInfo.Index("idx_clipping_ts_order", false, Arrays.asList("timestamp_order"), Arrays.asList("ASC")));
        _indicesClipping.add(new TableInfo.Index("idx_clipping_content_hash", false, Arrays.asList("contentHash"), Arrays.asList("ASC")));
        _indicesClipping.add(new TableInfo.Index("idx_clipping_uid", true, Arrays.asList("uid"), Arrays.asList("ASC")));
        _indicesClipping.add(new TableInfo.Index("idx_clipping_updated_at", false, Arrays.asList("updated_at"), Arrays.asList("ASC")));
        final TableInfo _infoClipping = new TableInfo("clipping", _columnsClipping, _foreignKeysClipping, _indicesClipping);
        final TableInfo _existingClipping = TableInfo.read(db, "clipping");
        // Stops at clipping, so a clipping mismatch is reported even when group1 is also wrong.
        if (!_infoClipping.equals(_existingClipping)) {
          return new RoomOpenDelegate.ValidationResult(false, "clipping(com.obdezo.clipboard.database.ClippingItem).\n"
                  + " Expected:\n" + _infoClipping + "\n"
                  + " Found:\n" + _existingClipping);
        }
        final HashMap<String, TableInfo.Column> _columnsGroup1 = new HashMap<String, TableInfo.Column>(8);
        _columnsGroup1.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsGroup1.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsGroup1.put("sortOrder", new TableInfo.Column("sortOrder", "INTEGER", true, 0, null, 1));
        _columnsGroup1.put("uid", new TableInfo.Column("uid", "TEXT", true, 0, "''", 1));
        _columnsGroup1.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, "0", 1));
        _columnsGroup1.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, "0", 1));
        _columnsGroup1.put("last_editor", new TableInfo.Column("last_editor", "TEXT", true, 0, "''", 1));
        _columnsGroup1.put("extra_json", new TableInfo.Column("extra_json", "TEXT", true, 0, "''", 1));
        final HashSet _foreignKeysGroup1 = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesGroup1 = new HashSet<TableInfo.Index>(1);
        _indicesGroup1.add(new TableInfo.Index("idx_group_uid", true, Arrays.asList("uid"), Arrays.asList("ASC")));
        final TableInfo _infoGroup1 = new TableInfo("group1", _columnsGroup1, _foreignKeysGroup1, _indicesGroup1);
        final TableInfo _existingGroup1 = TableInfo.read(db, "group1");
        if (!_infoGroup1.equals(_existingGroup1)) {
          return new RoomOpenDelegate.ValidationResult(false, "group1(com.obdezo.clipboard.database.GroupItem).\n"
                  + " Expected:\n" + _infoGroup1 + "\n"
                  + " Found:\n" + _existingGroup1);
        }
        // Reached only when both tables match, so a null message signals success.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
  }

  /**
   * There are no views or FTS shadow tables, so both maps are empty and only clipping and group1
   * are watched.
   */
  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "clipping", "group1");
  }

  @Override
  public void clearAllTables() {
    // false tells Room not to handle foreign-key checks, which matches the empty foreign-key sets.
    this.performClear(false, "clipping", "group1");
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports needing.
   */
  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ClippingDao.class, ClippingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GroupDao.class, GroupDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * No auto-migration specs or auto-migrations exist; schema changes come only from the migrations
   * added in AppDatabase.
   */
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  /**
   * Lazily creates one ClippingDao per database. The null check outside the lock skips locking
   * after creation, and the check inside stops two racing threads from both constructing one.
   */
  @Override
  public ClippingDao clippingDao() {
    if (_clippingDao != null) {
      return _clippingDao;
    } else {
      synchronized(this) {
        if(_clippingDao == null) {
          _clippingDao = new ClippingDao_Impl(this);
        }
        return _clippingDao;
      }
    }
  }

  /**
   * Same lazy, once-only creation as clippingDao, using the same lock on this instance.
   */
  @Override
  public GroupDao groupDao() {
    if (_groupDao != null) {
      return _groupDao;
    } else {
      synchronized(this) {
        if(_groupDao == null) {
          _groupDao = new GroupDao_Impl(this);
        }
        return _groupDao;
      }
    }
  }
}
