/*
 * Maps DBTopic objects to and from rows of the Topic table through one RoomDatabase, implementing
 * TopicDao. The constructor builds reusable insert, delete and update adapters and two shared
 * UPDATE statements, all tied to __db, and the write methods run them inside a begin,
 * mark-successful, end transaction so that an exception rolls the work back. Each read method
 * acquires a pooled query, binds its arguments, runs it through DBUtil.query, looks up the column
 * indexes once, and turns each cursor row into a new DBTopic. The cursor and the query are always
 * freed in a finally block. Booleans travel as 1 or 0 integers, and Date values pass through
 * DateConverter as nullable longs in both directions.
 */
package com.telbeza.constellation.data.local.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.telbeza.constellation.data.local.database.DateConverter;
import com.telbeza.constellation.data.local.entities.DBTopic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The adapters and shared statements are created once in the constructor and reused on every call,
 * so one instance serves all operations for the database it was given.
 */
public final class TopicDao_Impl implements TopicDao {
  /**
   * Owns the connection and the transactions that every method below uses.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole DBTopic; the column order in its createQuery must match bind indexes 1 to 8 in
   * its bind method.
   */
  private final EntityInsertionAdapter<DBTopic> __insertionAdapterOfDBTopic;

  /**
   * Deletes by topicId alone, so every other field of the passed entity is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<DBTopic> __deletionAdapterOfDBTopic;

  /**
   * Rewrites all eight columns of the row whose topicId equals the entity's topicId.
   */
  private final EntityDeletionOrUpdateAdapter<DBTopic> __updateAdapterOfDBTopic;

