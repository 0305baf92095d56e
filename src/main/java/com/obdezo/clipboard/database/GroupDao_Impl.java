/*
 * Implements the group data-access interface on top of Room for the `group1` table, turning each
 * call into SQL run through DBUtil.performBlocking on the shared RoomDatabase. Writes go through
 * one of three prebuilt adapters (insert-abort, insert-replace, update-by-id) or a hand-written
 * UPDATE or DELETE. Reads prepare a statement, step through its rows and map each row into a
 * GroupItem or LiveVersion. Rows are soft-deleted by setting `deleted` to 1, so most reads filter
 * on `deleted = 0`, while the sync reads and the purge methods also see or remove tombstones.
 * Every statement is closed in a finally block, so a mapping error cannot leave it open.
 */
package com.obdezo.clipboard.database;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Bridges GroupDao to SQLite. Read methods call performBlocking with read-only true and no
 * transaction; write methods call it with read-only false inside a transaction, so a failing write
 * is not partly applied.
 */
@SuppressWarnings("deprecation")
public final class GroupDao_Impl implements GroupDao {
  /**
   * Database used by every method to get a connection; it is passed in by the caller and never
   * replaced.
   */
  private final RoomDatabase __db;

  /**
   * Plain insert adapter: a row whose key or unique value is already taken makes the statement
   * fail instead of overwriting that row.
   */
  private final EntityInsertAdapter<GroupItem> __insertAdapterOfGroupItem;

  /**
   * Insert adapter with REPLACE conflict handling: a clash removes the old row and the new one is
   * written in its place. Both insertOrReplace overloads share it.
   */
  private final EntityInsertAdapter<GroupItem> __insertAdapterOfGroupItem_1;

  /**
   * Update adapter that matches rows by id; an entity whose id is not in the table changes
   * nothing.
   */
  private final EntityDeleteOrUpdateAdapter<GroupItem> __updateAdapterOfGroupItem;

