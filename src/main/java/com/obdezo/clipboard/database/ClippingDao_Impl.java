/*
 * Stores, reads and rewrites rows of the clipping table as ClippingItem objects, plus a few id,
 * hash, count and version projections, all through Room's blocking DBUtil.performBlocking helper.
 * The constructor builds three reusable statement adapters for whole-row writes: an insert that
 * aborts on conflict, an insert that replaces a conflicting row, and an update keyed by id. Every
 * other method prepares one SQL statement, binds its arguments in placeholder order, steps it,
 * copies any result columns into objects and closes the statement in a finally block. Soft
 * deletion sets the deleted flag and stamps updated_at and last_editor, leaving a tombstone row.
 * Most listing queries skip tombstones, while the sync reads and purge methods see or remove them.
 * Each call blocks its thread until the database work ends.
 */
package com.obdezo.clipboard.database;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements ClippingDao on one RoomDatabase. Apart from the database handle and the three
 * adapters fixed at construction, it keeps no state between calls. Every read method passes true,
 * false to performBlocking (read-only, no transaction). Every write method passes false, true
 * (writable, wrapped in a transaction), so a multi-row call such as updateAll or insertOrReplace
 * is rolled back as a whole if one of its statements throws.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ClippingDao_Impl implements ClippingDao {
  // Database handle passed to every performBlocking call. It supplies the connection that each
  // lambda receives as _connection, and all reads and writes of this class go through it.
  private final RoomDatabase __db;

  // Adapter used only by insert. Its INSERT OR ABORT statement makes a row whose key or a unique
  // column clashes with a stored row fail the statement instead of overwriting that row.
  private final EntityInsertAdapter<ClippingItem> __insertAdapterOfClippingItem;

  // Adapter used by insertAndGetId and both insertOrReplace overloads. Its INSERT OR REPLACE
  // statement removes any row that conflicts with the new one and then inserts, so an item
  // carrying an existing id overwrites every column of the stored row.
  private final EntityInsertAdapter<ClippingItem> __insertionAdapterOfClippingItem;

  // Adapter behind update and updateAll. It binds all 21 columns and then the item's id a second
  // time for the WHERE clause, so it rewrites only the row whose id matches and changes nothing
  // when no row has that id.
  private final EntityDeleteOrUpdateAdapter<ClippingItem> __updateAdapterOfClippingItem;

  // Builds the three adapters once. Each adapter pairs a fixed SQL string with a bind method whose
  // parameter indexes must follow the column list in that string. Adding or reordering a column
  // therefore means changing the SQL text and the matching bind calls in all three adapters, and
  // the row mapping in the read methods as well.
  public ClippingDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfClippingItem = new EntityInsertAdapter<ClippingItem>() {
      @Override
      @NonNull
      public String createQuery() {
        // The column list fixes bind positions 1 to 21. nullif(?, 0) turns an id of 0 into NULL,
        // which, for an integer primary key, makes SQLite choose the next free key. An item with a
        // nonzero id is stored under that id, or the statement aborts if that key is already
        // taken.
        return "INSERT OR ABORT INTO `clipping` (`id`,`title`,`content`,`timestamp`,`timestamp_order`,`pinned`,`groupid`,`uid`,`group_uid`,`updated_at`,`deleted`,`last_editor`,`image_sha256`,`extra_json`,`imagePath`,`thumbPath`,`mime`,`contentHash`,`width`,`height`,`size_bytes`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SQLiteStatement statement, final ClippingItem entity) {
        // Position 1 takes the raw id, and the nullif wrapper in the SQL handles the 0 case, so
        // fresh items should keep id 0. Example: id 0 binds 0, nullif yields NULL and the row
        // receives a new key; id 42 binds 42 and inserts under 42.
        statement.bindLong(1, entity.getId());
        // Each nullable String column follows the same pattern. A null getter result is bound as
        // SQL NULL and reads back as null, while an empty string is bound as '' and stays distinct
        // from NULL. That distinction matters to queries that test both, such as the IS NULL OR =
        // '' checks on hashes and paths.
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTitle());
        }
        if (entity.getContent() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getContent());
        }
        statement.bindLong(4, entity.getTimestamp());
        statement.bindLong(5, entity.getTimestamp_order());
        // Booleans are stored as integers, 1 for true and 0 for false, and the same holds for
        // deleted at position 11. The read methods turn them back with != 0, so any nonzero stored
        // value reads as true.
        final int _tmp = entity.isPinned() ? 1 : 0;
        statement.bindLong(6, _tmp);
        statement.bindLong(7, entity.getGroupid());
        // uid at position 8 is the key that the id-and-uid guarded updates and the uid lookups
        // match on. A null uid stored here can never be found by those lookups, because uid = NULL
        // is never true.
        if (entity.getUid() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getUid());
        }
        // group_uid sits beside the numeric groupid. Only updateGroup changes both together
        // outside the whole-row writes.
        if (entity.getGroupUid() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getGroupUid());
        }
        // updated_at at position 10 is a plain long stamp. Other methods compare it:
        // purgeTombstones removes deleted rows whose value is below a cutoff, and getMaxUpdatedAt
        // takes the largest value for one editor.
        statement.bindLong(10, entity.getUpdatedAt());
        final int _tmp_1 = entity.isDeleted() ? 1 : 0;
        statement.bindLong(11, _tmp_1);
        if (entity.getLastEditor() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getLastEditor());
        }
        if (entity.getImageSha256() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getImageSha256());
        }
        if (entity.getExtraJson() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getExtraJson());
        }
        if (entity.getImagePath() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getImagePath());
        }
        if (entity.getThumbPath() == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.getThumbPath());
        }
        if (entity.getMime() == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.getMime());
        }
        if (entity.getContentHash() == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.getContentHash());
        }
        // Width and height are ints widened to long for binding, and the size in bytes is already
        // a long. None of the three can be null, so the item's values are stored exactly as they
        // are.
        statement.bindLong(19, entity.getWidth());
        statement.bindLong(20, entity.getHeight());
        statement.bindLong(21, entity.getSizeBytes());
      }
    };
    // Same 21 columns and bind layout as the aborting adapter; only the conflict clause in the SQL
    // differs. Both bind methods must change together whenever a column is added.
    this.__insertionAdapterOfClippingItem = new EntityInsertAdapter<ClippingItem>() {
      @Override
      @NonNull
      public String createQuery() {
        // On a conflict, REPLACE deletes the existing row before inserting this one, so columns
        // the item leaves null or zero overwrite stored data instead of keeping it. With id 0, the
        // nullif wrapper still lets SQLite choose a new key, so two items with id 0 become two
        // rows unless another unique column clashes.
        return "INSERT OR REPLACE INTO `clipping` (`id`,`title`,`content`,`timestamp`,`timestamp_order`,`pinned`,`groupid`,`uid`,`group_uid`,`updated_at`,`deleted`,`last_editor`,`image_sha256`,`extra_json`,`imagePath`,`thumbPath`,`mime`,`contentHash`,`width`,`height`,`size_bytes`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SQLiteStatement statement, final ClippingItem entity) {
        // Bind order matches the column list above, one for one. Because SQLite accepts most
        // values in most columns, a shifted index would put data in the wrong column without
        // raising an error.
        statement.bindLong(1, entity.getId());
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTitle());
        }
        if (entity.getContent() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getContent());
        }
        statement.bindLong(4, entity.getTimestamp());
        statement.bindLong(5, entity.getTimestamp_order());
        final int _tmp = entity.isPinned() ? 1 : 0;
        statement.bindLong(6, _tmp);
        statement.bindLong(7, entity.getGroupid());
        if (entity.getUid() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getUid());
        }
        if (entity.getGroupUid() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getGroupUid());
        }
        statement.bindLong(10, entity.getUpdatedAt());
        final int _tmp_1 = entity.isDeleted() ? 1 : 0;
        statement.bindLong(11, _tmp_1);
        if (entity.getLastEditor() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getLastEditor());
        }
        if (entity.getImageSha256() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getImageSha256());
        }
        if (entity.getExtraJson() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getExtraJson());
        }
        if (entity.getImagePath() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getImagePath());
        }
        if (entity.getThumbPath() == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.getThumbPath());
        }
        if (entity.getMime() == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.getMime());
        }
        if (entity.getContentHash() == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.getContentHash());
        }
        statement.bindLong(19, entity.getWidth());
        statement.bindLong(20, entity.getHeight());
        statement.bindLong(21, entity.getSizeBytes());
      }
    };
    // Update adapter used by update and updateAll. Unlike the insert adapters, it also writes the
    // id column, which leaves the id unchanged because the WHERE clause selects the row by that
    // same id.
    this.__updateAdapterOfClippingItem = new EntityDeleteOrUpdateAdapter<ClippingItem>() {
      @Override
      @NonNull
      public String createQuery() {
        // UPDATE OR ABORT stops the statement if a new value breaks a uniqueness or other
        // constraint. Changes already made by this statement are undone, and the surrounding Room
        // transaction then sees the exception.
        return "UPDATE OR ABORT `clipping` SET `id` = ?,`title` = ?,`content` = ?,`timestamp` = ?,`timestamp_order` = ?,`pinned` = ?,`groupid` = ?,`uid` = ?,`group_uid` = ?,`updated_at` = ?,`deleted` = ?,`last_editor` = ?,`image_sha256` = ?,`extra_json` = ?,`imagePath` = ?,`thumbPath` = ?,`mime` = ?,`contentHash` = ?,`width` = ?,`height` = ?,`size_bytes` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SQLiteStatement statement, final ClippingItem entity) {
        // Positions 1 to 21 mirror the insert adapters, including writing the id onto itself.
        // Position 22, bound at the end, is the WHERE key.
        statement.bindLong(1, entity.getId());
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTitle());
        }
        if (entity.getContent() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getContent());
        }
        statement.bindLong(4, entity.getTimestamp());
        statement.bindLong(5, entity.getTimestamp_order());
        final int _tmp = entity.isPinned() ? 1 : 0;
        statement.bindLong(6, _tmp);
        statement.bindLong(7, entity.getGroupid());
        if (entity.getUid() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getUid());
        }
        if (entity.getGroupUid() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getGroupUid());
        }
        statement.bindLong(10, entity.getUpdatedAt());
        final int _tmp_1 = entity.isDeleted() ? 1 : 0;
        statement.bindLong(11, _tmp_1);
        if (entity.getLastEditor() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getLastEditor());
        }
        if (entity.getImageSha256() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getImageSha256());
        }
        if (entity.getExtraJson() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getExtraJson());
        }
        if (entity.getImagePath() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getImagePath());
        }
        if (entity.getThumbPath() == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.getThumbPath());
        }
        if (entity.getMime() == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.getMime());
        }
        if (entity.getContentHash() == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.getContentHash());
        }
        statement.bindLong(19, entity.getWidth());
        statement.bindLong(20, entity.getHeight());
        statement.bindLong(21, entity.getSizeBytes());
        // Binding the id again at position 22 feeds WHERE id = ?. Example: an item with id 7 binds
        // 7 at positions 1 and 22, so the row with id 7 gets every column overwritten. An item
        // still at id 0 matches no stored row unless one has id 0, and nothing changes.
        statement.bindLong(22, entity.getId());
      }
    };
  }

  // Inserts one item with the aborting adapter inside a write transaction. This method returns
  // nothing, so a caller that needs the new key uses insertAndGetId instead.
  @Override
  public void insert(final ClippingItem item) {
    // The flags passed here are read-only false and in-transaction true. A conflict makes the
    // adapter throw, the transaction is rolled back and the exception reaches the caller.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfClippingItem.insert(_connection, item);
      return null;
    });
  }

  // Uses the replacing adapter, not the aborting one, so an item whose id already exists
  // overwrites that row and the call still returns a rowid. Example: an item with id 0 is inserted
  // with a NULL key, and the returned value is the key SQLite picked. An item with id 15 replaces
  // row 15, and with an integer key the call returns 15.
  @Override
  public long insertAndGetId(final ClippingItem item) {
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      return __insertionAdapterOfClippingItem.insertAndReturnId(_connection, item);
    });
  }

  // Writes every item of the list with the replacing statement in one transaction, so either all
  // rows land or, if one statement throws, none do. An empty list writes nothing.
  @Override
  public void insertOrReplace(final List<ClippingItem> items) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertionAdapterOfClippingItem.insert(_connection, items);
      return null;
    });
  }

  // Varargs twin of the list overload, with the same replace semantics and single transaction.
  // Calling it with no arguments passes an empty array and writes nothing.
  @Override
  public void insertOrReplace(final ClippingItem... items) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertionAdapterOfClippingItem.insert(_connection, items);
      return null;
    });
  }

  // Rewrites the stored row whose id equals item.getId() with every field of the item. The caller
  // is not told whether a row matched, so an item that was never stored is skipped rather than
  // inserted.
  @Override
  public void update(final ClippingItem item) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfClippingItem.handle(_connection, item);
      return null;
    });
  }

  // Runs the update statement once per item inside one transaction. Items whose id matches no row
  // change nothing, and a constraint failure on any item rolls back the items updated before it.
  @Override
  public void updateAll(final List<ClippingItem> items) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfClippingItem.handleMultiple(_connection, items);
      return null;
    });
  }

  // Returns every non-deleted row of all groups, each as a fully populated ClippingItem with its
  // complete content. The preview methods further down read only the start of each text.
  @Override
  public List<ClippingItem> getAll() {
    // Rows with pinned = 1 come first, then within each band the largest timestamp_order comes
    // first. Example: A (pinned, order 5), B (not pinned, order 9) and C (pinned, order 8) come
    // back as C, A, B.
    final String _sql = "SELECT * FROM clipping WHERE deleted = 0 ORDER BY pinned DESC, timestamp_order DESC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // The statement is closed in the finally block whatever happens, so an exception while
      // mapping a row does not leave it open on the connection.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // SELECT * leaves column positions up to the table layout, so each index is looked up by
        // name once before the loop. A column that is absent makes this lookup throw instead of
        // reading the wrong slot.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp");
        final int _columnIndexOfTimestampOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp_order");
        final int _columnIndexOfPinned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pinned");
        final int _columnIndexOfGroupid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "groupid");
        final int _columnIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
        final int _columnIndexOfGroupUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group_uid");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updated_at");
        final int _columnIndexOfDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deleted");
        final int _columnIndexOfLastEditor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_editor");
        final int _columnIndexOfImageSha256 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_sha256");
        final int _columnIndexOfExtraJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra_json");
        final int _columnIndexOfImagePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "imagePath");
        final int _columnIndexOfThumbPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "thumbPath");
        final int _columnIndexOfMime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mime");
        final int _columnIndexOfContentHash = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contentHash");
        final int _columnIndexOfWidth = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "width");
        final int _columnIndexOfHeight = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "height");
        final int _columnIndexOfSizeBytes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size_bytes");
        final List<ClippingItem> _result = new ArrayList<ClippingItem>();
        // step() moves to the next row and returns false after the last one, so an empty table
        // yields an empty list, never null.
        while (_stmt.step()) {
          final ClippingItem _item;
          // Each row builds a new item through its setters, and the temporaries only stage each
          // value before its setter is called.
          _item = new ClippingItem();
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          _item.setId(_tmpId);
          final String _tmpTitle;
          // isNull is checked before getText so that a NULL column maps to a null field.
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _item.setTitle(_tmpTitle);
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          _item.setContent(_tmpContent);
          final long _tmpTimestamp;
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp);
          _item.setTimestamp(_tmpTimestamp);
          final long _tmpTimestamp_order;
          _tmpTimestamp_order = _stmt.getLong(_columnIndexOfTimestampOrder);
          _item.setTimestamp_order(_tmpTimestamp_order);
          final boolean _tmpPinned;
          final int _tmp;
          // pinned is read as a long, narrowed to int and compared with 0. This class writes only
          // 0 or 1, and any other nonzero value would also read as pinned.
          _tmp = (int) (_stmt.getLong(_columnIndexOfPinned));
          _tmpPinned = _tmp != 0;
          _item.setPinned(_tmpPinned);
          final long _tmpGroupid;
          _tmpGroupid = _stmt.getLong(_columnIndexOfGroupid);
          _item.setGroupid(_tmpGroupid);
          final String _tmpUid;
          if (_stmt.isNull(_columnIndexOfUid)) {
            _tmpUid = null;
          } else {
            _tmpUid = _stmt.getText(_columnIndexOfUid);
          }
          _item.setUid(_tmpUid);
          final String _tmpGroupUid;
          if (_stmt.isNull(_columnIndexOfGroupUid)) {
            _tmpGroupUid = null;
          } else {
            _tmpGroupUid = _stmt.getText(_columnIndexOfGroupUid);
          }
          _item.setGroupUid(_tmpGroupUid);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          _item.setUpdatedAt(_tmpUpdatedAt);
          final boolean _tmpDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfDeleted));
          _tmpDeleted = _tmp_1 != 0;
          _item.setDeleted(_tmpDeleted);
          final String _tmpLastEditor;
          if (_stmt.isNull(_columnIndexOfLastEditor)) {
            _tmpLastEditor = null;
          } else {
            _tmpLastEditor = _stmt.getText(_columnIndexOfLastEditor);
          }
          _item.setLastEditor(_tmpLastEditor);
          final String _tmpImageSha256;
          if (_stmt.isNull(_columnIndexOfImageSha256)) {
            _tmpImageSha256 = null;
          } else {
            _tmpImageSha256 = _stmt.getText(_columnIndexOfImageSha256);
          }
          _item.setImageSha256(_tmpImageSha256);
          final String _tmpExtraJson;
          if (_stmt.isNull(_columnIndexOfExtraJson)) {
            _tmpExtraJson = null;
          } else {
            _tmpExtraJson = _stmt.getText(_columnIndexOfExtraJson);
          }
          _item.setExtraJson(_tmpExtraJson);
          final String _tmpImagePath;
          if (_stmt.isNull(_columnIndexOfImagePath)) {
            _tmpImagePath = null;
          } else {
            _tmpImagePath = _stmt.getText(_columnIndexOfImagePath);
          }
          _item.setImagePath(_tmpImagePath);
          final String _tmpThumbPath;
          if (_stmt.isNull(_columnIndexOfThumbPath)) {
            _tmpThumbPath = null;
          } else {
            _tmpThumbPath = _stmt.getText(_columnIndexOfThumbPath);
          }
          _item.setThumbPath(_tmpThumbPath);
          final String _tmpMime;
          if (_stmt.isNull(_columnIndexOfMime)) {
            _tmpMime = null;
          } else {
            _tmpMime = _stmt.getText(_columnIndexOfMime);
          }
          _item.setMime(_tmpMime);
          final String _tmpContentHash;
          if (_stmt.isNull(_columnIndexOfContentHash)) {
            _tmpContentHash = null;
          } else {
            _tmpContentHash = _stmt.getText(_columnIndexOfContentHash);
          }
          _item.setContentHash(_tmpContentHash);
          final int _tmpWidth;
          // Width and height come back as long and are cast to int to fit the item's int fields,
          // while size_bytes stays a long.
          _tmpWidth = (int) (_stmt.getLong(_columnIndexOfWidth));
          _item.setWidth(_tmpWidth);
          final int _tmpHeight;
          _tmpHeight = (int) (_stmt.getLong(_columnIndexOfHeight));
          _item.setHeight(_tmpHeight);
          final long _tmpSizeBytes;
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes);
          _item.setSizeBytes(_tmpSizeBytes);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns every row of the table, including soft-deleted ones and every group, in no particular
  // order, so callers receive tombstones (deleted true) alongside live rows.
  @Override
  public List<ClippingItem> getAllForSync() {
    // With no WHERE or ORDER BY, rows arrive in whatever order SQLite scans them, and callers
    // should not rely on that order.
    final String _sql = "SELECT * FROM clipping";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp");
        final int _columnIndexOfTimestampOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp_order");
        final int _columnIndexOfPinned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pinned");
        final int _columnIndexOfGroupid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "groupid");
        final int _columnIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
        final int _columnIndexOfGroupUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group_uid");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updated_at");
        final int _columnIndexOfDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deleted");
        final int _columnIndexOfLastEditor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_editor");
        final int _columnIndexOfImageSha256 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_sha256");
        final int _columnIndexOfExtraJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra_json");
        final int _columnIndexOfImagePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "imagePath");
        final int _columnIndexOfThumbPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "thumbPath");
        final int _columnIndexOfMime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mime");
        final int _columnIndexOfContentHash = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contentHash");
        final int _columnIndexOfWidth = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "width");
        final int _columnIndexOfHeight = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "height");
        final int _columnIndexOfSizeBytes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size_bytes");
        final List<ClippingItem> _result = new ArrayList<ClippingItem>();
        while (_stmt.step()) {
          final ClippingItem _item;
          _item = new ClippingItem();
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          _item.setId(_tmpId);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _item.setTitle(_tmpTitle);
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          _item.setContent(_tmpContent);
          final long _tmpTimestamp;
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp);
          _item.setTimestamp(_tmpTimestamp);
          final long _tmpTimestamp_order;
          _tmpTimestamp_order = _stmt.getLong(_columnIndexOfTimestampOrder);
          _item.setTimestamp_order(_tmpTimestamp_order);
          final boolean _tmpPinned;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfPinned));
          _tmpPinned = _tmp != 0;
          _item.setPinned(_tmpPinned);
          final long _tmpGroupid;
          _tmpGroupid = _stmt.getLong(_columnIndexOfGroupid);
          _item.setGroupid(_tmpGroupid);
          final String _tmpUid;
          if (_stmt.isNull(_columnIndexOfUid)) {
            _tmpUid = null;
          } else {
            _tmpUid = _stmt.getText(_columnIndexOfUid);
          }
          _item.setUid(_tmpUid);
          final String _tmpGroupUid;
          if (_stmt.isNull(_columnIndexOfGroupUid)) {
            _tmpGroupUid = null;
          } else {
            _tmpGroupUid = _stmt.getText(_columnIndexOfGroupUid);
          }
          _item.setGroupUid(_tmpGroupUid);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          _item.setUpdatedAt(_tmpUpdatedAt);
          final boolean _tmpDeleted;
          final int _tmp_1;
          // Unlike getAll, this query keeps deleted rows, so this flag can come back true here.
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfDeleted));
          _tmpDeleted = _tmp_1 != 0;
          _item.setDeleted(_tmpDeleted);
          final String _tmpLastEditor;
          if (_stmt.isNull(_columnIndexOfLastEditor)) {
            _tmpLastEditor = null;
          } else {
            _tmpLastEditor = _stmt.getText(_columnIndexOfLastEditor);
          }
          _item.setLastEditor(_tmpLastEditor);
          final String _tmpImageSha256;
          if (_stmt.isNull(_columnIndexOfImageSha256)) {
            _tmpImageSha256 = null;
          } else {
            _tmpImageSha256 = _stmt.getText(_columnIndexOfImageSha256);
          }
          _item.setImageSha256(_tmpImageSha256);
          final String _tmpExtraJson;
          if (_stmt.isNull(_columnIndexOfExtraJson)) {
            _tmpExtraJson = null;
          } else {
            _tmpExtraJson = _stmt.getText(_columnIndexOfExtraJson);
          }
          _item.setExtraJson(_tmpExtraJson);
          final String _tmpImagePath;
          if (_stmt.isNull(_columnIndexOfImagePath)) {
            _tmpImagePath = null;
          } else {
            _tmpImagePath = _stmt.getText(_columnIndexOfImagePath);
          }
          _item.setImagePath(_tmpImagePath);
          final String _tmpThumbPath;
          if (_stmt.isNull(_columnIndexOfThumbPath)) {
            _tmpThumbPath = null;
          } else {
            _tmpThumbPath = _stmt.getText(_columnIndexOfThumbPath);
          }
          _item.setThumbPath(_tmpThumbPath);
          final String _tmpMime;
          if (_stmt.isNull(_columnIndexOfMime)) {
            _tmpMime = null;
          } else {
            _tmpMime = _stmt.getText(_columnIndexOfMime);
          }
          _item.setMime(_tmpMime);
          final String _tmpContentHash;
          if (_stmt.isNull(_columnIndexOfContentHash)) {
            _tmpContentHash = null;
          } else {
            _tmpContentHash = _stmt.getText(_columnIndexOfContentHash);
          }
          _item.setContentHash(_tmpContentHash);
          final int _tmpWidth;
          _tmpWidth = (int) (_stmt.getLong(_columnIndexOfWidth));
          _item.setWidth(_tmpWidth);
          final int _tmpHeight;
          _tmpHeight = (int) (_stmt.getLong(_columnIndexOfHeight));
          _item.setHeight(_tmpHeight);
          final long _tmpSizeBytes;
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes);
          _item.setSizeBytes(_tmpSizeBytes);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Full rows of the live entries in groupid -1, ordered like getAll, with complete content.
  @Override
  public List<ClippingItem> getAllClipboard() {
    // Rows in any other group are left out, including group 0, which getAllSnippetPreview reads.
    final String _sql = "SELECT * FROM clipping WHERE groupid = -1 AND deleted = 0 ORDER BY pinned DESC, timestamp_order DESC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp");
        final int _columnIndexOfTimestampOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp_order");
        final int _columnIndexOfPinned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pinned");
        final int _columnIndexOfGroupid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "groupid");
        final int _columnIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
        final int _columnIndexOfGroupUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group_uid");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updated_at");
        final int _columnIndexOfDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deleted");
        final int _columnIndexOfLastEditor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_editor");
        final int _columnIndexOfImageSha256 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_sha256");
        final int _columnIndexOfExtraJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra_json");
        final int _columnIndexOfImagePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "imagePath");
        final int _columnIndexOfThumbPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "thumbPath");
        final int _columnIndexOfMime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mime");
        final int _columnIndexOfContentHash = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contentHash");
        final int _columnIndexOfWidth = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "width");
        final int _columnIndexOfHeight = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "height");
        final int _columnIndexOfSizeBytes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size_bytes");
        final List<ClippingItem> _result = new ArrayList<ClippingItem>();
        while (_stmt.step()) {
          final ClippingItem _item;
          _item = new ClippingItem();
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          _item.setId(_tmpId);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _item.setTitle(_tmpTitle);
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          _item.setContent(_tmpContent);
          final long _tmpTimestamp;
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp);
          _item.setTimestamp(_tmpTimestamp);
          final long _tmpTimestamp_order;
          _tmpTimestamp_order = _stmt.getLong(_columnIndexOfTimestampOrder);
          _item.setTimestamp_order(_tmpTimestamp_order);
          final boolean _tmpPinned;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfPinned));
          _tmpPinned = _tmp != 0;
          _item.setPinned(_tmpPinned);
          final long _tmpGroupid;
          _tmpGroupid = _stmt.getLong(_columnIndexOfGroupid);
          _item.setGroupid(_tmpGroupid);
          final String _tmpUid;
          if (_stmt.isNull(_columnIndexOfUid)) {
            _tmpUid = null;
          } else {
            _tmpUid = _stmt.getText(_columnIndexOfUid);
          }
          _item.setUid(_tmpUid);
          final String _tmpGroupUid;
          if (_stmt.isNull(_columnIndexOfGroupUid)) {
            _tmpGroupUid = null;
          } else {
            _tmpGroupUid = _stmt.getText(_columnIndexOfGroupUid);
          }
          _item.setGroupUid(_tmpGroupUid);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          _item.setUpdatedAt(_tmpUpdatedAt);
          final boolean _tmpDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfDeleted));
          _tmpDeleted = _tmp_1 != 0;
          _item.setDeleted(_tmpDeleted);
          final String _tmpLastEditor;
          if (_stmt.isNull(_columnIndexOfLastEditor)) {
            _tmpLastEditor = null;
          } else {
            _tmpLastEditor = _stmt.getText(_columnIndexOfLastEditor);
          }
          _item.setLastEditor(_tmpLastEditor);
          final String _tmpImageSha256;
          if (_stmt.isNull(_columnIndexOfImageSha256)) {
            _tmpImageSha256 = null;
          } else {
            _tmpImageSha256 = _stmt.getText(_columnIndexOfImageSha256);
          }
          _item.setImageSha256(_tmpImageSha256);
          final String _tmpExtraJson;
          if (_stmt.isNull(_columnIndexOfExtraJson)) {
            _tmpExtraJson = null;
          } else {
            _tmpExtraJson = _stmt.getText(_columnIndexOfExtraJson);
          }
          _item.setExtraJson(_tmpExtraJson);
          final String _tmpImagePath;
          if (_stmt.isNull(_columnIndexOfImagePath)) {
            _tmpImagePath = null;
          } else {
            _tmpImagePath = _stmt.getText(_columnIndexOfImagePath);
          }
          _item.setImagePath(_tmpImagePath);
          final String _tmpThumbPath;
          if (_stmt.isNull(_columnIndexOfThumbPath)) {
            _tmpThumbPath = null;
          } else {
            _tmpThumbPath = _stmt.getText(_columnIndexOfThumbPath);
          }
          _item.setThumbPath(_tmpThumbPath);
          final String _tmpMime;
          if (_stmt.isNull(_columnIndexOfMime)) {
            _tmpMime = null;
          } else {
            _tmpMime = _stmt.getText(_columnIndexOfMime);
          }
          _item.setMime(_tmpMime);
          final String _tmpContentHash;
          if (_stmt.isNull(_columnIndexOfContentHash)) {
            _tmpContentHash = null;
          } else {
            _tmpContentHash = _stmt.getText(_columnIndexOfContentHash);
          }
          _item.setContentHash(_tmpContentHash);
          final int _tmpWidth;
          _tmpWidth = (int) (_stmt.getLong(_columnIndexOfWidth));
          _item.setWidth(_tmpWidth);
          final int _tmpHeight;
          _tmpHeight = (int) (_stmt.getLong(_columnIndexOfHeight));
          _item.setHeight(_tmpHeight);
          final long _tmpSizeBytes;
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes);
          _item.setSizeBytes(_tmpSizeBytes);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Same rows and order as getAllClipboard, but each item's content holds only a preview, so
  // writing such an item back through update would replace the stored text with that preview.
  @Override
  public List<ClippingItem> getAllClipboardPreview(final int previewLength) {
    // substr(content, 1, ?) returns the first previewLength characters under the alias content.
    // Example: previewLength 4 turns "clipboard" into "clip". NULL content stays NULL, and text
    // shorter than the limit comes back whole.
    final String _sql = "SELECT id, title, substr(content, 1, ?) AS content, timestamp, timestamp_order, pinned, groupid, uid, group_uid, updated_at, deleted, last_editor, image_sha256, extra_json, imagePath, thumbPath, mime, contentHash, width, height, size_bytes FROM clipping WHERE groupid = -1 AND deleted = 0 ORDER BY pinned DESC, timestamp_order DESC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The preview length is the only argument; it fills the ? inside substr at position 1.
        _stmt.bindLong(_argIndex, previewLength);
        // The SELECT list names its columns explicitly, so positions 0 to 20 are fixed by the SQL
        // text and are used directly instead of being looked up. Changing the column order in the
        // query requires changing these constants.
        final int _columnIndexOfId = 0;
        final int _columnIndexOfTitle = 1;
        final int _columnIndexOfContent = 2;
        final int _columnIndexOfTimestamp = 3;
        final int _columnIndexOfTimestampOrder = 4;
        final int _columnIndexOfPinned = 5;
        final int _columnIndexOfGroupid = 6;
        final int _columnIndexOfUid = 7;
        final int _columnIndexOfGroupUid = 8;
        final int _columnIndexOfUpdatedAt = 9;
        final int _columnIndexOfDeleted = 10;
        final int _columnIndexOfLastEditor = 11;
        final int _columnIndexOfImageSha256 = 12;
        final int _columnIndexOfExtraJson = 13;
        final int _columnIndexOfImagePath = 14;
        final int _columnIndexOfThumbPath = 15;
        final int _columnIndexOfMime = 16;
        final int _columnIndexOfContentHash = 17;
        final int _columnIndexOfWidth = 18;
        final int _columnIndexOfHeight = 19;
        final int _columnIndexOfSizeBytes = 20;
        final List<ClippingItem> _result = new ArrayList<ClippingItem>();
        while (_stmt.step()) {
          final ClippingItem _item;
          _item = new ClippingItem();
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          _item.setId(_tmpId);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _item.setTitle(_tmpTitle);
          final String _tmpContent;
          // NULL content passes through substr as NULL and becomes a null field, so a preview item
          // can have null content just like a full one.
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          _item.setContent(_tmpContent);
          final long _tmpTimestamp;
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp);
          _item.setTimestamp(_tmpTimestamp);
          final long _tmpTimestamp_order;
          _tmpTimestamp_order = _stmt.getLong(_columnIndexOfTimestampOrder);
          _item.setTimestamp_order(_tmpTimestamp_order);
          final boolean _tmpPinned;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfPinned));
          _tmpPinned = _tmp != 0;
          _item.setPinned(_tmpPinned);
          final long _tmpGroupid;
          _tmpGroupid = _stmt.getLong(_columnIndexOfGroupid);
          _item.setGroupid(_tmpGroupid);
          final String _tmpUid;
          if (_stmt.isNull(_columnIndexOfUid)) {
            _tmpUid = null;
          } else {
            _tmpUid = _stmt.getText(_columnIndexOfUid);
          }
          _item.setUid(_tmpUid);
          final String _tmpGroupUid;
          if (_stmt.isNull(_columnIndexOfGroupUid)) {
            _tmpGroupUid = null;
          } else {
            _tmpGroupUid = _stmt.getText(_columnIndexOfGroupUid);
          }
          _item.setGroupUid(_tmpGroupUid);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          _item.setUpdatedAt(_tmpUpdatedAt);
          final boolean _tmpDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfDeleted));
          _tmpDeleted = _tmp_1 != 0;
          _item.setDeleted(_tmpDeleted);
          final String _tmpLastEditor;
          if (_stmt.isNull(_columnIndexOfLastEditor)) {
            _tmpLastEditor = null;
          } else {
            _tmpLastEditor = _stmt.getText(_columnIndexOfLastEditor);
          }
          _item.setLastEditor(_tmpLastEditor);
          final String _tmpImageSha256;
          if (_stmt.isNull(_columnIndexOfImageSha256)) {
            _tmpImageSha256 = null;
          } else {
            _tmpImageSha256 = _stmt.getText(_columnIndexOfImageSha256);
          }
          _item.setImageSha256(_tmpImageSha256);
          final String _tmpExtraJson;
          if (_stmt.isNull(_columnIndexOfExtraJson)) {
            _tmpExtraJson = null;
          } else {
            _tmpExtraJson = _stmt.getText(_columnIndexOfExtraJson);
          }
          _item.setExtraJson(_tmpExtraJson);
          final String _tmpImagePath;
          if (_stmt.isNull(_columnIndexOfImagePath)) {
            _tmpImagePath = null;
          } else {
            _tmpImagePath = _stmt.getText(_columnIndexOfImagePath);
          }
          _item.setImagePath(_tmpImagePath);
          final String _tmpThumbPath;
          if (_stmt.isNull(_columnIndexOfThumbPath)) {
            _tmpThumbPath = null;
          } else {
            _tmpThumbPath = _stmt.getText(_columnIndexOfThumbPath);
          }
          _item.setThumbPath(_tmpThumbPath);
          final String _tmpMime;
          if (_stmt.isNull(_columnIndexOfMime)) {
            _tmpMime = null;
          } else {
            _tmpMime = _stmt.getText(_columnIndexOfMime);
          }
          _item.setMime(_tmpMime);
          final String _tmpContentHash;
          if (_stmt.isNull(_columnIndexOfContentHash)) {
            _tmpContentHash = null;
          } else {
            _tmpContentHash = _stmt.getText(_columnIndexOfContentHash);
          }
          _item.setContentHash(_tmpContentHash);
          final int _tmpWidth;
          _tmpWidth = (int) (_stmt.getLong(_columnIndexOfWidth));
          _item.setWidth(_tmpWidth);
          final int _tmpHeight;
          _tmpHeight = (int) (_stmt.getLong(_columnIndexOfHeight));
          _item.setHeight(_tmpHeight);
          final long _tmpSizeBytes;
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes);
          _item.setSizeBytes(_tmpSizeBytes);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns up to limit ids of live, non-image rows that have text but no hash yet, so hashes can
  // be filled in a batch at a time. setTextHash writes only while the hash is still empty, so an
  // id listed here twice is not hashed twice.
  @Override
  public List<Long> findTextsMissingHash(final int limit) {
    // mime NOT LIKE 'image/%' is NULL, not true, when mime is NULL, so rows without a mime are
    // left out. By default, SQLite LIKE ignores ASCII case, so 'IMAGE/PNG' also counts as an
    // image. Both NULL and '' hashes count as empty, which matches the '' that
    // truncateContentByIds writes. With no ORDER BY, the rows that make up a limited batch are not
    // fixed.
    final String _sql = "SELECT id FROM clipping WHERE deleted = 0 AND mime NOT LIKE 'image/%' AND (contentHash IS NULL OR contentHash = '') AND content IS NOT NULL AND content <> '' LIMIT ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A negative limit returns every matching row, since SQLite treats a negative LIMIT as no
        // limit.
        _stmt.bindLong(_argIndex, limit);
        final List<Long> _result = new ArrayList<Long>();
        while (_stmt.step()) {
          final Long _item;
          // The list holds boxed Longs, so a NULL in the selected column becomes a null entry
          // instead of throwing.
          if (_stmt.isNull(0)) {
            _item = null;
          } else {
            _item = _stmt.getLong(0);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Preview of one group's live rows, with the same ordering and the same truncated content as
  // getAllClipboardPreview.
  @Override
  public List<ClippingItem> getAllGroupPreview(final long groupId, final int previewLength) {
    final String _sql = "SELECT id, title, substr(content, 1, ?) AS content, timestamp, timestamp_order, pinned, groupid, uid, group_uid, updated_at, deleted, last_editor, image_sha256, extra_json, imagePath, thumbPath, mime, contentHash, width, height, size_bytes FROM clipping WHERE groupid = ? AND deleted = 0 ORDER BY pinned DESC, timestamp_order DESC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Bind order follows the placeholders in the SQL text. The substr length appears before
        // the groupid test in the WHERE clause, so previewLength goes first and groupId second,
        // even though the method signature lists them the other way round.
        _stmt.bindLong(_argIndex, previewLength);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, groupId);
        final int _columnIndexOfId = 0;
        final int _columnIndexOfTitle = 1;
        final int _columnIndexOfContent = 2;
        final int _columnIndexOfTimestamp = 3;
        final int _columnIndexOfTimestampOrder = 4;
        final int _columnIndexOfPinned = 5;
        final int _columnIndexOfGroupid = 6;
        final int _columnIndexOfUid = 7;
        final int _columnIndexOfGroupUid = 8;
        final int _columnIndexOfUpdatedAt = 9;
        final int _columnIndexOfDeleted = 10;
        final int _columnIndexOfLastEditor = 11;
        final int _columnIndexOfImageSha256 = 12;
        final int _columnIndexOfExtraJson = 13;
        final int _columnIndexOfImagePath = 14;
        final int _columnIndexOfThumbPath = 15;
        final int _columnIndexOfMime = 16;
        final int _columnIndexOfContentHash = 17;
        final int _columnIndexOfWidth = 18;
        final int _columnIndexOfHeight = 19;
        final int _columnIndexOfSizeBytes = 20;
        final List<ClippingItem> _result = new ArrayList<ClippingItem>();
        while (_stmt.step()) {
          final ClippingItem _item;
          _item = new ClippingItem();
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          _item.setId(_tmpId);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _item.setTitle(_tmpTitle);
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          _item.setContent(_tmpContent);
          final long _tmpTimestamp;
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp);
          _item.setTimestamp(_tmpTimestamp);
          final long _tmpTimestamp_order;
          _tmpTimestamp_order = _stmt.getLong(_columnIndexOfTimestampOrder);
          _item.setTimestamp_order(_tmpTimestamp_order);
          final boolean _tmpPinned;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfPinned));
          _tmpPinned = _tmp != 0;
          _item.setPinned(_tmpPinned);
          final long _tmpGroupid;
          _tmpGroupid = _stmt.getLong(_columnIndexOfGroupid);
          _item.setGroupid(_tmpGroupid);
          final String _tmpUid;
          if (_stmt.isNull(_columnIndexOfUid)) {
            _tmpUid = null;
          } else {
            _tmpUid = _stmt.getText(_columnIndexOfUid);
          }
          _item.setUid(_tmpUid);
          final String _tmpGroupUid;
          if (_stmt.isNull(_columnIndexOfGroupUid)) {
            _tmpGroupUid = null;
          } else {
            _tmpGroupUid = _stmt.getText(_columnIndexOfGroupUid);
          }
          _item.setGroupUid(_tmpGroupUid);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          _item.setUpdatedAt(_tmpUpdatedAt);
          final boolean _tmpDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfDeleted));
          _tmpDeleted = _tmp_1 != 0;
          _item.setDeleted(_tmpDeleted);
          final String _tmpLastEditor;
          if (_stmt.isNull(_columnIndexOfLastEditor)) {
            _tmpLastEditor = null;
          } else {
            _tmpLastEditor = _stmt.getText(_columnIndexOfLastEditor);
          }
          _item.setLastEditor(_tmpLastEditor);
          final String _tmpImageSha256;
          if (_stmt.isNull(_columnIndexOfImageSha256)) {
            _tmpImageSha256 = null;
          } else {
            _tmpImageSha256 = _stmt.getText(_columnIndexOfImageSha256);
          }
          _item.setImageSha256(_tmpImageSha256);
          final String _tmpExtraJson;
          if (_stmt.isNull(_columnIndexOfExtraJson)) {
            _tmpExtraJson = null;
          } else {
            _tmpExtraJson = _stmt.getText(_columnIndexOfExtraJson);
          }
          _item.setExtraJson(_tmpExtraJson);
          final String _tmpImagePath;
          if (_stmt.isNull(_columnIndexOfImagePath)) {
            _tmpImagePath = null;
          } else {
            _tmpImagePath = _stmt.getText(_columnIndexOfImagePath);
          }
          _item.setImagePath(_tmpImagePath);
          final String _tmpThumbPath;
          if (_stmt.isNull(_columnIndexOfThumbPath)) {
            _tmpThumbPath = null;
          } else {
            _tmpThumbPath = _stmt.getText(_columnIndexOfThumbPath);
          }
          _item.setThumbPath(_tmpThumbPath);
          final String _tmpMime;
          if (_stmt.isNull(_columnIndexOfMime)) {
            _tmpMime = null;
          } else {
            _tmpMime = _stmt.getText(_columnIndexOfMime);
          }
          _item.setMime(_tmpMime);
          final String _tmpContentHash;
          if (_stmt.isNull(_columnIndexOfContentHash)) {
            _tmpContentHash = null;
          } else {
            _tmpContentHash = _stmt.getText(_columnIndexOfContentHash);
          }
          _item.setContentHash(_tmpContentHash);
          final int _tmpWidth;
          _tmpWidth = (int) (_stmt.getLong(_columnIndexOfWidth));
          _item.setWidth(_tmpWidth);
          final int _tmpHeight;
          _tmpHeight = (int) (_stmt.getLong(_columnIndexOfHeight));
          _item.setHeight(_tmpHeight);
          final long _tmpSizeBytes;
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes);
          _item.setSizeBytes(_tmpSizeBytes);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Preview of the live rows with groupid 0, otherwise identical to getAllClipboardPreview,
  // including its pinned-then-newest order and truncated content.
  @Override
  public List<ClippingItem> getAllSnippetPreview(final int previewLength) {
    final String _sql = "SELECT id, title, substr(content, 1, ?) AS content, timestamp, timestamp_order, pinned, groupid, uid, group_uid, updated_at, deleted, last_editor, image_sha256, extra_json, imagePath, thumbPath, mime, contentHash, width, height, size_bytes FROM clipping WHERE groupid = 0 AND deleted = 0 ORDER BY pinned DESC, timestamp_order DESC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, previewLength);
        final int _columnIndexOfId = 0;
        final int _columnIndexOfTitle = 1;
        final int _columnIndexOfContent = 2;
        final int _columnIndexOfTimestamp = 3;
        final int _columnIndexOfTimestampOrder = 4;
        final int _columnIndexOfPinned = 5;
        final int _columnIndexOfGroupid = 6;
        final int _columnIndexOfUid = 7;
        final int _columnIndexOfGroupUid = 8;
        final int _columnIndexOfUpdatedAt = 9;
        final int _columnIndexOfDeleted = 10;
        final int _columnIndexOfLastEditor = 11;
        final int _columnIndexOfImageSha256 = 12;
        final int _columnIndexOfExtraJson = 13;
        final int _columnIndexOfImagePath = 14;
        final int _columnIndexOfThumbPath = 15;
        final int _columnIndexOfMime = 16;
        final int _columnIndexOfContentHash = 17;
        final int _columnIndexOfWidth = 18;
        final int _columnIndexOfHeight = 19;
        final int _columnIndexOfSizeBytes = 20;
        final List<ClippingItem> _result = new ArrayList<ClippingItem>();
        while (_stmt.step()) {
          final ClippingItem _item;
          _item = new ClippingItem();
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          _item.setId(_tmpId);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _item.setTitle(_tmpTitle);
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          _item.setContent(_tmpContent);
          final long _tmpTimestamp;
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp);
          _item.setTimestamp(_tmpTimestamp);
          final long _tmpTimestamp_order;
          _tmpTimestamp_order = _stmt.getLong(_columnIndexOfTimestampOrder);
          _item.setTimestamp_order(_tmpTimestamp_order);
          final boolean _tmpPinned;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfPinned));
          _tmpPinned = _tmp != 0;
          _item.setPinned(_tmpPinned);
          final long _tmpGroupid;
          _tmpGroupid = _stmt.getLong(_columnIndexOfGroupid);
          _item.setGroupid(_tmpGroupid);
          final String _tmpUid;
          if (_stmt.isNull(_columnIndexOfUid)) {
            _tmpUid = null;
          } else {
            _tmpUid = _stmt.getText(_columnIndexOfUid);
          }
          _item.setUid(_tmpUid);
          final String _tmpGroupUid;
          if (_stmt.isNull(_columnIndexOfGroupUid)) {
            _tmpGroupUid = null;
          } else {
            _tmpGroupUid = _stmt.getText(_columnIndexOfGroupUid);
          }
          _item.setGroupUid(_tmpGroupUid);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          _item.setUpdatedAt(_tmpUpdatedAt);
          final boolean _tmpDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfDeleted));
          _tmpDeleted = _tmp_1 != 0;
          _item.setDeleted(_tmpDeleted);
          final String _tmpLastEditor;
          if (_stmt.isNull(_columnIndexOfLastEditor)) {
            _tmpLastEditor = null;
          } else {
            _tmpLastEditor = _stmt.getText(_columnIndexOfLastEditor);
          }
          _item.setLastEditor(_tmpLastEditor);
          final String _tmpImageSha256;
          if (_stmt.isNull(_columnIndexOfImageSha256)) {
            _tmpImageSha256 = null;
          } else {
            _tmpImageSha256 = _stmt.getText(_columnIndexOfImageSha256);
          }
          _item.setImageSha256(_tmpImageSha256);
          final String _tmpExtraJson;
          if (_stmt.isNull(_columnIndexOfExtraJson)) {
            _tmpExtraJson = null;
          } else {
            _tmpExtraJson = _stmt.getText(_columnIndexOfExtraJson);
          }
          _item.setExtraJson(_tmpExtraJson);
          final String _tmpImagePath;
          if (_stmt.isNull(_columnIndexOfImagePath)) {
            _tmpImagePath = null;
          } else {
            _tmpImagePath = _stmt.getText(_columnIndexOfImagePath);
          }
          _item.setImagePath(_tmpImagePath);
          final String _tmpThumbPath;
          if (_stmt.isNull(_columnIndexOfThumbPath)) {
            _tmpThumbPath = null;
          } else {
            _tmpThumbPath = _stmt.getText(_columnIndexOfThumbPath);
          }
          _item.setThumbPath(_tmpThumbPath);
          final String _tmpMime;
          if (_stmt.isNull(_columnIndexOfMime)) {
            _tmpMime = null;
          } else {
            _tmpMime = _stmt.getText(_columnIndexOfMime);
          }
          _item.setMime(_tmpMime);
          final String _tmpContentHash;
          if (_stmt.isNull(_columnIndexOfContentHash)) {
            _tmpContentHash = null;
          } else {
            _tmpContentHash = _stmt.getText(_columnIndexOfContentHash);
          }
          _item.setContentHash(_tmpContentHash);
          final int _tmpWidth;
          _tmpWidth = (int) (_stmt.getLong(_columnIndexOfWidth));
          _item.setWidth(_tmpWidth);
          final int _tmpHeight;
          _tmpHeight = (int) (_stmt.getLong(_columnIndexOfHeight));
          _item.setHeight(_tmpHeight);
          final long _tmpSizeBytes;
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes);
          _item.setSizeBytes(_tmpSizeBytes);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Preview across all groups, cut to the first limit rows after ordering.
  @Override
  public List<ClippingItem> getTopClipboardPreview(final int previewLength, final int limit) {
    // There is no groupid filter, so live rows of every group compete for the limit, pinned rows
    // first and then the highest timestamp_order. Example: limit 3 over five live rows, one of
    // them pinned, returns the pinned row and the two highest orders among the rest.
    final String _sql = "SELECT id, title, substr(content, 1, ?) AS content, timestamp, timestamp_order, pinned, groupid, uid, group_uid, updated_at, deleted, last_editor, image_sha256, extra_json, imagePath, thumbPath, mime, contentHash, width, height, size_bytes FROM clipping WHERE deleted = 0 ORDER BY pinned DESC, timestamp_order DESC LIMIT ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, previewLength);
        _argIndex = 2;
        // limit fills the trailing LIMIT ? at position 2, and previewLength stays at position 1
        // for the substr.
        _stmt.bindLong(_argIndex, limit);
        final int _columnIndexOfId = 0;
        final int _columnIndexOfTitle = 1;
        final int _columnIndexOfContent = 2;
        final int _columnIndexOfTimestamp = 3;
        final int _columnIndexOfTimestampOrder = 4;
        final int _columnIndexOfPinned = 5;
        final int _columnIndexOfGroupid = 6;
        final int _columnIndexOfUid = 7;
        final int _columnIndexOfGroupUid = 8;
        final int _columnIndexOfUpdatedAt = 9;
        final int _columnIndexOfDeleted = 10;
        final int _columnIndexOfLastEditor = 11;
        final int _columnIndexOfImageSha256 = 12;
        final int _columnIndexOfExtraJson = 13;
        final int _columnIndexOfImagePath = 14;
        final int _columnIndexOfThumbPath = 15;
        final int _columnIndexOfMime = 16;
        final int _columnIndexOfContentHash = 17;
        final int _columnIndexOfWidth = 18;
        final int _columnIndexOfHeight = 19;
        final int _columnIndexOfSizeBytes = 20;
        final List<ClippingItem> _result = new ArrayList<ClippingItem>();
        while (_stmt.step()) {
          final ClippingItem _item;
          _item = new ClippingItem();
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          _item.setId(_tmpId);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _item.setTitle(_tmpTitle);
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          _item.setContent(_tmpContent);
          final long _tmpTimestamp;
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp);
          _item.setTimestamp(_tmpTimestamp);
          final long _tmpTimestamp_order;
          _tmpTimestamp_order = _stmt.getLong(_columnIndexOfTimestampOrder);
          _item.setTimestamp_order(_tmpTimestamp_order);
          final boolean _tmpPinned;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfPinned));
          _tmpPinned = _tmp != 0;
          _item.setPinned(_tmpPinned);
          final long _tmpGroupid;
          _tmpGroupid = _stmt.getLong(_columnIndexOfGroupid);
          _item.setGroupid(_tmpGroupid);
          final String _tmpUid;
          if (_stmt.isNull(_columnIndexOfUid)) {
            _tmpUid = null;
          } else {
            _tmpUid = _stmt.getText(_columnIndexOfUid);
          }
          _item.setUid(_tmpUid);
          final String _tmpGroupUid;
          if (_stmt.isNull(_columnIndexOfGroupUid)) {
            _tmpGroupUid = null;
          } else {
            _tmpGroupUid = _stmt.getText(_columnIndexOfGroupUid);
          }
          _item.setGroupUid(_tmpGroupUid);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          _item.setUpdatedAt(_tmpUpdatedAt);
          final boolean _tmpDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfDeleted));
          _tmpDeleted = _tmp_1 != 0;
          _item.setDeleted(_tmpDeleted);
          final String _tmpLastEditor;
          if (_stmt.isNull(_columnIndexOfLastEditor)) {
            _tmpLastEditor = null;
          } else {
            _tmpLastEditor = _stmt.getText(_columnIndexOfLastEditor);
          }
          _item.setLastEditor(_tmpLastEditor);
          final String _tmpImageSha256;
          if (_stmt.isNull(_columnIndexOfImageSha256)) {
            _tmpImageSha256 = null;
          } else {
            _tmpImageSha256 = _stmt.getText(_columnIndexOfImageSha256);
          }
          _item.setImageSha256(_tmpImageSha256);
          final String _tmpExtraJson;
          if (_stmt.isNull(_columnIndexOfExtraJson)) {
            _tmpExtraJson = null;
          } else {
            _tmpExtraJson = _stmt.getText(_columnIndexOfExtraJson);
          }
          _item.setExtraJson(_tmpExtraJson);
          final String _tmpImagePath;
          if (_stmt.isNull(_columnIndexOfImagePath)) {
            _tmpImagePath = null;
          } else {
            _tmpImagePath = _stmt.getText(_columnIndexOfImagePath);
          }
          _item.setImagePath(_tmpImagePath);
          final String _tmpThumbPath;
          if (_stmt.isNull(_columnIndexOfThumbPath)) {
            _tmpThumbPath = null;
          } else {
            _tmpThumbPath = _stmt.getText(_columnIndexOfThumbPath);
          }
          _item.setThumbPath(_tmpThumbPath);
          final String _tmpMime;
          if (_stmt.isNull(_columnIndexOfMime)) {
            _tmpMime = null;
          } else {
            _tmpMime = _stmt.getText(_columnIndexOfMime);
          }
          _item.setMime(_tmpMime);
          final String _tmpContentHash;
          if (_stmt.isNull(_columnIndexOfContentHash)) {
            _tmpContentHash = null;
          } else {
            _tmpContentHash = _stmt.getText(_columnIndexOfContentHash);
          }
          _item.setContentHash(_tmpContentHash);
          final int _tmpWidth;
          _tmpWidth = (int) (_stmt.getLong(_columnIndexOfWidth));
          _item.setWidth(_tmpWidth);
          final int _tmpHeight;
          _tmpHeight = (int) (_stmt.getLong(_columnIndexOfHeight));
          _item.setHeight(_tmpHeight);
          final long _tmpSizeBytes;
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes);
          _item.setSizeBytes(_tmpSizeBytes);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Soft-deletes the listed rows that are still live, stamping deleted = 1, updated_at = ts and
  // last_editor = editor. Rows that are already deleted keep their original stamps because of the
  // deleted = 0 condition.
  @Override
  public void deleteByIdsDirect(final List<Long> ids, final long ts, final String editor) {
    // The SQL is assembled on each call because the number of ? in the IN list depends on the list
    // size. Example: three ids give WHERE id IN (?,?,?) AND deleted = 0. ts and editor bind to
    // positions 1 and 2, and the ids to positions 3, 4 and 5.
    final StringBuilder _stringBuilder = new StringBuilder("UPDATE clipping SET deleted = 1, updated_at = ?, last_editor = ? WHERE id IN (");
    // A null list still gets one placeholder, which is bound to NULL, and id IN (NULL) matches no
    // row, so a null list changes nothing. An empty list gives IN (), which SQLite accepts and
    // which matches nothing.
    final int _inputSize = ids == null ? 1 : ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // This condition is what lets the method be repeated on the same ids without moving the
    // tombstones' updated_at forward.
    _stringBuilder.append(") AND deleted = 0");
    final String _sql = _stringBuilder.toString();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, ts);
        _argIndex = 2;
        if (editor == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, editor);
        }
        _argIndex = 3;
        if (ids == null) {
          _stmt.bindNull(_argIndex);
        } else {
          // The index advances once per element, so list order decides which placeholder each id
          // fills. Very long lists can exceed SQLite's limit on bound parameters.
          for (Long _item : ids) {
            if (_item == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
          }
        }
        // step() runs the UPDATE. It returns no rows, so its result is ignored, and the caller
        // gets no count of changed rows.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Soft-deletes a single row by id regardless of its current deleted flag, so a row that is
  // already a tombstone gets new updated_at and last_editor values. An unknown id matches no row.
  @Override
  public void softDeleteById(final long id, final long ts, final String editor) {
    // Unlike deleteByIdsDirect, this statement has no deleted = 0 condition.
    final String _sql = "UPDATE clipping SET deleted = 1, updated_at = ?, last_editor = ? WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, ts);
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
    });
  }

  // List form of softDeleteById. It restamps every matching row, live or already deleted, with the
  // same null-list and empty-list behaviour as deleteByIdsDirect. Example: ids [4, 9], where 9 is
  // already deleted, updates both rows and gives row 9 the new ts and editor.
  @Override
  public void softDeleteByIds(final List<Long> ids, final long ts, final String editor) {
    final StringBuilder _stringBuilder = new StringBuilder("UPDATE clipping SET deleted = 1, updated_at = ?, last_editor = ? WHERE id IN (");
    final int _inputSize = ids == null ? 1 : ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Closing the IN list here, with no deleted = 0 condition, is the only textual difference from
    // deleteByIdsDirect.
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, ts);
        _argIndex = 2;
        if (editor == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, editor);
        }
        _argIndex = 3;
        if (ids == null) {
          _stmt.bindNull(_argIndex);
        } else {
          for (Long _item : ids) {
            if (_item == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
          }
        }
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Cuts the content of the listed rows to at most maxChars characters and resets contentHash to
  // '', so findTextsMissingHash lists these rows again and setTextHash can store a new hash.
  // Neither updated_at nor last_editor is changed.
  @Override
  public void truncateContentByIds(final List<Long> ids, final int maxChars) {
    // substr counts characters, not bytes, so maxChars 5 leaves "hello" from "hello world". NULL
    // content stays NULL. Content that is already short enough keeps its text but still has its
    // hash reset.
    final StringBuilder _stringBuilder = new StringBuilder("UPDATE clipping SET content = substr(content, 1, ?), contentHash = '' WHERE id IN (");
    final int _inputSize = ids == null ? 1 : ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // maxChars takes position 1, and the ids start at position 2, one placeholder each.
        _stmt.bindLong(_argIndex, maxChars);
        _argIndex = 2;
        if (ids == null) {
          _stmt.bindNull(_argIndex);
        } else {
          for (Long _item : ids) {
            if (_item == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
          }
        }
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Pages through live image rows, newest timestamp_order first, skipping offset rows and
  // returning at most limit. Example: limit 20 and offset 40 give the 41st to 60th image in that
  // order. An offset past the end gives an empty list.
  @Override
  public List<ClippingItem> listImage(final int limit, final int offset) {
    // Pinned state is ignored here, unlike in the clipboard lists. Rows with equal timestamp_order
    // have no tie-break, so a page boundary between equal values can shift from one call to the
    // next.
    final String _sql = "SELECT * FROM clipping WHERE mime LIKE 'image/%' AND deleted = 0 ORDER BY timestamp_order DESC LIMIT ? OFFSET ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, limit);
        _argIndex = 2;
        // LIMIT and OFFSET bind in that order, at positions 1 and 2, matching their order in the
        // SQL.
        _stmt.bindLong(_argIndex, offset);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp");
        final int _columnIndexOfTimestampOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp_order");
        final int _columnIndexOfPinned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pinned");
        final int _columnIndexOfGroupid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "groupid");
        final int _columnIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
        final int _columnIndexOfGroupUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group_uid");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updated_at");
        final int _columnIndexOfDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deleted");
        final int _columnIndexOfLastEditor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_editor");
        final int _columnIndexOfImageSha256 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_sha256");
        final int _columnIndexOfExtraJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra_json");
        final int _columnIndexOfImagePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "imagePath");
        final int _columnIndexOfThumbPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "thumbPath");
        final int _columnIndexOfMime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mime");
        final int _columnIndexOfContentHash = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contentHash");
        final int _columnIndexOfWidth = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "width");
        final int _columnIndexOfHeight = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "height");
        final int _columnIndexOfSizeBytes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size_bytes");
        final List<ClippingItem> _result = new ArrayList<ClippingItem>();
        while (_stmt.step()) {
          final ClippingItem _item;
          _item = new ClippingItem();
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          _item.setId(_tmpId);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _item.setTitle(_tmpTitle);
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          _item.setContent(_tmpContent);
          final long _tmpTimestamp;
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp);
          _item.setTimestamp(_tmpTimestamp);
          final long _tmpTimestamp_order;
          _tmpTimestamp_order = _stmt.getLong(_columnIndexOfTimestampOrder);
          _item.setTimestamp_order(_tmpTimestamp_order);
          final boolean _tmpPinned;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfPinned));
          _tmpPinned = _tmp != 0;
          _item.setPinned(_tmpPinned);
          final long _tmpGroupid;
          _tmpGroupid = _stmt.getLong(_columnIndexOfGroupid);
          _item.setGroupid(_tmpGroupid);
          final String _tmpUid;
          if (_stmt.isNull(_columnIndexOfUid)) {
            _tmpUid = null;
          } else {
            _tmpUid = _stmt.getText(_columnIndexOfUid);
          }
          _item.setUid(_tmpUid);
          final String _tmpGroupUid;
          if (_stmt.isNull(_columnIndexOfGroupUid)) {
            _tmpGroupUid = null;
          } else {
            _tmpGroupUid = _stmt.getText(_columnIndexOfGroupUid);
          }
          _item.setGroupUid(_tmpGroupUid);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          _item.setUpdatedAt(_tmpUpdatedAt);
          final boolean _tmpDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfDeleted));
          _tmpDeleted = _tmp_1 != 0;
          _item.setDeleted(_tmpDeleted);
          final String _tmpLastEditor;
          if (_stmt.isNull(_columnIndexOfLastEditor)) {
            _tmpLastEditor = null;
          } else {
            _tmpLastEditor = _stmt.getText(_columnIndexOfLastEditor);
          }
          _item.setLastEditor(_tmpLastEditor);
          final String _tmpImageSha256;
          if (_stmt.isNull(_columnIndexOfImageSha256)) {
            _tmpImageSha256 = null;
          } else {
            _tmpImageSha256 = _stmt.getText(_columnIndexOfImageSha256);
          }
          _item.setImageSha256(_tmpImageSha256);
          final String _tmpExtraJson;
          if (_stmt.isNull(_columnIndexOfExtraJson)) {
            _tmpExtraJson = null;
          } else {
            _tmpExtraJson = _stmt.getText(_columnIndexOfExtraJson);
          }
          _item.setExtraJson(_tmpExtraJson);
          final String _tmpImagePath;
          if (_stmt.isNull(_columnIndexOfImagePath)) {
            _tmpImagePath = null;
          } else {
            _tmpImagePath = _stmt.getText(_columnIndexOfImagePath);
          }
          _item.setImagePath(_tmpImagePath);
          final String _tmpThumbPath;
          if (_stmt.isNull(_columnIndexOfThumbPath)) {
            _tmpThumbPath = null;
          } else {
            _tmpThumbPath = _stmt.getText(_columnIndexOfThumbPath);
          }
          _item.setThumbPath(_tmpThumbPath);
          final String _tmpMime;
          if (_stmt.isNull(_columnIndexOfMime)) {
            _tmpMime = null;
          } else {
            _tmpMime = _stmt.getText(_columnIndexOfMime);
          }
          _item.setMime(_tmpMime);
          final String _tmpContentHash;
          if (_stmt.isNull(_columnIndexOfContentHash)) {
            _tmpContentHash = null;
          } else {
            _tmpContentHash = _stmt.getText(_columnIndexOfContentHash);
          }
          _item.setContentHash(_tmpContentHash);
          final int _tmpWidth;
          _tmpWidth = (int) (_stmt.getLong(_columnIndexOfWidth));
          _item.setWidth(_tmpWidth);
          final int _tmpHeight;
          _tmpHeight = (int) (_stmt.getLong(_columnIndexOfHeight));
          _item.setHeight(_tmpHeight);
          final long _tmpSizeBytes;
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes);
          _item.setSizeBytes(_tmpSizeBytes);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Counts live rows across every group, not only groupid -1.
  @Override
  public int countClipboard() {
    // Soft-deleted rows are excluded by the WHERE clause, so tombstones never add to this count.
    final String _sql = "SELECT COUNT(*) FROM clipping WHERE deleted = 0";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _result;
        // COUNT(*) always yields one row, so the else branch returning 0 guards only the no-row
        // case. The long count is narrowed to int.
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Looks up the id of the row with this uid, deleted or not, and returns null when no row
  // matches. A null uid binds NULL, and uid = NULL matches nothing, so that case also returns
  // null.
  @Override
  public Long findIdByUid(final String uid) {
    // LIMIT 1 means that if several rows shared a uid, one of them would be returned without a
    // defined order.
    final String _sql = "SELECT id FROM clipping WHERE uid = ? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (uid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uid);
        }
        final Long _result;
        // step() false means no row had the uid, and the result stays null without reading any
        // column.
        if (_stmt.step()) {
          final Long _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(0);
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Full row by uid, including soft-deleted rows, so a caller can tell a tombstone from an absent
  // row by checking isDeleted on a non-null result.
  @Override
  public ClippingItem findByUid(final String uid) {
    // Column indexes are resolved by name before stepping because SELECT * leaves their positions
    // to the table layout.
    final String _sql = "SELECT * FROM clipping WHERE uid = ? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (uid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uid);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp");
        final int _columnIndexOfTimestampOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp_order");
        final int _columnIndexOfPinned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pinned");
        final int _columnIndexOfGroupid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "groupid");
        final int _columnIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
        final int _columnIndexOfGroupUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group_uid");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updated_at");
        final int _columnIndexOfDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deleted");
        final int _columnIndexOfLastEditor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_editor");
        final int _columnIndexOfImageSha256 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_sha256");
        final int _columnIndexOfExtraJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra_json");
        final int _columnIndexOfImagePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "imagePath");
        final int _columnIndexOfThumbPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "thumbPath");
        final int _columnIndexOfMime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mime");
        final int _columnIndexOfContentHash = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contentHash");
        final int _columnIndexOfWidth = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "width");
        final int _columnIndexOfHeight = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "height");
        final int _columnIndexOfSizeBytes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size_bytes");
        final ClippingItem _result;
        // Only the first row is read. step() true means a match, which is mapped field by field
        // into a new item.
        if (_stmt.step()) {
          _result = new ClippingItem();
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          _result.setId(_tmpId);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _result.setTitle(_tmpTitle);
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          _result.setContent(_tmpContent);
          final long _tmpTimestamp;
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp);
          _result.setTimestamp(_tmpTimestamp);
          final long _tmpTimestamp_order;
          _tmpTimestamp_order = _stmt.getLong(_columnIndexOfTimestampOrder);
          _result.setTimestamp_order(_tmpTimestamp_order);
          final boolean _tmpPinned;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfPinned));
          _tmpPinned = _tmp != 0;
          _result.setPinned(_tmpPinned);
          final long _tmpGroupid;
          _tmpGroupid = _stmt.getLong(_columnIndexOfGroupid);
          _result.setGroupid(_tmpGroupid);
          final String _tmpUid;
          if (_stmt.isNull(_columnIndexOfUid)) {
            _tmpUid = null;
          } else {
            _tmpUid = _stmt.getText(_columnIndexOfUid);
          }
          _result.setUid(_tmpUid);
          final String _tmpGroupUid;
          if (_stmt.isNull(_columnIndexOfGroupUid)) {
            _tmpGroupUid = null;
          } else {
            _tmpGroupUid = _stmt.getText(_columnIndexOfGroupUid);
          }
          _result.setGroupUid(_tmpGroupUid);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          _result.setUpdatedAt(_tmpUpdatedAt);
          final boolean _tmpDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfDeleted));
          _tmpDeleted = _tmp_1 != 0;
          _result.setDeleted(_tmpDeleted);
          final String _tmpLastEditor;
          if (_stmt.isNull(_columnIndexOfLastEditor)) {
            _tmpLastEditor = null;
          } else {
            _tmpLastEditor = _stmt.getText(_columnIndexOfLastEditor);
          }
          _result.setLastEditor(_tmpLastEditor);
          final String _tmpImageSha256;
          if (_stmt.isNull(_columnIndexOfImageSha256)) {
            _tmpImageSha256 = null;
          } else {
            _tmpImageSha256 = _stmt.getText(_columnIndexOfImageSha256);
          }
          _result.setImageSha256(_tmpImageSha256);
          final String _tmpExtraJson;
          if (_stmt.isNull(_columnIndexOfExtraJson)) {
            _tmpExtraJson = null;
          } else {
            _tmpExtraJson = _stmt.getText(_columnIndexOfExtraJson);
          }
          _result.setExtraJson(_tmpExtraJson);
          final String _tmpImagePath;
          if (_stmt.isNull(_columnIndexOfImagePath)) {
            _tmpImagePath = null;
          } else {
            _tmpImagePath = _stmt.getText(_columnIndexOfImagePath);
          }
          _result.setImagePath(_tmpImagePath);
          final String _tmpThumbPath;
          if (_stmt.isNull(_columnIndexOfThumbPath)) {
            _tmpThumbPath = null;
          } else {
            _tmpThumbPath = _stmt.getText(_columnIndexOfThumbPath);
          }
          _result.setThumbPath(_tmpThumbPath);
          final String _tmpMime;
          if (_stmt.isNull(_columnIndexOfMime)) {
            _tmpMime = null;
          } else {
            _tmpMime = _stmt.getText(_columnIndexOfMime);
          }
          _result.setMime(_tmpMime);
          final String _tmpContentHash;
          if (_stmt.isNull(_columnIndexOfContentHash)) {
            _tmpContentHash = null;
          } else {
            _tmpContentHash = _stmt.getText(_columnIndexOfContentHash);
          }
          _result.setContentHash(_tmpContentHash);
          final int _tmpWidth;
          _tmpWidth = (int) (_stmt.getLong(_columnIndexOfWidth));
          _result.setWidth(_tmpWidth);
          final int _tmpHeight;
          _tmpHeight = (int) (_stmt.getLong(_columnIndexOfHeight));
          _result.setHeight(_tmpHeight);
          final long _tmpSizeBytes;
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes);
          _result.setSizeBytes(_tmpSizeBytes);
        } else {
          // No matching uid leaves the result null rather than an empty item, so callers test for
          // null before use.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Finds a live row in the given group whose content equals the text exactly. Under SQLite's
  // default binary collation, differences in case and whitespace count. Returns null when nothing
  // matches or when content is null.
  @Override
  public ClippingItem findByContent(final String content, final long groupid) {
    // content binds at position 1 and groupid at position 2. The comparison covers the whole
    // stored text, so a row whose content was cut by truncateContentByIds matches only the cut
    // text.
    final String _sql = "SELECT * FROM clipping WHERE content = ? AND groupid = ? AND deleted = 0 LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (content == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, content);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, groupid);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp");
        final int _columnIndexOfTimestampOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp_order");
        final int _columnIndexOfPinned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pinned");
        final int _columnIndexOfGroupid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "groupid");
        final int _columnIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
        final int _columnIndexOfGroupUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group_uid");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updated_at");
        final int _columnIndexOfDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deleted");
        final int _columnIndexOfLastEditor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_editor");
        final int _columnIndexOfImageSha256 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_sha256");
        final int _columnIndexOfExtraJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra_json");
        final int _columnIndexOfImagePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "imagePath");
        final int _columnIndexOfThumbPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "thumbPath");
        final int _columnIndexOfMime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mime");
        final int _columnIndexOfContentHash = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contentHash");
        final int _columnIndexOfWidth = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "width");
        final int _columnIndexOfHeight = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "height");
        final int _columnIndexOfSizeBytes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size_bytes");
        final ClippingItem _result;
        if (_stmt.step()) {
          _result = new ClippingItem();
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          _result.setId(_tmpId);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _result.setTitle(_tmpTitle);
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          _result.setContent(_tmpContent);
          final long _tmpTimestamp;
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp);
          _result.setTimestamp(_tmpTimestamp);
          final long _tmpTimestamp_order;
          _tmpTimestamp_order = _stmt.getLong(_columnIndexOfTimestampOrder);
          _result.setTimestamp_order(_tmpTimestamp_order);
          final boolean _tmpPinned;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfPinned));
          _tmpPinned = _tmp != 0;
          _result.setPinned(_tmpPinned);
          final long _tmpGroupid;
          _tmpGroupid = _stmt.getLong(_columnIndexOfGroupid);
          _result.setGroupid(_tmpGroupid);
          final String _tmpUid;
          if (_stmt.isNull(_columnIndexOfUid)) {
            _tmpUid = null;
          } else {
            _tmpUid = _stmt.getText(_columnIndexOfUid);
          }
          _result.setUid(_tmpUid);
          final String _tmpGroupUid;
          if (_stmt.isNull(_columnIndexOfGroupUid)) {
            _tmpGroupUid = null;
          } else {
            _tmpGroupUid = _stmt.getText(_columnIndexOfGroupUid);
          }
          _result.setGroupUid(_tmpGroupUid);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          _result.setUpdatedAt(_tmpUpdatedAt);
          final boolean _tmpDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfDeleted));
          _tmpDeleted = _tmp_1 != 0;
          _result.setDeleted(_tmpDeleted);
          final String _tmpLastEditor;
          if (_stmt.isNull(_columnIndexOfLastEditor)) {
            _tmpLastEditor = null;
          } else {
            _tmpLastEditor = _stmt.getText(_columnIndexOfLastEditor);
          }
          _result.setLastEditor(_tmpLastEditor);
          final String _tmpImageSha256;
          if (_stmt.isNull(_columnIndexOfImageSha256)) {
            _tmpImageSha256 = null;
          } else {
            _tmpImageSha256 = _stmt.getText(_columnIndexOfImageSha256);
          }
          _result.setImageSha256(_tmpImageSha256);
          final String _tmpExtraJson;
          if (_stmt.isNull(_columnIndexOfExtraJson)) {
            _tmpExtraJson = null;
          } else {
            _tmpExtraJson = _stmt.getText(_columnIndexOfExtraJson);
          }
          _result.setExtraJson(_tmpExtraJson);
          final String _tmpImagePath;
          if (_stmt.isNull(_columnIndexOfImagePath)) {
            _tmpImagePath = null;
          } else {
            _tmpImagePath = _stmt.getText(_columnIndexOfImagePath);
          }
          _result.setImagePath(_tmpImagePath);
          final String _tmpThumbPath;
          if (_stmt.isNull(_columnIndexOfThumbPath)) {
            _tmpThumbPath = null;
          } else {
            _tmpThumbPath = _stmt.getText(_columnIndexOfThumbPath);
          }
          _result.setThumbPath(_tmpThumbPath);
          final String _tmpMime;
          if (_stmt.isNull(_columnIndexOfMime)) {
            _tmpMime = null;
          } else {
            _tmpMime = _stmt.getText(_columnIndexOfMime);
          }
          _result.setMime(_tmpMime);
          final String _tmpContentHash;
          if (_stmt.isNull(_columnIndexOfContentHash)) {
            _tmpContentHash = null;
          } else {
            _tmpContentHash = _stmt.getText(_columnIndexOfContentHash);
          }
          _result.setContentHash(_tmpContentHash);
          final int _tmpWidth;
          _tmpWidth = (int) (_stmt.getLong(_columnIndexOfWidth));
          _result.setWidth(_tmpWidth);
          final int _tmpHeight;
          _tmpHeight = (int) (_stmt.getLong(_columnIndexOfHeight));
          _result.setHeight(_tmpHeight);
          final long _tmpSizeBytes;
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes);
          _result.setSizeBytes(_tmpSizeBytes);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns the live row of the group with the highest timestamp_order, or null when the group has
  // no live rows.
  @Override
  public ClippingItem getLastInserted(final long groupid) {
    // Pinned state is ignored here, so a newer unpinned row wins over an older pinned one. Equal
    // orders leave the choice between them undefined.
    final String _sql = "SELECT * FROM clipping WHERE groupid = ? AND deleted = 0 ORDER BY timestamp_order DESC LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, groupid);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp");
        final int _columnIndexOfTimestampOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp_order");
        final int _columnIndexOfPinned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pinned");
        final int _columnIndexOfGroupid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "groupid");
        final int _columnIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
        final int _columnIndexOfGroupUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group_uid");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updated_at");
        final int _columnIndexOfDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deleted");
        final int _columnIndexOfLastEditor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_editor");
        final int _columnIndexOfImageSha256 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_sha256");
        final int _columnIndexOfExtraJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra_json");
        final int _columnIndexOfImagePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "imagePath");
        final int _columnIndexOfThumbPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "thumbPath");
        final int _columnIndexOfMime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mime");
        final int _columnIndexOfContentHash = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contentHash");
        final int _columnIndexOfWidth = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "width");
        final int _columnIndexOfHeight = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "height");
        final int _columnIndexOfSizeBytes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size_bytes");
        final ClippingItem _result;
        if (_stmt.step()) {
          _result = new ClippingItem();
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          _result.setId(_tmpId);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _result.setTitle(_tmpTitle);
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          _result.setContent(_tmpContent);
          final long _tmpTimestamp;
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp);
          _result.setTimestamp(_tmpTimestamp);
          final long _tmpTimestamp_order;
          _tmpTimestamp_order = _stmt.getLong(_columnIndexOfTimestampOrder);
          _result.setTimestamp_order(_tmpTimestamp_order);
          final boolean _tmpPinned;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfPinned));
          _tmpPinned = _tmp != 0;
          _result.setPinned(_tmpPinned);
          final long _tmpGroupid;
          _tmpGroupid = _stmt.getLong(_columnIndexOfGroupid);
          _result.setGroupid(_tmpGroupid);
          final String _tmpUid;
          if (_stmt.isNull(_columnIndexOfUid)) {
            _tmpUid = null;
          } else {
            _tmpUid = _stmt.getText(_columnIndexOfUid);
          }
          _result.setUid(_tmpUid);
          final String _tmpGroupUid;
          if (_stmt.isNull(_columnIndexOfGroupUid)) {
            _tmpGroupUid = null;
          } else {
            _tmpGroupUid = _stmt.getText(_columnIndexOfGroupUid);
          }
          _result.setGroupUid(_tmpGroupUid);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          _result.setUpdatedAt(_tmpUpdatedAt);
          final boolean _tmpDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfDeleted));
          _tmpDeleted = _tmp_1 != 0;
          _result.setDeleted(_tmpDeleted);
          final String _tmpLastEditor;
          if (_stmt.isNull(_columnIndexOfLastEditor)) {
            _tmpLastEditor = null;
          } else {
            _tmpLastEditor = _stmt.getText(_columnIndexOfLastEditor);
          }
          _result.setLastEditor(_tmpLastEditor);
          final String _tmpImageSha256;
          if (_stmt.isNull(_columnIndexOfImageSha256)) {
            _tmpImageSha256 = null;
          } else {
            _tmpImageSha256 = _stmt.getText(_columnIndexOfImageSha256);
          }
          _result.setImageSha256(_tmpImageSha256);
          final String _tmpExtraJson;
          if (_stmt.isNull(_columnIndexOfExtraJson)) {
            _tmpExtraJson = null;
          } else {
            _tmpExtraJson = _stmt.getText(_columnIndexOfExtraJson);
          }
          _result.setExtraJson(_tmpExtraJson);
          final String _tmpImagePath;
          if (_stmt.isNull(_columnIndexOfImagePath)) {
            _tmpImagePath = null;
          } else {
            _tmpImagePath = _stmt.getText(_columnIndexOfImagePath);
          }
          _result.setImagePath(_tmpImagePath);
          final String _tmpThumbPath;
          if (_stmt.isNull(_columnIndexOfThumbPath)) {
            _tmpThumbPath = null;
          } else {
            _tmpThumbPath = _stmt.getText(_columnIndexOfThumbPath);
          }
          _result.setThumbPath(_tmpThumbPath);
          final String _tmpMime;
          if (_stmt.isNull(_columnIndexOfMime)) {
            _tmpMime = null;
          } else {
            _tmpMime = _stmt.getText(_columnIndexOfMime);
          }
          _result.setMime(_tmpMime);
          final String _tmpContentHash;
          if (_stmt.isNull(_columnIndexOfContentHash)) {
            _tmpContentHash = null;
          } else {
            _tmpContentHash = _stmt.getText(_columnIndexOfContentHash);
          }
          _result.setContentHash(_tmpContentHash);
          final int _tmpWidth;
          _tmpWidth = (int) (_stmt.getLong(_columnIndexOfWidth));
          _result.setWidth(_tmpWidth);
          final int _tmpHeight;
          _tmpHeight = (int) (_stmt.getLong(_columnIndexOfHeight));
          _result.setHeight(_tmpHeight);
          final long _tmpSizeBytes;
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes);
          _result.setSizeBytes(_tmpSizeBytes);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Fills in file paths for a row that has none yet. The update matches only while imagePath is
  // NULL or '', so once a path is set, later calls leave it alone.
  @Override
  public void linkImagePaths(final long id, final String imagePath, final String thumbPath) {
    // COALESCE(?, thumbPath) keeps the stored thumbnail path when the caller passes null. Example:
    // linkImagePaths(5, "a.png", null) on a row with thumbPath "t.png" sets imagePath to "a.png"
    // and keeps "t.png". The imagePath argument is written as given, so null writes NULL there.
    final String _sql = "UPDATE clipping SET imagePath = ?, thumbPath = COALESCE(?, thumbPath) WHERE id = ? AND (imagePath IS NULL OR imagePath = '')";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (imagePath == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, imagePath);
        }
        _argIndex = 2;
        // A null thumbPath binds NULL, and the COALESCE in the SQL turns that into the stored
        // value.
        if (thumbPath == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, thumbPath);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Records an image hash once. image_sha256 is set only while it is NULL or '', and the same
  // value goes into contentHash only if that column is empty too, so an existing content hash is
  // never replaced.
  @Override
  public void setImageSha(final long id, final String sha) {
    // Both conditions are checked row by row within one statement. Example: a row with
    // image_sha256 '' and contentHash "h1" gets the new sha in image_sha256 and keeps "h1".
    final String _sql = "UPDATE clipping SET image_sha256 = ?, contentHash = CASE WHEN (contentHash IS NULL OR contentHash = '') THEN ? ELSE contentHash END WHERE id = ? AND (image_sha256 IS NULL OR image_sha256 = '')";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // sha is bound twice because the SQL uses it in two places: the SET value at position 1
        // and the CASE branch at position 2.
        if (sha == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, sha);
        }
        _argIndex = 2;
        if (sha == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, sha);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Sets contentHash only while it is NULL or '', so a row that already has a hash keeps it and
  // repeated hashing passes change nothing. fixTextHash is the method that overwrites an existing
  // value.
  @Override
  public void setTextHash(final long id, final String hash) {
    // The id alone selects the row, and there is no deleted check, so tombstones can receive a
    // hash too.
    final String _sql = "UPDATE clipping SET contentHash = ? WHERE id = ? AND (contentHash IS NULL OR contentHash = '')";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (hash == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, hash);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Lists live rows that have a non-empty image_sha256 but no imagePath. These are the rows
  // linkImagePaths can still fill in.
  @Override
  public List<ClippingItem> findImagesNotLinked() {
    // image_sha256 <> '' is also not true for NULL, so rows with no hash at all are excluded along
    // with empty ones.
    final String _sql = "SELECT * FROM clipping WHERE deleted = 0 AND image_sha256 <> '' AND (imagePath IS NULL OR imagePath = '')";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp");
        final int _columnIndexOfTimestampOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp_order");
        final int _columnIndexOfPinned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pinned");
        final int _columnIndexOfGroupid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "groupid");
        final int _columnIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
        final int _columnIndexOfGroupUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group_uid");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updated_at");
        final int _columnIndexOfDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deleted");
        final int _columnIndexOfLastEditor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_editor");
        final int _columnIndexOfImageSha256 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_sha256");
        final int _columnIndexOfExtraJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra_json");
        final int _columnIndexOfImagePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "imagePath");
        final int _columnIndexOfThumbPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "thumbPath");
        final int _columnIndexOfMime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mime");
        final int _columnIndexOfContentHash = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contentHash");
        final int _columnIndexOfWidth = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "width");
        final int _columnIndexOfHeight = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "height");
        final int _columnIndexOfSizeBytes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size_bytes");
        final List<ClippingItem> _result = new ArrayList<ClippingItem>();
        while (_stmt.step()) {
          final ClippingItem _item;
          _item = new ClippingItem();
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          _item.setId(_tmpId);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _item.setTitle(_tmpTitle);
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          _item.setContent(_tmpContent);
          final long _tmpTimestamp;
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp);
          _item.setTimestamp(_tmpTimestamp);
          final long _tmpTimestamp_order;
          _tmpTimestamp_order = _stmt.getLong(_columnIndexOfTimestampOrder);
          _item.setTimestamp_order(_tmpTimestamp_order);
          final boolean _tmpPinned;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfPinned));
          _tmpPinned = _tmp != 0;
          _item.setPinned(_tmpPinned);
          final long _tmpGroupid;
          _tmpGroupid = _stmt.getLong(_columnIndexOfGroupid);
          _item.setGroupid(_tmpGroupid);
          final String _tmpUid;
          if (_stmt.isNull(_columnIndexOfUid)) {
            _tmpUid = null;
          } else {
            _tmpUid = _stmt.getText(_columnIndexOfUid);
          }
          _item.setUid(_tmpUid);
          final String _tmpGroupUid;
          if (_stmt.isNull(_columnIndexOfGroupUid)) {
            _tmpGroupUid = null;
          } else {
            _tmpGroupUid = _stmt.getText(_columnIndexOfGroupUid);
          }
          _item.setGroupUid(_tmpGroupUid);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          _item.setUpdatedAt(_tmpUpdatedAt);
          final boolean _tmpDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfDeleted));
          _tmpDeleted = _tmp_1 != 0;
          _item.setDeleted(_tmpDeleted);
          final String _tmpLastEditor;
          if (_stmt.isNull(_columnIndexOfLastEditor)) {
            _tmpLastEditor = null;
          } else {
            _tmpLastEditor = _stmt.getText(_columnIndexOfLastEditor);
          }
          _item.setLastEditor(_tmpLastEditor);
          final String _tmpImageSha256;
          if (_stmt.isNull(_columnIndexOfImageSha256)) {
            _tmpImageSha256 = null;
          } else {
            _tmpImageSha256 = _stmt.getText(_columnIndexOfImageSha256);
          }
          _item.setImageSha256(_tmpImageSha256);
          final String _tmpExtraJson;
          if (_stmt.isNull(_columnIndexOfExtraJson)) {
            _tmpExtraJson = null;
          } else {
            _tmpExtraJson = _stmt.getText(_columnIndexOfExtraJson);
          }
          _item.setExtraJson(_tmpExtraJson);
          final String _tmpImagePath;
          if (_stmt.isNull(_columnIndexOfImagePath)) {
            _tmpImagePath = null;
          } else {
            _tmpImagePath = _stmt.getText(_columnIndexOfImagePath);
          }
          _item.setImagePath(_tmpImagePath);
          final String _tmpThumbPath;
          if (_stmt.isNull(_columnIndexOfThumbPath)) {
            _tmpThumbPath = null;
          } else {
            _tmpThumbPath = _stmt.getText(_columnIndexOfThumbPath);
          }
          _item.setThumbPath(_tmpThumbPath);
          final String _tmpMime;
          if (_stmt.isNull(_columnIndexOfMime)) {
            _tmpMime = null;
          } else {
            _tmpMime = _stmt.getText(_columnIndexOfMime);
          }
          _item.setMime(_tmpMime);
          final String _tmpContentHash;
          if (_stmt.isNull(_columnIndexOfContentHash)) {
            _tmpContentHash = null;
          } else {
            _tmpContentHash = _stmt.getText(_columnIndexOfContentHash);
          }
          _item.setContentHash(_tmpContentHash);
          final int _tmpWidth;
          _tmpWidth = (int) (_stmt.getLong(_columnIndexOfWidth));
          _item.setWidth(_tmpWidth);
          final int _tmpHeight;
          _tmpHeight = (int) (_stmt.getLong(_columnIndexOfHeight));
          _item.setHeight(_tmpHeight);
          final long _tmpSizeBytes;
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes);
          _item.setSizeBytes(_tmpSizeBytes);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Live image rows that have a file path but no image hash yet, at most limit of them, in no set
  // order. These are the rows setImageSha can still complete.
  @Override
  public List<ClippingItem> findImagesMissingSha(final int limit) {
    // Both the NULL and the '' spellings of an empty hash or path are tested, because the write
    // methods here can leave either one behind.
    final String _sql = "SELECT * FROM clipping WHERE mime LIKE 'image/%' AND deleted = 0 AND (image_sha256 IS NULL OR image_sha256 = '') AND imagePath IS NOT NULL AND imagePath <> '' LIMIT ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, limit);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp");
        final int _columnIndexOfTimestampOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp_order");
        final int _columnIndexOfPinned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pinned");
        final int _columnIndexOfGroupid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "groupid");
        final int _columnIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
        final int _columnIndexOfGroupUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group_uid");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updated_at");
        final int _columnIndexOfDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deleted");
        final int _columnIndexOfLastEditor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_editor");
        final int _columnIndexOfImageSha256 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_sha256");
        final int _columnIndexOfExtraJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra_json");
        final int _columnIndexOfImagePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "imagePath");
        final int _columnIndexOfThumbPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "thumbPath");
        final int _columnIndexOfMime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mime");
        final int _columnIndexOfContentHash = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contentHash");
        final int _columnIndexOfWidth = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "width");
        final int _columnIndexOfHeight = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "height");
        final int _columnIndexOfSizeBytes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size_bytes");
        final List<ClippingItem> _result = new ArrayList<ClippingItem>();
        while (_stmt.step()) {
          final ClippingItem _item;
          _item = new ClippingItem();
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          _item.setId(_tmpId);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _item.setTitle(_tmpTitle);
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          _item.setContent(_tmpContent);
          final long _tmpTimestamp;
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp);
          _item.setTimestamp(_tmpTimestamp);
          final long _tmpTimestamp_order;
          _tmpTimestamp_order = _stmt.getLong(_columnIndexOfTimestampOrder);
          _item.setTimestamp_order(_tmpTimestamp_order);
          final boolean _tmpPinned;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfPinned));
          _tmpPinned = _tmp != 0;
          _item.setPinned(_tmpPinned);
          final long _tmpGroupid;
          _tmpGroupid = _stmt.getLong(_columnIndexOfGroupid);
          _item.setGroupid(_tmpGroupid);
          final String _tmpUid;
          if (_stmt.isNull(_columnIndexOfUid)) {
            _tmpUid = null;
          } else {
            _tmpUid = _stmt.getText(_columnIndexOfUid);
          }
          _item.setUid(_tmpUid);
          final String _tmpGroupUid;
          if (_stmt.isNull(_columnIndexOfGroupUid)) {
            _tmpGroupUid = null;
          } else {
            _tmpGroupUid = _stmt.getText(_columnIndexOfGroupUid);
          }
          _item.setGroupUid(_tmpGroupUid);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          _item.setUpdatedAt(_tmpUpdatedAt);
          final boolean _tmpDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfDeleted));
          _tmpDeleted = _tmp_1 != 0;
          _item.setDeleted(_tmpDeleted);
          final String _tmpLastEditor;
          if (_stmt.isNull(_columnIndexOfLastEditor)) {
            _tmpLastEditor = null;
          } else {
            _tmpLastEditor = _stmt.getText(_columnIndexOfLastEditor);
          }
          _item.setLastEditor(_tmpLastEditor);
          final String _tmpImageSha256;
          if (_stmt.isNull(_columnIndexOfImageSha256)) {
            _tmpImageSha256 = null;
          } else {
            _tmpImageSha256 = _stmt.getText(_columnIndexOfImageSha256);
          }
          _item.setImageSha256(_tmpImageSha256);
          final String _tmpExtraJson;
          if (_stmt.isNull(_columnIndexOfExtraJson)) {
            _tmpExtraJson = null;
          } else {
            _tmpExtraJson = _stmt.getText(_columnIndexOfExtraJson);
          }
          _item.setExtraJson(_tmpExtraJson);
          final String _tmpImagePath;
          if (_stmt.isNull(_columnIndexOfImagePath)) {
            _tmpImagePath = null;
          } else {
            _tmpImagePath = _stmt.getText(_columnIndexOfImagePath);
          }
          _item.setImagePath(_tmpImagePath);
          final String _tmpThumbPath;
          if (_stmt.isNull(_columnIndexOfThumbPath)) {
            _tmpThumbPath = null;
          } else {
            _tmpThumbPath = _stmt.getText(_columnIndexOfThumbPath);
          }
          _item.setThumbPath(_tmpThumbPath);
          final String _tmpMime;
          if (_stmt.isNull(_columnIndexOfMime)) {
            _tmpMime = null;
          } else {
            _tmpMime = _stmt.getText(_columnIndexOfMime);
          }
          _item.setMime(_tmpMime);
          final String _tmpContentHash;
          if (_stmt.isNull(_columnIndexOfContentHash)) {
            _tmpContentHash = null;
          } else {
            _tmpContentHash = _stmt.getText(_columnIndexOfContentHash);
          }
          _item.setContentHash(_tmpContentHash);
          final int _tmpWidth;
          _tmpWidth = (int) (_stmt.getLong(_columnIndexOfWidth));
          _item.setWidth(_tmpWidth);
          final int _tmpHeight;
          _tmpHeight = (int) (_stmt.getLong(_columnIndexOfHeight));
          _item.setHeight(_tmpHeight);
          final long _tmpSizeBytes;
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes);
          _item.setSizeBytes(_tmpSizeBytes);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Keyset paging over live non-image row ids in ascending order. Example: afterId 0 with limit
  // 100 returns the first 100 ids. Passing the last returned id as afterId fetches the next batch,
  // and an empty list marks the end.
  @Override
  public List<Long> listTextIdsAfter(final long afterId, final int limit) {
    // As in findTextsMissingHash, rows whose mime is NULL are not returned, because NOT LIKE on
    // NULL is not true.
    final String _sql = "SELECT id FROM clipping WHERE deleted = 0 AND mime NOT LIKE 'image/%' AND id > ? ORDER BY id LIMIT ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, afterId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, limit);
        final List<Long> _result = new ArrayList<Long>();
        while (_stmt.step()) {
          final Long _item;
          if (_stmt.isNull(0)) {
            _item = null;
          } else {
            _item = _stmt.getLong(0);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Finds a live non-image row in group gid whose contentHash equals hash and returns its id, or
  // null. A null hash matches nothing, because = NULL is never true.
  @Override
  public Long findTextIdByHash(final String hash, final long gid) {
    final String _sql = "SELECT id FROM clipping WHERE contentHash = ? AND groupid = ? AND deleted = 0 AND mime NOT LIKE 'image/%' LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (hash == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, hash);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, gid);
        final Long _result;
        if (_stmt.step()) {
          final Long _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(0);
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns ids of rows, from any group and including deleted ones, whose content takes more than
  // maxBytes bytes.
  @Override
  public List<Long> findOversized(final long maxBytes) {
    // CAST(content AS BLOB) measures bytes in the database's text encoding, not characters. In
    // UTF-8, "héllo" is 6 bytes but 5 characters. COALESCE counts NULL content as 0 bytes, so such
    // rows never exceed a non-negative limit.
    final String _sql = "SELECT id FROM (  SELECT id, COALESCE(length(CAST(content AS BLOB)),0) AS bytes   FROM clipping) WHERE bytes > ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, maxBytes);
        final List<Long> _result = new ArrayList<Long>();
        while (_stmt.step()) {
          final Long _item;
          if (_stmt.isNull(0)) {
            _item = null;
          } else {
            _item = _stmt.getLong(0);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Counts live rows that point at this image file and returns 0 when none do. A null argument
  // matches nothing and also yields 0.
  @Override
  public int countByImagePath(final String imagePath) {
    // Deleted rows are not counted, so a path still held only by tombstones counts as 0.
    final String _sql = "SELECT COUNT(*) FROM clipping WHERE imagePath = ? AND deleted = 0";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (imagePath == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, imagePath);
        }
        final int _result;
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Same count as countByImagePath, for thumbnail paths: live rows only, exact string match, and 0
  // for a null argument.
  @Override
  public int countByThumbPath(final String thumbPath) {
    final String _sql = "SELECT COUNT(*) FROM clipping WHERE thumbPath = ? AND deleted = 0";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (thumbPath == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, thumbPath);
        }
        final int _result;
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Sets last_editor to newOwner on every row whose last_editor is exactly '', deleted rows
  // included, and returns how many changed. Rows where last_editor is NULL are not matched, since
  // = '' is not true for NULL.
  @Override
  public int claimOwnerless(final String newOwner) {
    final String _sql = "UPDATE clipping SET last_editor = ? WHERE last_editor = ''";
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (newOwner == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, newOwner);
        }
        _stmt.step();
        // number of rows changed by the statement
        return SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
        _stmt.close();
      }
    });
  }

  // Hard-deletes every row, tombstones included, so nothing of the table remains for a later read.
  @Override
  public void purgeAll() {
    final String _sql = "DELETE FROM clipping";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Hard-deletes only live rows and keeps soft-deleted ones, so their deleted flag, updated_at and
  // last_editor survive.
  @Override
  public void purgeLive() {
    final String _sql = "DELETE FROM clipping WHERE deleted = 0";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Hard-deletes tombstones stamped strictly before beforeTs and returns how many were removed.
  // Example: with tombstones at 100 and 200, beforeTs 200 removes only the one at 100. Live rows
  // are never removed here.
  @Override
  public int purgeTombstones(final long beforeTs) {
    final String _sql = "DELETE FROM clipping WHERE deleted = 1 AND updated_at < ?";
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, beforeTs);
        _stmt.step();
        // number of rows changed by the statement
        return SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
        _stmt.close();
      }
    });
  }

  // Overwrites contentHash with newHash, unlike setTextHash, which only fills an empty value.
  // Returns 1 when the row exists with a different hash and 0 otherwise.
  @Override
  public int fixTextHash(final long id, final String newHash) {
    // IS NOT, unlike <>, treats NULL as an ordinary value. Examples: stored NULL and newHash "x"
    // gives true, so the row is updated; stored "x" and newHash "x" gives false, so 0 rows; stored
    // NULL and newHash null gives false, so 0 rows.
    final String _sql = "UPDATE clipping SET contentHash = ? WHERE id = ? AND contentHash IS NOT ?";
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (newHash == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, newHash);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        _argIndex = 3;
        // newHash is bound twice because it appears as the SET value at position 1 and in the IS
        // NOT test at position 3, with the id between them at position 2.
        if (newHash == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, newHash);
        }
        _stmt.step();
        // number of rows changed by the statement
        return SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
        _stmt.close();
      }
    });
  }

  // Counts live image rows whose contentHash equals the given hash. setImageSha copies an image's
  // sha into an empty contentHash, so after it runs, this comparison finds the image there. The
  // method returns a count, not a flag, so any value above 0 means present.
  @Override
  public int existsImageHash(final String hash) {
    // A null hash binds NULL, and contentHash = NULL matches no row, so the count is 0.
    final String _sql = "SELECT COUNT(*) FROM clipping WHERE contentHash = ? AND mime LIKE 'image/%' AND deleted = 0";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (hash == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, hash);
        }
        final int _result;
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns each distinct image hash still used by a live row. Hashes held only by tombstones are
  // not listed.
  @Override
  public List<String> getReferencedImageSha() {
    // DISTINCT collapses rows that share an image, and <> '' drops both empty and NULL hashes, so
    // every entry is a non-empty string.
    final String _sql = "SELECT DISTINCT image_sha256 FROM clipping WHERE deleted = 0 AND image_sha256 <> ''";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<String> _result = new ArrayList<String>();
        while (_stmt.step()) {
          final String _item;
          if (_stmt.isNull(0)) {
            _item = null;
          } else {
            _item = _stmt.getText(0);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Sums size_bytes over live image rows. SQL SUM returns NULL when no row matches, so the result
  // is null rather than 0 for an empty set, and callers must handle null.
  @Override
  public Long getTotalImageBytes() {
    final String _sql = "SELECT SUM(size_bytes) FROM clipping WHERE mime LIKE 'image/%' AND deleted = 0";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Long _result;
        if (_stmt.step()) {
          final Long _tmp;
          // The null check here is what carries SUM's NULL through as a null Long instead of
          // reading it as 0.
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(0);
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Hash of the newest live row in the group by timestamp_order, ignoring pinned state.
  @Override
  public String getLastContentHash(final long groupid) {
    // The result is null both when the group has no live rows and when that row's hash is NULL,
    // and the two cases cannot be told apart here.
    final String _sql = "SELECT contentHash FROM clipping WHERE groupid = ? AND deleted = 0 ORDER BY timestamp_order DESC LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, groupid);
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
    });
  }

  // Per-row version summary of every live row: uid, updated_at, last_editor, image_sha256 and
  // deleted, copied straight into LiveVersion fields.
  @Override
  public List<LiveVersion> getLiveVersions() {
    // The AS aliases match LiveVersion's field names, and positions 0 to 4 are fixed by this
    // SELECT list. Because of WHERE deleted = 0, the deleted field of every result here is false.
    final String _sql = "SELECT uid, updated_at AS updatedAt, last_editor AS lastEditor, image_sha256 AS imageSha256, deleted FROM clipping WHERE deleted = 0";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfUid = 0;
        final int _columnIndexOfUpdatedAt = 1;
        final int _columnIndexOfLastEditor = 2;
        final int _columnIndexOfImageSha256 = 3;
        final int _columnIndexOfDeleted = 4;
        final List<LiveVersion> _result = new ArrayList<LiveVersion>();
        while (_stmt.step()) {
          final LiveVersion _item;
          // Fields are assigned directly rather than through setters, and each row produces its
          // own LiveVersion object.
          _item = new LiveVersion();
          if (_stmt.isNull(_columnIndexOfUid)) {
            _item.uid = null;
          } else {
            _item.uid = _stmt.getText(_columnIndexOfUid);
          }
          _item.updatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          if (_stmt.isNull(_columnIndexOfLastEditor)) {
            _item.lastEditor = null;
          } else {
            _item.lastEditor = _stmt.getText(_columnIndexOfLastEditor);
          }
          if (_stmt.isNull(_columnIndexOfImageSha256)) {
            _item.imageSha256 = null;
          } else {
            _item.imageSha256 = _stmt.getText(_columnIndexOfImageSha256);
          }
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfDeleted));
          _item.deleted = _tmp != 0;
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Same projection as getLiveVersions for the given uids, but without a deleted filter, so
  // tombstones come back with deleted true. A uid that matches no row has no entry, and the result
  // does not follow the input order.
  @Override
  public List<LiveVersion> getVersionsByUids(final List<String> uids) {
    final StringBuilder _stringBuilder = new StringBuilder("SELECT uid, updated_at AS updatedAt, last_editor AS lastEditor, image_sha256 AS imageSha256, deleted FROM clipping WHERE uid IN (");
    final int _inputSize = uids == null ? 1 : uids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Uids bind from position 1, one per placeholder. A null list binds a single NULL and an
        // empty list leaves IN (); both return an empty list.
        if (uids == null) {
          _stmt.bindNull(_argIndex);
        } else {
          for (String _item : uids) {
            if (_item == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindText(_argIndex, _item);
            }
            _argIndex++;
          }
        }
        final int _columnIndexOfUid = 0;
        final int _columnIndexOfUpdatedAt = 1;
        final int _columnIndexOfLastEditor = 2;
        final int _columnIndexOfImageSha256 = 3;
        final int _columnIndexOfDeleted = 4;
        final List<LiveVersion> _result = new ArrayList<LiveVersion>();
        while (_stmt.step()) {
          final LiveVersion _item_1;
          _item_1 = new LiveVersion();
          if (_stmt.isNull(_columnIndexOfUid)) {
            _item_1.uid = null;
          } else {
            _item_1.uid = _stmt.getText(_columnIndexOfUid);
          }
          _item_1.updatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          if (_stmt.isNull(_columnIndexOfLastEditor)) {
            _item_1.lastEditor = null;
          } else {
            _item_1.lastEditor = _stmt.getText(_columnIndexOfLastEditor);
          }
          if (_stmt.isNull(_columnIndexOfImageSha256)) {
            _item_1.imageSha256 = null;
          } else {
            _item_1.imageSha256 = _stmt.getText(_columnIndexOfImageSha256);
          }
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfDeleted));
          _item_1.deleted = _tmp != 0;
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Applies an edit to the live row that matches both id and uid, and returns the changed-row
  // count: 1 on success, 0 when the pair does not match or the row is deleted.
  @Override
  public int updateEdited(final long id, final String uid, final String title, final String content,
      final String contentHash, final long ts, final long updatedAt, final String editor) {
    // The CASE keeps contentHash as it is on image rows and sets it to the given value on all
    // others, so text edits store their new hash while image hashes survive a title or content
    // change. A NULL mime makes the LIKE NULL, so the ELSE branch applies.
    final String _sql = "UPDATE clipping SET title = ?, content = ?, contentHash = CASE WHEN mime LIKE 'image/%' THEN contentHash ELSE ? END, timestamp = ?, timestamp_order = ?, updated_at = ?, last_editor = ? WHERE id = ? AND uid = ? AND deleted = 0";
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (title == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, title);
        }
        _argIndex = 2;
        if (content == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, content);
        }
        _argIndex = 3;
        if (contentHash == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, contentHash);
        }
        _argIndex = 4;
        // ts fills both timestamp at position 4 and timestamp_order at position 5. Example: ts 500
        // on a row with order 120 sets both columns to 500, placing it ahead of every row in its
        // pinned band with a smaller order.
        _stmt.bindLong(_argIndex, ts);
        _argIndex = 5;
        _stmt.bindLong(_argIndex, ts);
        _argIndex = 6;
        _stmt.bindLong(_argIndex, updatedAt);
        _argIndex = 7;
        if (editor == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, editor);
        }
        _argIndex = 8;
        _stmt.bindLong(_argIndex, id);
        _argIndex = 9;
        if (uid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uid);
        }
        _stmt.step();
        // number of rows changed by the statement
        return SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int updatePinned(final long id, final String uid, final boolean pinned, final long ts,
      final long updatedAt, final String editor) {
    // The row moves by writing ts into timestamp_order, while timestamp itself stays as it was.
    // Returns 1 when a live row matched id and uid, otherwise 0.
    final String _sql = "UPDATE clipping SET pinned = ?, timestamp_order = ?, updated_at = ?, last_editor = ? WHERE id = ? AND uid = ? AND deleted = 0";
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        final int _tmp = pinned ? 1 : 0;
        // The boolean becomes 1 or 0 before binding, matching how the adapters store pinned.
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, ts);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, updatedAt);
        _argIndex = 4;
        if (editor == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, editor);
        }
        _argIndex = 5;
        _stmt.bindLong(_argIndex, id);
        _argIndex = 6;
        if (uid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uid);
        }
        _stmt.step();
        // number of rows changed by the statement
        return SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int updateGroup(final long id, final String uid, final long groupid, final String groupUid,
      final long ts, final String editor) {
    // Moves a live row to another group by setting groupid and group_uid together. ts goes into
    // updated_at, and timestamp_order is left alone, so the row keeps its ordering value in the
    // new group.
    final String _sql = "UPDATE clipping SET groupid = ?, group_uid = ?, updated_at = ?, last_editor = ? WHERE id = ? AND uid = ? AND deleted = 0";
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // groupid binds at position 1 and group_uid at 2; a null groupUid is stored as NULL while
        // the numeric group still changes.
        _stmt.bindLong(_argIndex, groupid);
        _argIndex = 2;
        if (groupUid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, groupUid);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, ts);
        _argIndex = 4;
        if (editor == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, editor);
        }
        _argIndex = 5;
        _stmt.bindLong(_argIndex, id);
        _argIndex = 6;
        if (uid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uid);
        }
        _stmt.step();
        // number of rows changed by the statement
        return SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int updateOrder(final long id, final String uid, final long order, final long ts,
      final String editor) {
    // Sets timestamp_order only if it differs, stamping updated_at and last_editor with it, and
    // returns the changed count. A result of 0 covers three cases: no row with that id and uid, a
    // deleted row, or an order already equal to the requested one.
    final String _sql = "UPDATE clipping SET timestamp_order = ?, updated_at = ?, last_editor = ? WHERE id = ? AND uid = ? AND deleted = 0 AND timestamp_order <> ?";
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, order);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, ts);
        _argIndex = 3;
        if (editor == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, editor);
        }
        _argIndex = 4;
        _stmt.bindLong(_argIndex, id);
        _argIndex = 5;
        if (uid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uid);
        }
        _argIndex = 6;
        // order is bound a second time, at position 6, for timestamp_order <> ?, which stops a
        // same-value update from restamping updated_at. Example: order 300 on a row already at 300
        // changes nothing and returns 0.
        _stmt.bindLong(_argIndex, order);
        _stmt.step();
        // number of rows changed by the statement
        return SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void touchClip(final long id, final long ts, final long updatedAt, final String editor) {
    // Sets timestamp and timestamp_order both to ts and updates the stamps. Only the id is
    // checked, so deleted rows are touched too, and the call reports nothing about matches.
    final String _sql = "UPDATE clipping SET timestamp = ?, timestamp_order = ?, updated_at = ?, last_editor = ? WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, ts);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, ts);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, updatedAt);
        _argIndex = 4;
        if (editor == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, editor);
        }
        _argIndex = 5;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public long getMaxUpdatedAt(final String editor) {
    // Largest updated_at among rows last edited by this editor, deleted or live. COALESCE turns
    // the NULL of an empty MAX into 0.
    final String _sql = "SELECT COALESCE(MAX(updated_at), 0) FROM clipping WHERE last_editor = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (editor == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, editor);
        }
        final long _result;
        if (_stmt.step()) {
          // COALESCE makes the single result row non-NULL, so getLong is safe here, and a null
          // editor, which matches no row, also gives 0.
          _result = _stmt.getLong(0);
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Long findUpdatedAtByUid(final String uid) {
    // updated_at of the row with this uid, including tombstones, or null when no row matches.
    final String _sql = "SELECT updated_at FROM clipping WHERE uid = ? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (uid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uid);
        }
        final Long _result;
        if (_stmt.step()) {
          final Long _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(0);
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public String getContentById(final long id) {
    // Full stored content of a row, deleted or not. Returns null both when the id is absent and
    // when content is NULL.
    final String _sql = "SELECT content FROM clipping WHERE id = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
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
    });
  }

  @Override
  public String getContentChunk(final long id, final int offset, final int length) {
    // Reads part of the content without loading all of it. offset is zero-based and becomes
    // SQLite's one-based substr start through the + 1 in the SQL. Example: offset 10 with length 5
    // returns characters 11 to 15. An offset at or past the end returns an empty string, and a
    // missing id returns null.
    final String _sql = "SELECT substr(content, ? + 1, ?) FROM clipping WHERE id = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // offset binds at position 1, length at 2 and id at 3, matching the order of ? in the SQL.
        _stmt.bindLong(_argIndex, offset);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, length);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, id);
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
    });
  }

  // Reports that these queries need no Room type converters, since every column maps directly to a
  // long, int, boolean or String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }
}