  /**
   * Compiled once, then lent out with acquire and taken back with release on every updateBookmark
   * call.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateBookmark;

  /**
   * Shared the same way as the bookmark statement, but used by update.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  public TopicDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDBTopic = new EntityInsertionAdapter<DBTopic>(__db) {
      @Override
      protected void bind(final SupportSQLiteStatement statement, final DBTopic entity) {
        // Index 1 feeds nullif(?, 0) in the query, so a topicId of 0 reaches SQLite as NULL rather
        // than 0.
        statement.bindLong(1, entity.topicId);
        statement.bindLong(2, entity.titleId);
        // Each nullable String field is checked first, so a null field is stored as SQL NULL and
        // bindString is never given null.
        if (entity.topicName == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.topicName);
        }
        if (entity.topicAnchor == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.topicAnchor);
        }
        if (entity.topicTargetId == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.topicTargetId);
        }
        if (entity.topicUrl == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.topicUrl);
        }
        final int _tmp;
        // The boolean is stored as an integer, true as 1 and false as 0; the readers below treat
        // any nonzero value as true.
        _tmp = entity.isBookmark ? 1 : 0;
        statement.bindLong(7, _tmp);
        // DateConverter decides the stored number for the Date. A null result is bound as SQL
        // NULL, and the readers pass that back to DateConverter.toDate as a null Long.
        final Long _tmp_1 = DateConverter.toTimestamp(entity.timeStamp);
        if (_tmp_1 == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp_1);
        }
      }

      @Override
      protected String createQuery() {
        // OR REPLACE makes a clash on the key or another unique value delete the old row and
        // insert this one, so inserting an existing topic again overwrites it instead of failing.
        // When topicId is 0 it is inserted as NULL, and if that column is an INTEGER PRIMARY KEY,
        // SQLite then picks the key itself, typically one above the largest; after ids 1 to 7 the
        // new row gets 8.
        return "INSERT OR REPLACE INTO `Topic` (`topicId`,`titleId`,`topicName`,`topicAnchor`,`topicTargetId`,`topicUrl`,`isBookmark`,`timeStamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }
    };
    this.__deletionAdapterOfDBTopic = new EntityDeletionOrUpdateAdapter<DBTopic>(__db) {
      @Override
      protected void bind(final SupportSQLiteStatement statement, final DBTopic entity) {
        // Only the key is bound, matching the single placeholder in the DELETE.
        statement.bindLong(1, entity.topicId);
      }

      @Override
      protected String createQuery() {
        return "DELETE FROM `Topic` WHERE `topicId` = ?";
      }
    };
    this.__updateAdapterOfDBTopic = new EntityDeletionOrUpdateAdapter<DBTopic>(__db) {
      @Override
      protected void bind(final SupportSQLiteStatement statement, final DBTopic entity) {
        // Index 1 sets topicId to the entity's own id. The same id is bound again at index 9 for
        // the WHERE clause, so the key is rewritten with an unchanged value.
        statement.bindLong(1, entity.topicId);
        statement.bindLong(2, entity.titleId);
        if (entity.topicName == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.topicName);
        }
        if (entity.topicAnchor == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.topicAnchor);
        }
        if (entity.topicTargetId == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.topicTargetId);
        }
        if (entity.topicUrl == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.topicUrl);
        }
        final int _tmp;
        _tmp = entity.isBookmark ? 1 : 0;
        statement.bindLong(7, _tmp);
        final Long _tmp_1 = DateConverter.toTimestamp(entity.timeStamp);
        if (_tmp_1 == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp_1);
        }
        // This index fills the WHERE placeholder; a topicId that has no stored row updates nothing
        // and raises no error.
        statement.bindLong(9, entity.topicId);
      }

      @Override
      protected String createQuery() {
        // OR ABORT means a constraint violation stops this statement and throws, and the
        // transaction in updateTopicData then rolls back.
        return "UPDATE OR ABORT `Topic` SET `topicId` = ?,`titleId` = ?,`topicName` = ?,`topicAnchor` = ?,`topicTargetId` = ?,`topicUrl` = ?,`isBookmark` = ?,`timeStamp` = ? WHERE `topicId` = ?";
      }
    };
    this.__preparedStmtOfUpdateBookmark = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite matches table and column names without regard to case, so "topic" and
        // "isbookmark" refer to the Topic table and the isBookmark column. A row changes only when
        // both topicTargetId and topicName equal the arguments.
        final String _query = "UPDATE topic SET isbookmark =? WHERE topicTargetId = ? AND topicName=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Every row that shares the given topicTargetId gets the new titleId, so a single call can
        // move several topics at once.
        final String _query = "UPDATE topic SET titleId=? WHERE topicTargetId = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts all given topics as one batch and returns their row ids in the same order as the
   * arguments; with no arguments, it inserts nothing and returns an empty array.
   */
  @Override
  public long[] insertAll(final DBTopic... topic) {
    // Throws if called from inside a suspending Room transaction, where this blocking access is
    // not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // If insertAndReturnIdsArray throws, setTransactionSuccessful is skipped and endTransaction in
    // the finally block rolls back every row of the batch, so the insert is all or nothing.
    try {
      final long[] _result = __insertionAdapterOfDBTopic.insertAndReturnIdsArray(topic);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row whose topicId matches the argument, inside its own transaction.
   */
  @Override
  public void delete(final DBTopic topic) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows that handle produces is not returned, so the caller cannot tell
      // whether a row existed.
      __deletionAdapterOfDBTopic.handle(topic);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Replaces the stored row that has the same topicId with all of the entity's current field
   * values.
   */
  @Override
  public void updateTopicData(final DBTopic topic) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A failure inside handle skips the success mark, so endTransaction rolls the update back.
      __updateAdapterOfDBTopic.handle(topic);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets the bookmark flag on topics that match both a target id and a topic name, with the second
   * argument compared against topicName.
   */
  @Override
  public void updateBookmark(final boolean isBookmark, final String mTargetId,
      final String mTitleName) {
    __db.assertNotSuspendingTransaction();
    // The shared compiled statement is lent out here and must come back through release, which the
    // outer finally below guarantees.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBookmark.acquire();
    int _argIndex = 1;
    final int _tmp;
    // Encodes the flag the same way as the insert adapter: 1 for true, 0 for false.
    _tmp = isBookmark ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    // A null argument binds SQL NULL, and because "= NULL" is never true in SQL, such a call
    // changes no rows.
    if (mTargetId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, mTargetId);
    }
    _argIndex = 3;
    if (mTitleName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, mTitleName);
    }
    // The outer try returns the shared statement even when the transaction throws; the inner try
    // rolls back if executeUpdateDelete fails.
    try {
      __db.beginTransaction();
      try {
        // The number of changed rows is discarded.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateBookmark.release(_stmt);
    }
  }

  /**
   * Reassigns titleId for every topic with the given target id, inside its own transaction.
   */
  @Override
  public void update(final int mTitleId, final String mTargetId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
    int _argIndex = 1;
    // mTitleId becomes the new titleId of each matched row.
    _stmt.bindLong(_argIndex, mTitleId);
    _argIndex = 2;
    // As in updateBookmark, a null target id matches no row, so nothing changes.
    if (mTargetId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, mTargetId);
    }
    // Same nesting as in updateBookmark: statement release outside, transaction inside.
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdate.release(_stmt);
    }
  }

  /**
   * Reads every topic row, in whatever order SQLite returns them, since the query has no ORDER BY.
   */
  @Override
  public List<DBTopic> getAll() {
    final String _sql = "SELECT * FROM topic";
    // With no placeholders, the pooled query is acquired for 0 arguments; the finally block
    // returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks DBUtil not to copy the cursor into memory first, and null means the query cannot
    // be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name once, before the loop; a missing column throws here
      // instead of reading the wrong data later.
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicId");
      final int _cursorIndexOfTitleId = CursorUtil.getColumnIndexOrThrow(_cursor, "titleId");
      final int _cursorIndexOfTopicName = CursorUtil.getColumnIndexOrThrow(_cursor, "topicName");
      final int _cursorIndexOfTopicAnchor = CursorUtil.getColumnIndexOrThrow(_cursor, "topicAnchor");
      final int _cursorIndexOfTopicTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicTargetId");
      final int _cursorIndexOfTopicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "topicUrl");
      final int _cursorIndexOfIsBookmark = CursorUtil.getColumnIndexOrThrow(_cursor, "isBookmark");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      // The list is sized to the row count; an empty table gives an empty list, never null.
      final List<DBTopic> _result = new ArrayList<DBTopic>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DBTopic _item;
        final int _tmpTopicId;
        _tmpTopicId = _cursor.getInt(_cursorIndexOfTopicId);
        final int _tmpTitleId;
        _tmpTitleId = _cursor.getInt(_cursorIndexOfTitleId);
        final String _tmpTopicName;
        // Each String column is checked with isNull first, so SQL NULL comes back as a Java null.
        if (_cursor.isNull(_cursorIndexOfTopicName)) {
          _tmpTopicName = null;
        } else {
          _tmpTopicName = _cursor.getString(_cursorIndexOfTopicName);
        }
        final String _tmpTopicAnchor;
        if (_cursor.isNull(_cursorIndexOfTopicAnchor)) {
          _tmpTopicAnchor = null;
        } else {
          _tmpTopicAnchor = _cursor.getString(_cursorIndexOfTopicAnchor);
        }
        final String _tmpTopicTargetId;
        if (_cursor.isNull(_cursorIndexOfTopicTargetId)) {
          _tmpTopicTargetId = null;
        } else {
          _tmpTopicTargetId = _cursor.getString(_cursorIndexOfTopicTargetId);
        }
        final String _tmpTopicUrl;
        if (_cursor.isNull(_cursorIndexOfTopicUrl)) {
          _tmpTopicUrl = null;
        } else {
          _tmpTopicUrl = _cursor.getString(_cursorIndexOfTopicUrl);
        }
        final boolean _tmpIsBookmark;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsBookmark);
        // Any nonzero stored value reads as true: 1 gives true, 0 gives false.
        _tmpIsBookmark = _tmp != 0;
        final Date _tmpTimeStamp;
        final Long _tmp_1;
        // A NULL timestamp becomes a null Long, and what toDate returns for it is up to
        // DateConverter.
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfTimeStamp);
        }
        _tmpTimeStamp = DateConverter.toDate(_tmp_1);
        // Arguments follow the table's column order: topicId, titleId, topicName, topicAnchor,
        // topicTargetId, topicUrl, isBookmark, timeStamp.
        _item = new DBTopic(_tmpTopicId,_tmpTitleId,_tmpTopicName,_tmpTopicAnchor,_tmpTopicTargetId,_tmpTopicUrl,_tmpIsBookmark,_tmpTimeStamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally frees both even if converting a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the topics that belong to downloaded titles whose name matches a pattern, newest
   * first.
   */
  @Override
  public List<DBTopic> getAll(final String mTitleName) {
    // The join keeps only topics whose title matches the LIKE pattern and has downloadStatus 1,
    // and topic.* leaves the title columns out of the cursor. LIKE accepts % and _ wildcards and,
    // for ASCII letters, ignores case, so "physics" matches "Physics". Rows without a timestamp
    // come last, because SQLite sorts NULL lowest and the order is descending.
    final String _sql = "SELECT topic.* FROM topic,title WHERE topic.titleId = title.titleId AND title.titleName LIKE ? AND title.downloadStatus = 1 ORDER BY topic.timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null pattern makes LIKE evaluate to NULL for every row, so the result is an empty list.
    if (mTitleName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mTitleName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicId");
      final int _cursorIndexOfTitleId = CursorUtil.getColumnIndexOrThrow(_cursor, "titleId");
      final int _cursorIndexOfTopicName = CursorUtil.getColumnIndexOrThrow(_cursor, "topicName");
      final int _cursorIndexOfTopicAnchor = CursorUtil.getColumnIndexOrThrow(_cursor, "topicAnchor");
      final int _cursorIndexOfTopicTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicTargetId");
      final int _cursorIndexOfTopicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "topicUrl");
      final int _cursorIndexOfIsBookmark = CursorUtil.getColumnIndexOrThrow(_cursor, "isBookmark");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      // No matching downloaded title yields an empty list.
      final List<DBTopic> _result = new ArrayList<DBTopic>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DBTopic _item_1;
        final int _tmpTopicId;
        _tmpTopicId = _cursor.getInt(_cursorIndexOfTopicId);
        final int _tmpTitleId;
        _tmpTitleId = _cursor.getInt(_cursorIndexOfTitleId);
        final String _tmpTopicName;
        if (_cursor.isNull(_cursorIndexOfTopicName)) {
          _tmpTopicName = null;
        } else {
          _tmpTopicName = _cursor.getString(_cursorIndexOfTopicName);
        }
        final String _tmpTopicAnchor;
        if (_cursor.isNull(_cursorIndexOfTopicAnchor)) {
          _tmpTopicAnchor = null;
        } else {
          _tmpTopicAnchor = _cursor.getString(_cursorIndexOfTopicAnchor);
        }
        final String _tmpTopicTargetId;
        if (_cursor.isNull(_cursorIndexOfTopicTargetId)) {
          _tmpTopicTargetId = null;
        } else {
          _tmpTopicTargetId = _cursor.getString(_cursorIndexOfTopicTargetId);
        }
        final String _tmpTopicUrl;
        if (_cursor.isNull(_cursorIndexOfTopicUrl)) {
          _tmpTopicUrl = null;
        } else {
          _tmpTopicUrl = _cursor.getString(_cursorIndexOfTopicUrl);
        }
        final boolean _tmpIsBookmark;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsBookmark);
        _tmpIsBookmark = _tmp_1 != 0;
        final Date _tmpTimeStamp;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfTimeStamp);
        }
        _tmpTimeStamp = DateConverter.toDate(_tmp_2);
        _item_1 = new DBTopic(_tmpTopicId,_tmpTitleId,_tmpTopicName,_tmpTopicAnchor,_tmpTopicTargetId,_tmpTopicUrl,_tmpIsBookmark,_tmpTimeStamp);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one topic by name, returning null when none matches.
   */
  @Override
  public DBTopic getTopic(final String mTopicName) {
    // LIKE with no wildcards still matches ASCII letters without regard to case, so "Intro" finds
    // "intro". With % or _ several rows can match, and only the first one the cursor returns is
    // used.
    final String _sql = "SELECT * FROM Topic WHERE topicName LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (mTopicName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mTopicName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicId");
      final int _cursorIndexOfTitleId = CursorUtil.getColumnIndexOrThrow(_cursor, "titleId");
      final int _cursorIndexOfTopicName = CursorUtil.getColumnIndexOrThrow(_cursor, "topicName");
      final int _cursorIndexOfTopicAnchor = CursorUtil.getColumnIndexOrThrow(_cursor, "topicAnchor");
      final int _cursorIndexOfTopicTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicTargetId");
      final int _cursorIndexOfTopicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "topicUrl");
      final int _cursorIndexOfIsBookmark = CursorUtil.getColumnIndexOrThrow(_cursor, "isBookmark");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final DBTopic _result;
      // moveToFirst returns false when no row matched, and the method then returns null, which
      // callers must expect.
      if (_cursor.moveToFirst()) {
        final int _tmpTopicId;
        _tmpTopicId = _cursor.getInt(_cursorIndexOfTopicId);
        final int _tmpTitleId;
        _tmpTitleId = _cursor.getInt(_cursorIndexOfTitleId);
        final String _tmpTopicName;
        if (_cursor.isNull(_cursorIndexOfTopicName)) {
          _tmpTopicName = null;
        } else {
          _tmpTopicName = _cursor.getString(_cursorIndexOfTopicName);
        }
        final String _tmpTopicAnchor;
        if (_cursor.isNull(_cursorIndexOfTopicAnchor)) {
          _tmpTopicAnchor = null;
        } else {
          _tmpTopicAnchor = _cursor.getString(_cursorIndexOfTopicAnchor);
        }
        final String _tmpTopicTargetId;
        if (_cursor.isNull(_cursorIndexOfTopicTargetId)) {
          _tmpTopicTargetId = null;
        } else {
          _tmpTopicTargetId = _cursor.getString(_cursorIndexOfTopicTargetId);
        }
        final String _tmpTopicUrl;
        if (_cursor.isNull(_cursorIndexOfTopicUrl)) {
          _tmpTopicUrl = null;
        } else {
          _tmpTopicUrl = _cursor.getString(_cursorIndexOfTopicUrl);
        }
        final boolean _tmpIsBookmark;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsBookmark);
        _tmpIsBookmark = _tmp != 0;
        final Date _tmpTimeStamp;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfTimeStamp);
        }
        _tmpTimeStamp = DateConverter.toDate(_tmp_1);
        _result = new DBTopic(_tmpTopicId,_tmpTitleId,_tmpTopicName,_tmpTopicAnchor,_tmpTopicTargetId,_tmpTopicUrl,_tmpIsBookmark,_tmpTimeStamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports the bookmark flag of the topic whose name exactly equals the argument.
   */
  @Override
  public boolean isTopicBookmark(final String mTitleName) {
    // This uses = rather than LIKE, so % and _ have no special meaning and the comparison follows
    // the column's collation.
    final String _sql = "SELECT isbookmark FROM topic WHERE topicName=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (mTitleName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mTitleName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        // Only one column is selected, so index 0 is isbookmark.
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        // A missing topic reads the same as a stored 0: not bookmarked.
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the topicId of the first topic whose name matches the LIKE pattern.
   */
  @Override
  public int getTopicEntryRow(final String mTopicName) {
    final String _sql = "SELECT topicId FROM topic WHERE topicName LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (mTopicName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mTopicName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        // When several names match the pattern, the first row the cursor returns decides the id.
        _result = _cursor.getInt(0);
      } else {
        // 0 stands for no match.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists the topics of one title that have at least one note with non-null noteData.
   */
  @Override
  public List<DBTopic> getTopicWithTextNotes(final int titleId) {
    // The join yields one row per matching Note, so a topic with two text notes appears twice and
    // a topic with none is left out. titleId is compared with LIKE against the bound integer as
    // text; a number holds no wildcard characters, so 12 matches only 12, not 1 or 120.
    final String _sql = "SELECT topic.* FROM topic,Note WHERE topic.topicId = Note.topicId AND topic.titleId LIKE ? AND Note.noteData IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The title id is bound as a long for the single placeholder.
    _statement.bindLong(_argIndex, titleId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicId");
      final int _cursorIndexOfTitleId = CursorUtil.getColumnIndexOrThrow(_cursor, "titleId");
      final int _cursorIndexOfTopicName = CursorUtil.getColumnIndexOrThrow(_cursor, "topicName");
      final int _cursorIndexOfTopicAnchor = CursorUtil.getColumnIndexOrThrow(_cursor, "topicAnchor");
      final int _cursorIndexOfTopicTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicTargetId");
      final int _cursorIndexOfTopicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "topicUrl");
      final int _cursorIndexOfIsBookmark = CursorUtil.getColumnIndexOrThrow(_cursor, "isBookmark");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final List<DBTopic> _result = new ArrayList<DBTopic>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DBTopic _item;
        final int _tmpTopicId;
        _tmpTopicId = _cursor.getInt(_cursorIndexOfTopicId);
        final int _tmpTitleId;
        _tmpTitleId = _cursor.getInt(_cursorIndexOfTitleId);
        final String _tmpTopicName;
        if (_cursor.isNull(_cursorIndexOfTopicName)) {
          _tmpTopicName = null;
        } else {
          _tmpTopicName = _cursor.getString(_cursorIndexOfTopicName);
        }
        final String _tmpTopicAnchor;
        if (_cursor.isNull(_cursorIndexOfTopicAnchor)) {
          _tmpTopicAnchor = null;
        } else {
          _tmpTopicAnchor = _cursor.getString(_cursorIndexOfTopicAnchor);
        }
        final String _tmpTopicTargetId;
        if (_cursor.isNull(_cursorIndexOfTopicTargetId)) {
          _tmpTopicTargetId = null;
        } else {
          _tmpTopicTargetId = _cursor.getString(_cursorIndexOfTopicTargetId);
        }
        final String _tmpTopicUrl;
        if (_cursor.isNull(_cursorIndexOfTopicUrl)) {
          _tmpTopicUrl = null;
        } else {
          _tmpTopicUrl = _cursor.getString(_cursorIndexOfTopicUrl);
        }
        final boolean _tmpIsBookmark;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsBookmark);
        _tmpIsBookmark = _tmp != 0;
        final Date _tmpTimeStamp;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfTimeStamp);
        }
        _tmpTimeStamp = DateConverter.toDate(_tmp_1);
        _item = new DBTopic(_tmpTopicId,_tmpTitleId,_tmpTopicName,_tmpTopicAnchor,_tmpTopicTargetId,_tmpTopicUrl,_tmpIsBookmark,_tmpTimeStamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Works like getTopicWithTextNotes but keeps notes whose audioFilepath is non-null.
   */
  @Override
  public List<DBTopic> getTopicWithAudioNotes(final int titleId) {
    // Here too a topic appears once per matching note, so duplicates follow the number of audio
    // notes.
    final String _sql = "SELECT topic.* FROM topic,Note WHERE topic.topicId = Note.topicId AND topic.titleId LIKE ? AND Note.audioFilepath IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, titleId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicId");
      final int _cursorIndexOfTitleId = CursorUtil.getColumnIndexOrThrow(_cursor, "titleId");
      final int _cursorIndexOfTopicName = CursorUtil.getColumnIndexOrThrow(_cursor, "topicName");
      final int _cursorIndexOfTopicAnchor = CursorUtil.getColumnIndexOrThrow(_cursor, "topicAnchor");
      final int _cursorIndexOfTopicTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicTargetId");
      final int _cursorIndexOfTopicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "topicUrl");
      final int _cursorIndexOfIsBookmark = CursorUtil.getColumnIndexOrThrow(_cursor, "isBookmark");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final List<DBTopic> _result = new ArrayList<DBTopic>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DBTopic _item;
        final int _tmpTopicId;
        _tmpTopicId = _cursor.getInt(_cursorIndexOfTopicId);
        final int _tmpTitleId;
        _tmpTitleId = _cursor.getInt(_cursorIndexOfTitleId);
        final String _tmpTopicName;
        if (_cursor.isNull(_cursorIndexOfTopicName)) {
          _tmpTopicName = null;
        } else {
          _tmpTopicName = _cursor.getString(_cursorIndexOfTopicName);
        }
        final String _tmpTopicAnchor;
        if (_cursor.isNull(_cursorIndexOfTopicAnchor)) {
          _tmpTopicAnchor = null;
        } else {
          _tmpTopicAnchor = _cursor.getString(_cursorIndexOfTopicAnchor);
        }
        final String _tmpTopicTargetId;
        if (_cursor.isNull(_cursorIndexOfTopicTargetId)) {
          _tmpTopicTargetId = null;
        } else {
          _tmpTopicTargetId = _cursor.getString(_cursorIndexOfTopicTargetId);
        }
        final String _tmpTopicUrl;
        if (_cursor.isNull(_cursorIndexOfTopicUrl)) {
          _tmpTopicUrl = null;
        } else {
          _tmpTopicUrl = _cursor.getString(_cursorIndexOfTopicUrl);
        }
        final boolean _tmpIsBookmark;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsBookmark);
        _tmpIsBookmark = _tmp != 0;
        final Date _tmpTimeStamp;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfTimeStamp);
        }
        _tmpTimeStamp = DateConverter.toDate(_tmp_1);
        _item = new DBTopic(_tmpTopicId,_tmpTitleId,_tmpTopicName,_tmpTopicAnchor,_tmpTopicTargetId,_tmpTopicUrl,_tmpIsBookmark,_tmpTimeStamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists the bookmarked topics of one title, in no set order.
   */
  @Override
  public List<DBTopic> getBookmarkedTopic(final int titleId) {
    // Only a stored 1 counts here; a value such as 2, which the readers would turn into true, is
    // not returned by this filter.
    final String _sql = "SELECT * FROM topic WHERE isbookmark = 1 AND topic.titleId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The title id goes into the LIKE comparison, which matches the whole number only.
    _statement.bindLong(_argIndex, titleId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicId");
      final int _cursorIndexOfTitleId = CursorUtil.getColumnIndexOrThrow(_cursor, "titleId");
      final int _cursorIndexOfTopicName = CursorUtil.getColumnIndexOrThrow(_cursor, "topicName");
      final int _cursorIndexOfTopicAnchor = CursorUtil.getColumnIndexOrThrow(_cursor, "topicAnchor");
      final int _cursorIndexOfTopicTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicTargetId");
      final int _cursorIndexOfTopicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "topicUrl");
      final int _cursorIndexOfIsBookmark = CursorUtil.getColumnIndexOrThrow(_cursor, "isBookmark");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final List<DBTopic> _result = new ArrayList<DBTopic>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DBTopic _item;
        final int _tmpTopicId;
        _tmpTopicId = _cursor.getInt(_cursorIndexOfTopicId);
        final int _tmpTitleId;
        _tmpTitleId = _cursor.getInt(_cursorIndexOfTitleId);
        final String _tmpTopicName;
        if (_cursor.isNull(_cursorIndexOfTopicName)) {
          _tmpTopicName = null;
        } else {
          _tmpTopicName = _cursor.getString(_cursorIndexOfTopicName);
        }
        final String _tmpTopicAnchor;
        if (_cursor.isNull(_cursorIndexOfTopicAnchor)) {
          _tmpTopicAnchor = null;
        } else {
          _tmpTopicAnchor = _cursor.getString(_cursorIndexOfTopicAnchor);
        }
        final String _tmpTopicTargetId;
        if (_cursor.isNull(_cursorIndexOfTopicTargetId)) {
          _tmpTopicTargetId = null;
        } else {
          _tmpTopicTargetId = _cursor.getString(_cursorIndexOfTopicTargetId);
        }
        final String _tmpTopicUrl;
        if (_cursor.isNull(_cursorIndexOfTopicUrl)) {
          _tmpTopicUrl = null;
        } else {
          _tmpTopicUrl = _cursor.getString(_cursorIndexOfTopicUrl);
        }
        final boolean _tmpIsBookmark;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsBookmark);
        _tmpIsBookmark = _tmp != 0;
        final Date _tmpTimeStamp;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfTimeStamp);
        }
        _tmpTimeStamp = DateConverter.toDate(_tmp_1);
        _item = new DBTopic(_tmpTopicId,_tmpTitleId,_tmpTopicName,_tmpTopicAnchor,_tmpTopicTargetId,_tmpTopicUrl,_tmpIsBookmark,_tmpTimeStamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists every topic, newest timestamp first.
   */
  @Override
  public List<DBTopic> getRecentTopics() {
    // "timestamp" reaches the timeStamp column because SQLite ignores case in names; rows with a
    // NULL timestamp come last.
    final String _sql = "SELECT * FROM topic ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicId");
      final int _cursorIndexOfTitleId = CursorUtil.getColumnIndexOrThrow(_cursor, "titleId");
      final int _cursorIndexOfTopicName = CursorUtil.getColumnIndexOrThrow(_cursor, "topicName");
      final int _cursorIndexOfTopicAnchor = CursorUtil.getColumnIndexOrThrow(_cursor, "topicAnchor");
      final int _cursorIndexOfTopicTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicTargetId");
      final int _cursorIndexOfTopicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "topicUrl");
      final int _cursorIndexOfIsBookmark = CursorUtil.getColumnIndexOrThrow(_cursor, "isBookmark");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      // Empty table gives an empty list.
      final List<DBTopic> _result = new ArrayList<DBTopic>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DBTopic _item;
        final int _tmpTopicId;
        _tmpTopicId = _cursor.getInt(_cursorIndexOfTopicId);
        final int _tmpTitleId;
        _tmpTitleId = _cursor.getInt(_cursorIndexOfTitleId);
        final String _tmpTopicName;
        if (_cursor.isNull(_cursorIndexOfTopicName)) {
          _tmpTopicName = null;
        } else {
          _tmpTopicName = _cursor.getString(_cursorIndexOfTopicName);
        }
        final String _tmpTopicAnchor;
        if (_cursor.isNull(_cursorIndexOfTopicAnchor)) {
          _tmpTopicAnchor = null;
        } else {
          _tmpTopicAnchor = _cursor.getString(_cursorIndexOfTopicAnchor);
        }
        final String _tmpTopicTargetId;
        if (_cursor.isNull(_cursorIndexOfTopicTargetId)) {
          _tmpTopicTargetId = null;
        } else {
          _tmpTopicTargetId = _cursor.getString(_cursorIndexOfTopicTargetId);
        }
        final String _tmpTopicUrl;
        if (_cursor.isNull(_cursorIndexOfTopicUrl)) {
          _tmpTopicUrl = null;
        } else {
          _tmpTopicUrl = _cursor.getString(_cursorIndexOfTopicUrl);
        }
        final boolean _tmpIsBookmark;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsBookmark);
        _tmpIsBookmark = _tmp != 0;
        final Date _tmpTimeStamp;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfTimeStamp);
        }
        _tmpTimeStamp = DateConverter.toDate(_tmp_1);
        _item = new DBTopic(_tmpTopicId,_tmpTitleId,_tmpTopicName,_tmpTopicAnchor,_tmpTopicTargetId,_tmpTopicUrl,_tmpIsBookmark,_tmpTimeStamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty list: this DAO needs no converter instances supplied at runtime, since DateConverter is
   * only called through static methods.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
