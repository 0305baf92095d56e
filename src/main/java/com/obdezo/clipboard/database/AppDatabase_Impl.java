package com.obdezo.clipboard.database;

import androidx.room.S_2;
import androidx.room.T_2;
import androidx.room.p_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The schema here must match the entity classes exactly. Opening fails if any column, default or
 * index differs from what onValidateSchema expects.
 */
public final class AppDatabase_Impl extends AppDatabase {
  private volatile ClippingDao _clippingDao;

  private volatile GroupDao _groupDao;

  @Override
  public T_2 createOpenDelegate() {
    // 3 is the schema version and must equal the last migration target in AppDatabase. The first
    // hash is also written to room_master_table below, so a schema change must update the version,
    // this string and that insert together.
    return new T_2(3, "890f5d5871708f315c5b56e3f11c5727", "5fa38f06e25b876542f141209874a8e4") {
      @Override
      public void createAllTables(final D0.a_2 db) {
        // Every default here must match the default in the column list in onValidateSchema, for
        // example 'clipboard' for group_uid. A mismatch makes validation fail.
        D1.f_2.k("CREATE TABLE IF NOT EXISTS `clipping` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `content` TEXT, `timestamp` INTEGER NOT NULL, `timestamp_order` INTEGER NOT NULL, `pinned` INTEGER NOT NULL, `groupid` INTEGER NOT NULL, `uid` TEXT NOT NULL DEFAULT '', `group_uid` TEXT NOT NULL DEFAULT 'clipboard', `updated_at` INTEGER NOT NULL DEFAULT 0, `deleted` INTEGER NOT NULL DEFAULT 0, `last_editor` TEXT NOT NULL DEFAULT '', `image_sha256` TEXT NOT NULL DEFAULT '', `extra_json` TEXT NOT NULL DEFAULT '', `imagePath` TEXT, `thumbPath` TEXT, `mime` TEXT NOT NULL DEFAULT 'text/plain', `contentHash` TEXT, `width` INTEGER NOT NULL DEFAULT 0, `height` INTEGER NOT NULL DEFAULT 0, `size_bytes` INTEGER NOT NULL DEFAULT 0)", db);
        D1.f_2.k("CREATE INDEX IF NOT EXISTS `idx_clipping_ts_order` ON `clipping` (`timestamp_order`)", db);
        D1.f_2.k("CREATE INDEX IF NOT EXISTS `idx_clipping_content_hash` ON `clipping` (`contentHash`)", db);
        // uid is unique but defaults to ''. Only one row may hold the empty value, so a second
        // insert without a uid fails until uids are backfilled or assigned.
        D1.f_2.k("CREATE UNIQUE INDEX IF NOT EXISTS `idx_clipping_uid` ON `clipping` (`uid`)", db);
        D1.f_2.k("CREATE INDEX IF NOT EXISTS `idx_clipping_updated_at` ON `clipping` (`updated_at`)", db);
        D1.f_2.k("CREATE TABLE IF NOT EXISTS `group1` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `sortOrder` INTEGER NOT NULL, `uid` TEXT NOT NULL DEFAULT '', `updated_at` INTEGER NOT NULL DEFAULT 0, `deleted` INTEGER NOT NULL DEFAULT 0, `last_editor` TEXT NOT NULL DEFAULT '', `extra_json` TEXT NOT NULL DEFAULT '')", db);
        D1.f_2.k("CREATE UNIQUE INDEX IF NOT EXISTS `idx_group_uid` ON `group1` (`uid`)", db);
        // Room's own bookkeeping row, id 42, holds the identity hash checked when the database is
        // opened.
        D1.f_2.k("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)", db);
        D1.f_2.k("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '890f5d5871708f315c5b56e3f11c5727')", db);
      }

      @Override
      public void dropAllTables(final D0.a_2 db) {
        // Only the entity tables are dropped; room_master_table is kept.
        D1.f_2.k("DROP TABLE IF EXISTS `clipping`", db);
        D1.f_2.k("DROP TABLE IF EXISTS `group1`", db);
      }

      @Override
      public void onCreate(final D0.a_2 db) {
      }

      @Override
      public void onOpen(final D0.a_2 db) {
        // This runs on every open so that table-change observers are set up before any query.
        AppDatabase_Impl.this.internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(final D0.a_2 db) {
        Y4.c_2.h(db);
      }

      @Override
      public void onPostMigrate(final D0.a_2 db) {
      }

      @Override
      public S_2 onValidateSchema(final D0.a_2 db) {
        // One entry per column (capacity 21 = column count). Each gives the name, SQL type,
        // not-null flag, primary-key position and default, as in the CREATE statement.
        final HashMap<String, A0.k_2> _columnsClipping = new HashMap<String, A0.k_2>(21);
        _columnsClipping.put("id", new A0.k_2("id", "INTEGER", true, 1, null, 1));
        _columnsClipping.put("title", new A0.k_2("title", "TEXT", false, 0, null, 1));
        _columnsClipping.put("content", new A0.k_2("content", "TEXT", false, 0, null, 1));
        _columnsClipping.put("timestamp", new A0.k_2("timestamp", "INTEGER", true, 0, null, 1));
        _columnsClipping.put("timestamp_order", new A0.k_2("timestamp_order", "INTEGER", true, 0, null, 1));
        _columnsClipping.put("pinned", new A0.k_2("pinned", "INTEGER", true, 0, null, 1));
        _columnsClipping.put("groupid", new A0.k_2("groupid", "INTEGER", true, 0, null, 1));
        _columnsClipping.put("uid", new A0.k_2("uid", "TEXT", true, 0, "''", 1));
        _columnsClipping.put("group_uid", new A0.k_2("group_uid", "TEXT", true, 0, "'clipboard'", 1));
        _columnsClipping.put("updated_at", new A0.k_2("updated_at", "INTEGER", true, 0, "0", 1));
        _columnsClipping.put("deleted", new A0.k_2("deleted", "INTEGER", true, 0, "0", 1));
        _columnsClipping.put("last_editor", new A0.k_2("last_editor", "TEXT", true, 0, "''", 1));
        _columnsClipping.put("image_sha256", new A0.k_2("image_sha256", "TEXT", true, 0, "''", 1));
        _columnsClipping.put("extra_json", new A0.k_2("extra_json", "TEXT", true, 0, "''", 1));
        _columnsClipping.put("imagePath", new A0.k_2("imagePath", "TEXT", false, 0, null, 1));
        _columnsClipping.put("thumbPath", new A0.k_2("thumbPath", "TEXT", false, 0, null, 1));
        _columnsClipping.put("mime", new A0.k_2("mime", "TEXT", true, 0, "'text/plain'", 1));
        _columnsClipping.put("contentHash", new A0.k_2("contentHash", "TEXT", false, 0, null, 1));
        _columnsClipping.put("width", new A0.k_2("width", "INTEGER", true, 0, "0", 1));
        _columnsClipping.put("height", new A0.k_2("height", "INTEGER", true, 0, "0", 1));
        _columnsClipping.put("size_bytes", new A0.k_2("size_bytes", "INTEGER", true, 0, "0", 1));
        // There are no foreign keys. Clips refer to groups only by groupid and group_uid values,
        // with no constraint behind them.
        final HashSet _foreignKeysClipping = new HashSet<>(0);
        final HashSet<A0.m_2> _indicesClipping = new HashSet<A0.m_2>(4);
        // Index names, uniqueness and columns must match the CREATE INDEX statements; all are
        // ascending.
        _indicesClipping.add(new A0.m_2("idx_clipping_ts_order", false, Arrays.asList("timestamp_order"), Arrays.asList("ASC")));
        _indicesClipping.add(new A0.m_2("idx_clipping_content_hash", false, Arrays.asList("contentHash"), Arrays.asList("ASC")));
        _indicesClipping.add(new A0.m_2("idx_clipping_uid", true, Arrays.asList("uid"), Arrays.asList("ASC")));
        _indicesClipping.add(new A0.m_2("idx_clipping_updated_at", false, Arrays.asList("updated_at"), Arrays.asList("ASC")));
        final A0.n_2 _infoClipping = new A0.n_2("clipping", _columnsClipping, _foreignKeysClipping, _indicesClipping);
        final A0.n_2 _existingClipping = Y1.b_2.s("clipping", db);
        // The first table that differs returns failure with both layouts in the message, and
        // group1 is not checked.
        if (!_infoClipping.equals(_existingClipping)) {
          return new S_2(false, "clipping(com.obdezo.clipboard.database.ClippingItem).\n"
                  + " Expected:\n" + _infoClipping + "\n"
                  + " Found:\n" + _existingClipping);
        }
        final HashMap<String, A0.k_2> _columnsGroup1 = new HashMap<String, A0.k_2>(8);
        _columnsGroup1.put("id", new A0.k_2("id", "INTEGER", true, 1, null, 1));
        _columnsGroup1.put("name", new A0.k_2("name", "TEXT", false, 0, null, 1));
        _columnsGroup1.put("sortOrder", new A0.k_2("sortOrder", "INTEGER", true, 0, null, 1));
        _columnsGroup1.put("uid", new A0.k_2("uid", "TEXT", true, 0, "''", 1));
        _columnsGroup1.put("updated_at", new A0.k_2("updated_at", "INTEGER", true, 0, "0", 1));
        _columnsGroup1.put("deleted", new A0.k_2("deleted", "INTEGER", true, 0, "0", 1));
        _columnsGroup1.put("last_editor", new A0.k_2("last_editor", "TEXT", true, 0, "''", 1));
        _columnsGroup1.put("extra_json", new A0.k_2("extra_json", "TEXT", true, 0, "''", 1));
        final HashSet _foreignKeysGroup1 = new HashSet<>(0);
        final HashSet<A0.m_2> _indicesGroup1 = new HashSet<A0.m_2>(1);
        _indicesGroup1.add(new A0.m_2("idx_group_uid", true, Arrays.asList("uid"), Arrays.asList("ASC")));
        final A0.n_2 _infoGroup1 = new A0.n_2("group1", _columnsGroup1, _foreignKeysGroup1, _indicesGroup1);
        final A0.n_2 _existingGroup1 = Y1.b_2.s("group1", db);
        if (!_infoGroup1.equals(_existingGroup1)) {
          return new S_2(false, "group1(com.obdezo.clipboard.database.GroupItem).\n"
                  + " Expected:\n" + _infoGroup1 + "\n"
                  + " Found:\n" + _existingGroup1);
        }
        // Both tables match the expected layout.
        return new S_2(true, null);
      }
    };
  }

  @Override
  public p_2 createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only clipping and group1 are observed, with no views or shadow tables.
    return new p_2(this, _shadowTablesMap, _viewTables, "clipping", "group1");
  }

  @Override
  public void clearAllTables() {
    this.performClear(false, "clipping", "group1");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ClippingDao.class, ClippingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GroupDao.class, GroupDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends y0.a_2>> getRequiredAutoMigrationSpecs() {
    // There are no auto-migrations; every schema step goes through the migrations registered in
    // AppDatabase.
    final HashSet<Class<? extends y0.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends y0.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<y0.b_2> getAutoMigrations(
      final Map<Class<? extends y0.a_2>, y0.a_2> autoMigrationSpecs) {
    final List<y0.b_2> _autoMigrations = new ArrayList<y0.b_2>();
    return _autoMigrations;
  }

  @Override
  public ClippingDao clippingDao() {
    // Lazy creation under the database's own lock. The volatile field lets callers on the fast
    // path see a fully built DAO.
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