  /**
   * Builds the three adapters once, so their SQL text and bind code are reused by every call made
   * through this instance.
   */
  public GroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfGroupItem = new EntityInsertAdapter<GroupItem>() {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL for an id of 0 and keeps any other id, so an unsaved item with
        // id 0 leaves the key for SQLite to choose: id 0 is written as NULL, id 7 as 7.
        return "INSERT OR ABORT INTO `group1` (`id`,`name`,`sortOrder`,`uid`,`updated_at`,`deleted`,`last_editor`,`extra_json`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SQLiteStatement statement, GroupItem entity) {
        // Bind positions follow the column order in the SQL above, 1 for id through 8 for
        // extra_json; changing one without the other writes values into the wrong columns.
        statement.bindLong(1, entity.getId());
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        statement.bindLong(3, entity.getSortOrder());
        if (entity.getUid() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getUid());
        }
        statement.bindLong(5, entity.getUpdatedAt());
        // SQLite has no boolean type, so the flag is stored as 1 for deleted and 0 for live; every
        // read below turns it back with != 0.
        final int _tmp = entity.isDeleted() ? 1 : 0;
        statement.bindLong(6, _tmp);
        if (entity.getLastEditor() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getLastEditor());
        }
        if (entity.getExtraJson() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getExtraJson());
        }
      }
    };
    this.__insertAdapterOfGroupItem_1 = new EntityInsertAdapter<GroupItem>() {
      @Override
      public String createQuery() {
        // Same column list and bind order as the abort adapter; only the conflict clause differs.
        return "INSERT OR REPLACE INTO `group1` (`id`,`name`,`sortOrder`,`uid`,`updated_at`,`deleted`,`last_editor`,`extra_json`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SQLiteStatement statement, GroupItem entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        statement.bindLong(3, entity.getSortOrder());
        if (entity.getUid() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getUid());
        }
        statement.bindLong(5, entity.getUpdatedAt());
        final int _tmp = entity.isDeleted() ? 1 : 0;
        statement.bindLong(6, _tmp);
        if (entity.getLastEditor() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getLastEditor());
        }
        if (entity.getExtraJson() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getExtraJson());
        }
      }
    };
    this.__updateAdapterOfGroupItem = new EntityDeleteOrUpdateAdapter<GroupItem>() {
      @Override
      public String createQuery() {
        // id is both set and matched; both values come from the same entity, so the row keeps its
        // id and the other seven columns are overwritten.
        return "UPDATE OR ABORT `group1` SET `id` = ?,`name` = ?,`sortOrder` = ?,`uid` = ?,`updated_at` = ?,`deleted` = ?,`last_editor` = ?,`extra_json` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SQLiteStatement statement, GroupItem entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        statement.bindLong(3, entity.getSortOrder());
        if (entity.getUid() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getUid());
        }
        statement.bindLong(5, entity.getUpdatedAt());
        final int _tmp = entity.isDeleted() ? 1 : 0;
        statement.bindLong(6, _tmp);
        if (entity.getLastEditor() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getLastEditor());
        }
        if (entity.getExtraJson() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getExtraJson());
        }
        // The ninth placeholder is the WHERE id, bound from the same getter as position 1.
        statement.bindLong(9, entity.getId());
      }
    };
  }

  @Override
  public void insert(final GroupItem item) {
    // Runs the insert on a writable connection inside a transaction; a conflict makes the abort
    // adapter throw, and the transaction is rolled back.
    DBUtil.performBlocking(__db, false, true, _connection -> {
      __insertAdapterOfGroupItem.insert(_connection, item);
      return null;
    });
  }

  @Override
  public void insertOrReplace(final GroupItem... groups) {
    // All items in the array are written in one transaction, so a failure on any item leaves none
    // of them stored.
    DBUtil.performBlocking(__db, false, true, _connection -> {
      __insertAdapterOfGroupItem_1.insert(_connection, groups);
      return null;
    });
  }

  @Override
  public void insertOrReplace(final List<GroupItem> groups) {
    DBUtil.performBlocking(__db, false, true, _connection -> {
      __insertAdapterOfGroupItem_1.insert(_connection, groups);
      return null;
    });
  }

  @Override
  public void update(final GroupItem item) {
    DBUtil.performBlocking(__db, false, true, _connection -> {
      // handle runs the single UPDATE for this item; a missing id is not reported as an error.
      __updateAdapterOfGroupItem.handle(_connection, item);
      return null;
    });
  }

  @Override
  public void updateAll(final List<GroupItem> groups) {
    DBUtil.performBlocking(__db, false, true, _connection -> {
      // handleMultiple runs one UPDATE per list element in the same transaction.
      __updateAdapterOfGroupItem.handleMultiple(_connection, groups);
      return null;
    });
  }

  @Override
  public List<GroupItem> getAll() {
    // Read-only call with no transaction; the private overload does the work on the connection
    // given.
    return DBUtil.performBlocking(__db, true, false, _connection -> getAll(_connection));
  }

  /**
   * Returns only live rows, sorted by sortOrder and then by name ignoring case, so rows with equal
   * sortOrder come out alphabetically; for example "apple" comes before "Banana". An empty table
   * gives an empty list, never null.
   */
  private static List<GroupItem> getAll(final SQLiteConnection _db) {
    final String _sql = "SELECT * FROM group1 WHERE deleted = 0 ORDER BY sortOrder ASC, name COLLATE NOCASE ASC";
    final SQLiteStatement _stmt = _db.prepare(_sql);
    try {
      // Columns are looked up by name because SELECT * does not fix their positions; a column
      // missing from the table throws here, before any row is read.
      final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
      final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
      final int _cursorIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sortOrder");
      final int _cursorIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
      final int _cursorIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updated_at");
      final int _cursorIndexOfDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deleted");
      final int _cursorIndexOfLastEditor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_editor");
      final int _cursorIndexOfExtraJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra_json");
      final List<GroupItem> _result = new ArrayList<GroupItem>();
      // step returns false after the last row, which ends the loop; each row becomes one new
      // GroupItem.
      while (_stmt.step()) {
        final GroupItem _item;
        _item = new GroupItem();
        final long _tmpId;
        _tmpId = _stmt.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        if (_stmt.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _stmt.getText(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final int _tmpSortOrder;
        // sortOrder is read as a long and cast to int, so a stored value outside the int range
        // comes back truncated.
        _tmpSortOrder = (int)(_stmt.getLong(_cursorIndexOfSortOrder));
        _item.setSortOrder(_tmpSortOrder);
        final String _tmpUid;
        if (_stmt.isNull(_cursorIndexOfUid)) {
          _tmpUid = null;
        } else {
          _tmpUid = _stmt.getText(_cursorIndexOfUid);
        }
        _item.setUid(_tmpUid);
        final long _tmpUpdatedAt;
        _tmpUpdatedAt = _stmt.getLong(_cursorIndexOfUpdatedAt);
        _item.setUpdatedAt(_tmpUpdatedAt);
        final boolean _tmpDeleted;
        final int _tmp;
        _tmp = (int)(_stmt.getLong(_cursorIndexOfDeleted));
        // Any non-zero stored value counts as deleted, matching the 1/0 written by the adapters.
        _tmpDeleted = _tmp != 0;
        _item.setDeleted(_tmpDeleted);
        final String _tmpLastEditor;
        if (_stmt.isNull(_cursorIndexOfLastEditor)) {
          _tmpLastEditor = null;
        } else {
          _tmpLastEditor = _stmt.getText(_cursorIndexOfLastEditor);
        }
        _item.setLastEditor(_tmpLastEditor);
        final String _tmpExtraJson;
        if (_stmt.isNull(_cursorIndexOfExtraJson)) {
          _tmpExtraJson = null;
        } else {
          _tmpExtraJson = _stmt.getText(_cursorIndexOfExtraJson);
        }
        _item.setExtraJson(_tmpExtraJson);
        _result.add(_item);
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  @Override
  public List<GroupItem> getAllForSync() {
    return DBUtil.performBlocking(__db, true, false, _connection -> getAllForSync(_connection));
  }

  /**
   * Unlike getAll, this reads every row including soft-deleted tombstones, and the SQL has no
   * ORDER BY, so row order is not fixed.
   */
  private static List<GroupItem> getAllForSync(final SQLiteConnection _db) {
    final String _sql = "SELECT * FROM group1";
    final SQLiteStatement _stmt = _db.prepare(_sql);
    try {
      // Same name-based column lookup and row mapping as getAll.
      final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
      final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
      final int _cursorIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sortOrder");
      final int _cursorIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
      final int _cursorIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updated_at");
      final int _cursorIndexOfDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deleted");
      final int _cursorIndexOfLastEditor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_editor");
      final int _cursorIndexOfExtraJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra_json");
      final List<GroupItem> _result = new ArrayList<GroupItem>();
      while (_stmt.step()) {
        final GroupItem _item;
        _item = new GroupItem();
        final long _tmpId;
        _tmpId = _stmt.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        if (_stmt.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _stmt.getText(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final int _tmpSortOrder;
        _tmpSortOrder = (int)(_stmt.getLong(_cursorIndexOfSortOrder));
        _item.setSortOrder(_tmpSortOrder);
        final String _tmpUid;
        if (_stmt.isNull(_cursorIndexOfUid)) {
          _tmpUid = null;
        } else {
          _tmpUid = _stmt.getText(_cursorIndexOfUid);
        }
        _item.setUid(_tmpUid);
        final long _tmpUpdatedAt;
        _tmpUpdatedAt = _stmt.getLong(_cursorIndexOfUpdatedAt);
        _item.setUpdatedAt(_tmpUpdatedAt);
        final boolean _tmpDeleted;
        final int _tmp;
        _tmp = (int)(_stmt.getLong(_cursorIndexOfDeleted));
        _tmpDeleted = _tmp != 0;
        _item.setDeleted(_tmpDeleted);
        final String _tmpLastEditor;
        if (_stmt.isNull(_cursorIndexOfLastEditor)) {
          _tmpLastEditor = null;
        } else {
          _tmpLastEditor = _stmt.getText(_cursorIndexOfLastEditor);
        }
        _item.setLastEditor(_tmpLastEditor);
        final String _tmpExtraJson;
        if (_stmt.isNull(_cursorIndexOfExtraJson)) {
          _tmpExtraJson = null;
        } else {
          _tmpExtraJson = _stmt.getText(_cursorIndexOfExtraJson);
        }
        _item.setExtraJson(_tmpExtraJson);
        _result.add(_item);
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  @Override
  public List<LiveVersion> getLiveVersions() {
    return DBUtil.performBlocking(__db, true, false, _connection -> getLiveVersions(_connection));
  }

  /**
   * Builds a light version record for each live row instead of a full GroupItem.
   */
  private static List<LiveVersion> getLiveVersions(final SQLiteConnection _db) {
    // Columns are read by position 0 to 4 below, so the SELECT list order must stay uid,
    // updatedAt, lastEditor, imageSha256, deleted. The fourth column is a literal rather than a
    // table column, so it has the same value on every row.
    final String _sql = "SELECT uid, updated_at AS updatedAt, last_editor AS lastEditor, '' AS imageSha256, deleted FROM group1 WHERE deleted = 0";
    final SQLiteStatement _stmt = _db.prepare(_sql);
    try {
      final List<LiveVersion> _result = new ArrayList<LiveVersion>();
      while (_stmt.step()) {
        final LiveVersion _item;
        _item = new LiveVersion();
        // Position 0 is uid; NULL stays null rather than becoming text.
        if (_stmt.isNull(0)) {
          _item.uid = null;
        } else {
          _item.uid = _stmt.getText(0);
        }
        _item.updatedAt = _stmt.getLong(1);
        if (_stmt.isNull(2)) {
          _item.lastEditor = null;
        } else {
          _item.lastEditor = _stmt.getText(2);
        }
        if (_stmt.isNull(3)) {
          _item.imageSha256 = null;
        } else {
          _item.imageSha256 = _stmt.getText(3);
        }
        final boolean _tmpDeleted;
        final int _tmp;
        // Only live rows are selected, so this flag is false on every record returned.
        _tmp = (int)(_stmt.getLong(4));
        _tmpDeleted = _tmp != 0;
        _item.deleted = _tmpDeleted;
        _result.add(_item);
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  @Override
  public GroupItem findByUid(final String uid) {
    // Read-only lookup; the private overload returns null when no row matches.
    return DBUtil.performBlocking(__db, true, false, _connection -> findByUid(uid, _connection));
  }

  /**
   * Looks up a row by uid without checking `deleted`, so a tombstone can be returned. LIMIT 1
   * means that only one row is mapped even if several share the uid.
   */
  private static GroupItem findByUid(final String _param, final SQLiteConnection _db) {
    final String _sql = "SELECT * FROM group1 WHERE uid = ? LIMIT 1";
    final SQLiteStatement _stmt = _db.prepare(_sql);
    try {
      int _argIndex = 1;
      // A null uid binds NULL, and `uid = NULL` is never true, so a null argument always gives a
      // null result.
      if (_param == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, _param);
      }
      final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
      final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
      final int _cursorIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sortOrder");
      final int _cursorIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
      final int _cursorIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updated_at");
      final int _cursorIndexOfDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deleted");
      final int _cursorIndexOfLastEditor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_editor");
      final int _cursorIndexOfExtraJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra_json");
      final GroupItem _result;
      // A single step is enough because of LIMIT 1; no row leaves the result null.
      if (_stmt.step()) {
        _result = new GroupItem();
        final long _tmpId;
        _tmpId = _stmt.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpName;
        if (_stmt.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _stmt.getText(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final int _tmpSortOrder;
        _tmpSortOrder = (int)(_stmt.getLong(_cursorIndexOfSortOrder));
        _result.setSortOrder(_tmpSortOrder);
        final String _tmpUid;
        if (_stmt.isNull(_cursorIndexOfUid)) {
          _tmpUid = null;
        } else {
          _tmpUid = _stmt.getText(_cursorIndexOfUid);
        }
        _result.setUid(_tmpUid);
        final long _tmpUpdatedAt;
        _tmpUpdatedAt = _stmt.getLong(_cursorIndexOfUpdatedAt);
        _result.setUpdatedAt(_tmpUpdatedAt);
        final boolean _tmpDeleted;
        final int _tmp;
        _tmp = (int)(_stmt.getLong(_cursorIndexOfDeleted));
        _tmpDeleted = _tmp != 0;
        _result.setDeleted(_tmpDeleted);
        final String _tmpLastEditor;
        if (_stmt.isNull(_cursorIndexOfLastEditor)) {
          _tmpLastEditor = null;
        } else {
          _tmpLastEditor = _stmt.getText(_cursorIndexOfLastEditor);
        }
        _result.setLastEditor(_tmpLastEditor);
        final String _tmpExtraJson;
        if (_stmt.isNull(_cursorIndexOfExtraJson)) {
          _tmpExtraJson = null;
        } else {
          _tmpExtraJson = _stmt.getText(_cursorIndexOfExtraJson);
        }
        _result.setExtraJson(_tmpExtraJson);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  @Override
  public GroupItem findLiveByName(final String name) {
    return DBUtil.performBlocking(__db, true, false, _connection -> findLiveByName(name, _connection));
  }

  /**
   * Finds one live row whose name matches, ignoring case: a stored "Work" is found by "work" or
   * "WORK". SQLite's NOCASE folds only ASCII letters, so other letters must match exactly.
   */
  private static GroupItem findLiveByName(final String _param, final SQLiteConnection _db) {
    final String _sql = "SELECT * FROM group1 WHERE deleted = 0 AND name = ? COLLATE NOCASE LIMIT 1";
    final SQLiteStatement _stmt = _db.prepare(_sql);
    try {
      int _argIndex = 1;
      // A null name binds NULL, which never compares equal, so the result is null.
      if (_param == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, _param);
      }
      final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
      final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
      final int _cursorIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sortOrder");
      final int _cursorIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
      final int _cursorIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updated_at");
      final int _cursorIndexOfDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deleted");
      final int _cursorIndexOfLastEditor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_editor");
      final int _cursorIndexOfExtraJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra_json");
      final GroupItem _result;
      if (_stmt.step()) {
        _result = new GroupItem();
        final long _tmpId;
        _tmpId = _stmt.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpName;
        if (_stmt.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _stmt.getText(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final int _tmpSortOrder;
        _tmpSortOrder = (int)(_stmt.getLong(_cursorIndexOfSortOrder));
        _result.setSortOrder(_tmpSortOrder);
        final String _tmpUid;
        if (_stmt.isNull(_cursorIndexOfUid)) {
          _tmpUid = null;
        } else {
          _tmpUid = _stmt.getText(_cursorIndexOfUid);
        }
        _result.setUid(_tmpUid);
        final long _tmpUpdatedAt;
        _tmpUpdatedAt = _stmt.getLong(_cursorIndexOfUpdatedAt);
        _result.setUpdatedAt(_tmpUpdatedAt);
        final boolean _tmpDeleted;
        final int _tmp;
        _tmp = (int)(_stmt.getLong(_cursorIndexOfDeleted));
        _tmpDeleted = _tmp != 0;
        _result.setDeleted(_tmpDeleted);
        final String _tmpLastEditor;
        if (_stmt.isNull(_cursorIndexOfLastEditor)) {
          _tmpLastEditor = null;
        } else {
          _tmpLastEditor = _stmt.getText(_cursorIndexOfLastEditor);
        }
        _result.setLastEditor(_tmpLastEditor);
        final String _tmpExtraJson;
        if (_stmt.isNull(_cursorIndexOfExtraJson)) {
          _tmpExtraJson = null;
        } else {
          _tmpExtraJson = _stmt.getText(_cursorIndexOfExtraJson);
        }
        _result.setExtraJson(_tmpExtraJson);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  @Override
  public boolean existsByName(final String name) {
    return DBUtil.performBlocking(__db, true, false, _connection -> existsByName(name, _connection));
  }

  /**
   * This query has no COLLATE clause, unlike findLiveByName, so the column's own collation decides
   * whether "Work" and "work" count as the same name. Only live rows are checked.
   */
  private static Boolean existsByName(final String _param, final SQLiteConnection _db) {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM group1 WHERE name = ? AND deleted = 0)";
    final SQLiteStatement _stmt = _db.prepare(_sql);
    try {
      int _argIndex = 1;
      if (_param == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, _param);
      }
      final Boolean _result;
      // EXISTS always yields one row holding 0 or 1; the else branch is a fallback that returns
      // false.
      if (_stmt.step()) {
        final int _tmp;
        _tmp = (int) (_stmt.getLong(0));
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  @Override
  public String findUidById(final long id) {
    return DBUtil.performBlocking(__db, true, false, _connection -> findUidById(id, _connection));
  }

  /**
   * Returns the uid of the row with this id, including tombstones. Null comes back both when no
   * row has the id and when its uid is NULL, and callers cannot tell these cases apart.
   */
  private static String findUidById(final long _param, final SQLiteConnection _db) {
    final String _sql = "SELECT uid FROM group1 WHERE id = ? LIMIT 1";
    final SQLiteStatement _stmt = _db.prepare(_sql);
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, _param);
      final String _result;
      if (_stmt.step()) {
        if (_stmt.isNull(0)) {
          _result = null;
        } else {
          _result = _stmt.getText(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  @Override
  public int count() {
    return DBUtil.performBlocking(__db, true, false, _connection -> count(_connection));
  }

  private static Integer count(final SQLiteConnection _db) {
    // COUNT(*) always returns exactly one row, so an empty table gives 0 through the first branch.
    final String _sql = "SELECT COUNT(*) FROM group1 WHERE deleted = 0";
    final SQLiteStatement _stmt = _db.prepare(_sql);
    try {
      final Integer _result;
      if (_stmt.step()) {
        final int _tmp;
        // The count is read as a long and narrowed to int.
        _tmp = (int) (_stmt.getLong(0));
        _result = _tmp;
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  @Override
  public long getMaxUpdatedAt(final String editor) {
    return DBUtil.performBlocking(__db, true, false, _connection -> getMaxUpdatedAt(editor, _connection));
  }

  /**
   * COALESCE turns the NULL that MAX returns over no rows into 0, so an editor with no rows gives
   * 0 rather than null. Tombstones are included, because there is no filter on `deleted`.
   */
  private static Long getMaxUpdatedAt(final String _param, final SQLiteConnection _db) {
    final String _sql = "SELECT COALESCE(MAX(updated_at), 0) FROM group1 WHERE last_editor = ?";
    final SQLiteStatement _stmt = _db.prepare(_sql);
    try {
      int _argIndex = 1;
      // A null editor binds NULL; `last_editor = NULL` matches nothing, so the result is 0.
      if (_param == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, _param);
      }
      final Long _result;
      // An aggregate with no GROUP BY always returns one row, so the 0L branch is a fallback.
      if (_stmt.step()) {
        _result = _stmt.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  @Override
  public int claimOwnerless(final String editor) {
    // Writable call inside a transaction; the count of changed rows comes back to the caller.
    return DBUtil.performBlocking(__db, false, true, _connection -> claimOwnerless(editor, _connection));
  }

  private static Integer claimOwnerless(final String _param, final SQLiteConnection _db) {
    // Equality with NULL is never true, so rows whose last_editor is NULL are not claimed. A null
    // editor argument writes NULL into the claimed rows. The result is the count returned by
    // SQLiteConnectionUtil.getTotalChangedRows after the update.
    final String _sql = "UPDATE group1 SET last_editor = ? WHERE last_editor = ''";
    final SQLiteStatement _stmt = _db.prepare(_sql);
    try {
      int _argIndex = 1;
      if (_param == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, _param);
      }
      _stmt.step();
      // The count comes from getTotalChangedRows, read after the step on the same connection.
      return SQLiteConnectionUtil.getTotalChangedRows(_db);
    } finally {
      _stmt.close();
    }
  }

  @Override
  public void softDeleteById(final long id, final long now, final String editor) {
    // The lambda passes now, editor, id in the order the private method binds them.
    DBUtil.performBlocking(__db, false, true, _connection -> softDeleteById(now, editor, id, _connection));
  }

  /**
   * Marks one row as deleted and stamps it with the given time and editor, so sync readers see a
   * tombstone rather than a missing row. An id with no row changes nothing and raises no error.
   */
  private static Object softDeleteById(final long now, final String editor, final long id,
      final SQLiteConnection _db) {
    final String _sql = "UPDATE group1 SET deleted = 1, updated_at = ?, last_editor = ? WHERE id = ?";
    final SQLiteStatement _stmt = _db.prepare(_sql);
    try {
      int _argIndex = 1;
      // Positions 1 to 3 follow the SQL: updated_at, last_editor, then the id in WHERE.
      _stmt.bindLong(_argIndex, now);
      _argIndex = 2;
      if (editor == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, editor);
      }
      _argIndex = 3;
      _stmt.bindLong(_argIndex, id);
      _stmt.step();
      return null;
    } finally {
      _stmt.close();
    }
  }

  @Override
  public void softDeleteByIds(final List<Long> ids, final long now, final String editor) {
    // The SQL is built before the connection is taken, so the placeholder count is fixed by the
    // list size at call time. The list must keep that size until the call returns, or the binds
    // run past or short of the placeholders.
    StringBuilder _stringBuilder = new StringBuilder("UPDATE group1 SET deleted = 1, updated_at = ?, last_editor = ? WHERE id IN (");
    // One placeholder per id; a null list gets a single placeholder bound to NULL.
    final int _inputSize = ids == null ? 1 : ids.size();
    // For ids [4, 9] this gives "... WHERE id IN (?,?)"; an empty list adds no placeholders,
    // giving "IN ()".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // All ids are updated by one statement in one transaction, so either every listed row is
    // changed or none is.
    DBUtil.performBlocking(__db, false, true, _connection -> softDeleteByIds(_sql, now, editor, ids, _connection));
  }

  /**
   * Binds now and editor first, then the ids from position 3 onward, in the order of the list.
   */
  private static Object softDeleteByIds(final String _sql, final long now, final String editor,
      final List<Long> ids, final SQLiteConnection _db) {
    final SQLiteStatement _stmt = _db.prepare(_sql);
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, now);
      _argIndex = 2;
      if (editor == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, editor);
      }
      _argIndex = 3;
      // Binds NULL for the single placeholder that the builder adds when the list is null; NULL
      // matches no id.
      if (ids == null) {
        _stmt.bindNull(_argIndex);
      } else {
        // For [4, 9], 4 goes to position 3 and 9 to position 4; a null element binds NULL and
        // matches no row.
        for (Long _id : ids) {
          if (_id == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _id);
          }
          _argIndex++;
        }
      }
      // One step runs the UPDATE; nothing is returned, so the caller does not learn how many rows
      // changed.
      _stmt.step();
      return null;
    } finally {
      _stmt.close();
    }
  }

  @Override
  public int purgeTombstones(final long before) {
    // Writable call inside a transaction; returns how many tombstones were removed.
    return DBUtil.performBlocking(__db, false, true, _connection -> purgeTombstones(before, _connection));
  }

  private static Integer purgeTombstones(final long before, final SQLiteConnection _db) {
    // The comparison is strict, so a tombstone whose updated_at equals before is kept. Live rows
    // are never removed here. The result is the count from getTotalChangedRows.
    final String _sql = "DELETE FROM group1 WHERE deleted = 1 AND updated_at < ?";
    final SQLiteStatement _stmt = _db.prepare(_sql);
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, before);
      // The count is read right after the DELETE runs on the same connection, so it reflects this
      // statement.
      _stmt.step();
      return SQLiteConnectionUtil.getTotalChangedRows(_db);
    } finally {
      _stmt.close();
    }
  }

  @Override
  public void purgeAll() {
    // Removes everything in one transaction, tombstones included.
    DBUtil.performBlocking(__db, false, true, _connection -> purgeAll(_connection));
  }

  /**
   * With no WHERE clause, every row goes, live and deleted; afterwards the sync reads return empty
   * lists.
   */
  private static Object purgeAll(final SQLiteConnection _db) {
    final String _sql = "DELETE FROM group1";
    final SQLiteStatement _stmt = _db.prepare(_sql);
    try {
      _stmt.step();
      return null;
    } finally {
      _stmt.close();
    }
  }

  @Override
  public void purgeLive() {
    DBUtil.performBlocking(__db, false, true, _connection -> purgeLive(_connection));
  }

  /**
   * Removes only live rows and keeps tombstones, so getAllForSync still returns the deleted rows
   * afterwards.
   */
  private static Object purgeLive(final SQLiteConnection _db) {
    final String _sql = "DELETE FROM group1 WHERE deleted = 0";
    final SQLiteStatement _stmt = _db.prepare(_sql);
    try {
      _stmt.step();
      return null;
    } finally {
      _stmt.close();
    }
  }

  /**
   * Returns an empty list because none of the column mappings in this class goes through a type
   * converter; booleans and strings are bound directly.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
