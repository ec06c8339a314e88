/*
 * Reads and writes the Title table through Room. Two insertion adapters, a delete and an update
 * adapter are built once in the constructor and share __bind for the seven columns, and each write
 * method wraps its adapter in a transaction. setTitleDownloadedStatus reuses one prepared UPDATE
 * keyed by product key, acquired and released around each call. Reads bind their argument, usually
 * a product key or title name, and go through __queryInt, __queryStrings or __queryTitles, which
 * map the cursor and, in a finally block, close it and release the statement.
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

import com.telbeza.constellation.data.local.entities.DBTitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data access for the Title table. The lookups by product key match on productKey;
 * getTitleIdFromName and getTitleEdition match on titleName. Download status codes: 0 not
 * downloaded, 1 downloaded, 2 failed, 3 extracting, 4 downloading.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TitleDao_Impl implements TitleDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DBTitle> __insertionAdapterOfDBTitle;

  // The OR ABORT variant, used only by insert.
  private final EntityInsertionAdapter<DBTitle> __insertionAdapterOfDBTitle_1;

  private final EntityDeletionOrUpdateAdapter<DBTitle> __deletionAdapterOfDBTitle;

  private final EntityDeletionOrUpdateAdapter<DBTitle> __updateAdapterOfDBTitle;

  // Prepared once and shared across calls; each acquire has to be paired with release.
  private final SharedSQLiteStatement __preparedStmtOfSetTitleDownloadedStatus;

  public TitleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // insertAll replaces a clashing row; insert aborts on it.
    this.__insertionAdapterOfDBTitle = new EntityInsertionAdapter<DBTitle>(__db) {
      @Override
      public String createQuery() {
        // A titleId of 0 binds as NULL so SQLite assigns the key; a clash on a unique column
        // deletes the old row first.
        return "INSERT OR REPLACE INTO `Title` (`titleId`,`customerId`,`titleName`,`productKey`,`currentEdition`,`downloadStatus`,`contentType`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBTitle value) {
        __bind(stmt, value);
      }
    };
    this.__insertionAdapterOfDBTitle_1 = new EntityInsertionAdapter<DBTitle>(__db) {
      @Override
      public String createQuery() {
        // A clash throws, and since it runs inside insert's transaction nothing is committed.
        return "INSERT OR ABORT INTO `Title` (`titleId`,`customerId`,`titleName`,`productKey`,`currentEdition`,`downloadStatus`,`contentType`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBTitle value) {
        __bind(stmt, value);
      }
    };
    this.__deletionAdapterOfDBTitle = new EntityDeletionOrUpdateAdapter<DBTitle>(__db) {
      @Override
      public String createQuery() {
        // Deletes by titleId alone; the other fields of the passed title play no part.
        return "DELETE FROM `Title` WHERE `titleId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBTitle value) {
        stmt.bindLong(1, value.titleId);
      }
    };
    this.__updateAdapterOfDBTitle = new EntityDeletionOrUpdateAdapter<DBTitle>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint clash throw and undo this statement.
        return "UPDATE OR ABORT `Title` SET `titleId` = ?,`customerId` = ?,`titleName` = ?,`productKey` = ?,`currentEdition` = ?,`downloadStatus` = ?,`contentType` = ? WHERE `titleId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBTitle value) {
        __bind(stmt, value);
        // Position 8 is the WHERE key, the same titleId as position 1, so the key itself stays
        // unchanged.
        stmt.bindLong(8, value.titleId);
      }
    };
    this.__preparedStmtOfSetTitleDownloadedStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Every row with the given productKey is updated, not only the first.
        final String _query = "UPDATE Title SET downloadStatus = ? WHERE productKey = ?";
        return _query;
      }
    };
  }

  // Binds the seven columns in the order of the INSERT and UPDATE column lists.
  private static void __bind(SupportSQLiteStatement stmt, DBTitle value) {
    // The order must match the column lists of the INSERT and UPDATE statements, or values land in
    // the wrong columns.
    stmt.bindLong(1, value.titleId);
    stmt.bindLong(2, value.customerId);
    if (value.titleName == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.titleName);
    }
    if (value.productKey == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.productKey);
    }
    if (value.currentEdition == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.currentEdition);
    }
    // downloadStatus and contentType are plain ints and never NULL here.
    stmt.bindLong(6, value.downloadStatus);
    stmt.bindLong(7, value.contentType);
  }

  @Override
  public List<DBTitle> getAll() {
    // SQLite's default BINARY collation orders by byte, so uppercase names sort before lowercase
    // ones.
    final String _sql = "SELECT * FROM Title ORDER BY titleName ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __queryTitles(_statement);
  }

  /**
   * The Title table has no lastUpdated column and nothing calls this, so no row changes.
   */
  @Override
  public int updateCustomer(final String date) {
    return 0;
  }

  @Override
  public int getTitleIdFromName(final String titleName) {
    // If two titles share the name, the first row returned wins.
    final String _sql = "SELECT titleId FROM Title WHERE titleName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    __bindString(_statement, titleName);
    // Returns 0 when no title has the name; SQLite assigns keys from 1, so 0 means not found.
    return __queryInt(_statement);
  }

  @Override
  public int setTitleDownloadedStatus(final int titleDownloadedStatus, final String productKey) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetTitleDownloadedStatus.acquire();
    // The arguments are bound before the transaction opens.
    _stmt.bindLong(1, titleDownloadedStatus);
    if (productKey == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, productKey);
    }
    // The outer finally hands the statement back even if the update throws; the inner finally ends
    // the transaction first, committing only if setTransactionSuccessful was reached.
    try {
      __db.beginTransaction();
      try {
        // Returns the number of rows changed, 0 when no title has the product key.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfSetTitleDownloadedStatus.release(_stmt);
    }
  }

  @Override
  public int getTitleDownloadedStatus(final String productKey) {
    final String _sql = "SELECT downloadStatus FROM Title WHERE productKey = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    __bindString(_statement, productKey);
    // With no matching title this returns 0, the same as a stored status of 0.
    return __queryInt(_statement);
  }

  // The product keys of titles whose status is not 0, ordered by title name.
  @Override
  public List<String> downloadedTitles() {
    // Any status other than 0 is included, not only 1.
    final String _sql = "SELECT productKey FROM Title WHERE downloadStatus != 0 ORDER BY titleName ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __queryStrings(_statement);
  }

  @Override
  public String[] getTitleNames() {
    final String _sql = "SELECT titleName FROM Title ORDER BY titleName ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // toArray sizes the array to the list; a NULL name stays a null entry.
    return __queryStrings(_statement).toArray(new String[0]);
  }

  @Override
  public DBTitle getTitle(final String productKey) {
    final String _sql = "SELECT * FROM Title WHERE productKey = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    __bindString(_statement, productKey);
    final List<DBTitle> _result = __queryTitles(_statement);
    // Returns null when no title has the product key.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public int getTitleContentType(final String productKey) {
    final String _sql = "SELECT contentType FROM Title WHERE productKey = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    __bindString(_statement, productKey);
    // Returns 0 when no title has the product key.
    return __queryInt(_statement);
  }

  @Override
  public void insertAll(final DBTitle... title) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole batch is one transaction: one failed row rolls all of them back.
      __insertionAdapterOfDBTitle.insert(title);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final DBTitle title) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id; on a clash the ABORT insert throws instead.
      long _result = __insertionAdapterOfDBTitle_1.insertAndReturnId(title);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DBTitle titles) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDBTitle.handle(titles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DBTitle... titles) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of changed rows is dropped, since this method returns nothing.
      __updateAdapterOfDBTitle.handleMultiple(titles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public String getTitleNameFromId(final int titleId) {
    final String _sql = "SELECT titleName FROM Title WHERE titleId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, titleId);
    final List<String> _result = __queryStrings(_statement);
    // Null both when no title has the id and when its name is NULL.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public String getTitleEdition(final String titleName) {
    final String _sql = "SELECT currentEdition FROM Title WHERE titleName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    __bindString(_statement, titleName);
    final List<String> _result = __queryStrings(_statement);
    // Null both when no title has the name and when its edition is NULL.
    return _result.isEmpty() ? null : _result.get(0);
  }

  // Names of titles with a topic text note, one per note; FavouritesNotesFragment lists each once.
  @Override
  public List<String> getTitleWithTextNotes() {
    final String _sql = "SELECT Title.titleName FROM Title, Topic, Note WHERE Topic.titleId = Title.titleId AND Note.topicId = Topic.topicId AND Note.noteData IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __queryStrings(_statement);
  }

  @Override
  public List<String> getTitleWithAudioNotes() {
    // As with text notes, a name comes back once per matching note; notes with a NULL
    // audioFilepath are skipped.
    final String _sql = "SELECT Title.titleName FROM Title, Topic, Note WHERE Topic.titleId = Title.titleId AND Note.topicId = Topic.topicId AND Note.audioFilepath IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __queryStrings(_statement);
  }

  @Override
  public int getTitleId(final String productKey) {
    // LIKE treats % and _ in the key as wildcards and ignores ASCII case, so it can match keys
    // that the = in getTitle would not; LIMIT 1 takes the first.
    final String _sql = "SELECT titleId FROM Title WHERE productKey LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    __bindString(_statement, productKey);
    // Returns 0 when nothing matches.
    return __queryInt(_statement);
  }

  // A null value binds NULL, which matches no row.
  private static void __bindString(final RoomSQLiteQuery _statement, final String value) {
    if (value == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, value);
    }
  }

  // Reads the first column of the first row, or 0 when nothing matches.
  private int __queryInt(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // Runs the query and keeps the live cursor; the finally block always closes it and releases
    // the pooled statement.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads the first column of every row. An empty result gives an empty list, not null.
  private List<String> __queryStrings(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // An empty result gives an empty list, which callers can iterate without a null check.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private List<DBTitle> __queryTitles(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name once; a missing column throws, so SELECT * must keep
      // returning all seven.
      final int _cursorIndexOfTitleId = CursorUtil.getColumnIndexOrThrow(_cursor, "titleId");
      final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
      final int _cursorIndexOfTitleName = CursorUtil.getColumnIndexOrThrow(_cursor, "titleName");
      final int _cursorIndexOfProductKey = CursorUtil.getColumnIndexOrThrow(_cursor, "productKey");
      final int _cursorIndexOfCurrentEdition = CursorUtil.getColumnIndexOrThrow(_cursor, "currentEdition");
      final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadStatus");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final List<DBTitle> _result = new ArrayList<DBTitle>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpTitleName;
        if (_cursor.isNull(_cursorIndexOfTitleName)) {
          _tmpTitleName = null;
        } else {
          _tmpTitleName = _cursor.getString(_cursorIndexOfTitleName);
        }
        final String _tmpProductKey;
        if (_cursor.isNull(_cursorIndexOfProductKey)) {
          _tmpProductKey = null;
        } else {
          _tmpProductKey = _cursor.getString(_cursorIndexOfProductKey);
        }
        final String _tmpCurrentEdition;
        if (_cursor.isNull(_cursorIndexOfCurrentEdition)) {
          _tmpCurrentEdition = null;
        } else {
          _tmpCurrentEdition = _cursor.getString(_cursorIndexOfCurrentEdition);
        }
        // Only the three string columns are checked for NULL; the arguments follow the DBTitle
        // constructor order.
        _result.add(new DBTitle(_cursor.getInt(_cursorIndexOfTitleId),_cursor.getInt(_cursorIndexOfCustomerId),_tmpTitleName,_tmpProductKey,_tmpCurrentEdition,_cursor.getInt(_cursorIndexOfDownloadStatus),_cursor.getInt(_cursorIndexOfContentType)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters: every field maps to a plain SQLite type.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
