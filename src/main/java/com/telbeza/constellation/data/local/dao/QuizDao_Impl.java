/*
 * Maps DBQuiz objects to rows of the Quiz table and back, implementing QuizDao on a RoomDatabase.
 * The constructor builds one insert adapter, one delete adapter, one update adapter and a shared
 * delete-all statement, all tied to the same database. Each write method wraps its adapter or
 * statement in a transaction on that database. The three read methods bind their arguments into a
 * pooled query, resolve column indexes once, and rebuild each row into a DBQuiz from the same ten
 * columns in the constructor's parameter order. Every method first asserts that it is not running
 * inside a suspending transaction.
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

import com.telbeza.constellation.data.local.entities.DBQuiz;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class QuizDao_Impl implements QuizDao {
  // Database that owns every statement below and supplies the transactions each method opens.
  private final RoomDatabase __db;

  // Writes whole DBQuiz rows with INSERT OR REPLACE; used by both insertAll and insert.
  private final EntityInsertionAdapter<DBQuiz> __insertionAdapterOfDBQuiz;

  // Deletes the one row matched by quizId; used by delete.
  private final EntityDeletionOrUpdateAdapter<DBQuiz> __deletionAdapterOfDBQuiz;

  // Rewrites all ten columns of the row whose quizId matches; used by update.
  private final EntityDeletionOrUpdateAdapter<DBQuiz> __updateAdapterOfDBQuiz;

  // Reusable DELETE FROM Quiz statement; whatever is acquired from it must be released again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public QuizDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDBQuiz = new EntityInsertionAdapter<DBQuiz>(__db) {
      @Override
      public String createQuery() {
        // Columns are listed in the same order that bind fills positions 1 to 10. nullif(?, 0)
        // turns a quizId of 0 into NULL, so an object built with id 0 does not store 0 as its key,
        // and the table's own key rule decides the value. OR REPLACE means a row that clashes on a
        // key or unique constraint is replaced instead of failing.
        return "INSERT OR REPLACE INTO `Quiz` (`quizId`,`titleId`,`quizName`,`quizMode`,`quizStatus`,`sectionName`,`quizTime`,`availableQuizTime`,`quizCreatedTime`,`quizCompletedTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBQuiz value) {
        // Positions here must match the column order in createQuery; shifting one position shifts
        // every later column.
        stmt.bindLong(1, value.getQuizId());
        stmt.bindLong(2, value.getTitleId());
        // A null field is bound explicitly as SQL NULL rather than being passed to bindString; the
        // same pattern repeats for positions 6, 9 and 10.
        if (value.getQuizName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getQuizName());
        }
        stmt.bindLong(4, value.getQuizMode());
        stmt.bindLong(5, value.getQuizStatus());
        if (value.getSectionName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSectionName());
        }
        stmt.bindLong(7, value.getQuizTime());
        stmt.bindLong(8, value.getAvailableQuizTime());
        if (value.getQuizCreatedTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getQuizCreatedTime());
        }
        if (value.getQuizCompletedTime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getQuizCompletedTime());
        }
      }
    };
    this.__deletionAdapterOfDBQuiz = new EntityDeletionOrUpdateAdapter<DBQuiz>(__db) {
      @Override
      public String createQuery() {
        // Only the primary key is bound, so the object's other fields do not affect which row is
        // removed.
        return "DELETE FROM `Quiz` WHERE `quizId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBQuiz value) {
        stmt.bindLong(1, value.getQuizId());
      }
    };
    this.__updateAdapterOfDBQuiz = new EntityDeletionOrUpdateAdapter<DBQuiz>(__db) {
      @Override
      public String createQuery() {
        // Position 11 binds quizId again for the WHERE clause, so the row is located by the
        // object's id. OR ABORT makes a constraint violation abort this statement and raise an
        // error instead of replacing rows.
        return "UPDATE OR ABORT `Quiz` SET `quizId` = ?,`titleId` = ?,`quizName` = ?,`quizMode` = ?,`quizStatus` = ?,`sectionName` = ?,`quizTime` = ?,`availableQuizTime` = ?,`quizCreatedTime` = ?,`quizCompletedTime` = ? WHERE `quizId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBQuiz value) {
        stmt.bindLong(1, value.getQuizId());
        stmt.bindLong(2, value.getTitleId());
        if (value.getQuizName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getQuizName());
        }
        stmt.bindLong(4, value.getQuizMode());
        stmt.bindLong(5, value.getQuizStatus());
        if (value.getSectionName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSectionName());
        }
        stmt.bindLong(7, value.getQuizTime());
        stmt.bindLong(8, value.getAvailableQuizTime());
        if (value.getQuizCreatedTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getQuizCreatedTime());
        }
        if (value.getQuizCompletedTime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getQuizCompletedTime());
        }
        // This second copy of quizId feeds the WHERE placeholder; positions 1 to 10 mirror the
        // insert binding.
        stmt.bindLong(11, value.getQuizId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Unconditional delete that removes every quiz row.
        final String _query = "DELETE FROM Quiz";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final DBQuiz... quiz) {
    // Rejects calls made from inside a suspending transaction before any work starts.
    __db.assertNotSuspendingTransaction();
    // All entities in the array are inserted in one transaction. If any insert throws,
    // endTransaction runs without the success mark, and none of them are kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDBQuiz.insert(quiz);
      __db.setTransactionSuccessful();
    } finally {
      // Closes the transaction in every case; it commits only if setTransactionSuccessful was
      // reached.
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final DBQuiz quiz) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite reports for the inserted row; under OR REPLACE this is the id of
      // the new row that replaced any old one.
      long _result = __insertionAdapterOfDBQuiz.insertAndReturnId(quiz);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DBQuiz quiz) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Removes the row whose quizId matches; a quiz with no stored row changes nothing and raises
      // no error.
      __deletionAdapterOfDBQuiz.handle(quiz);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final DBQuiz... quiz) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per entity and sums the changed-row counts. For
      // example, three quizzes of which one has no stored row give 2.
      int _total = __updateAdapterOfDBQuiz.handleMultiple(quiz);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement comes from a shared pool and goes back in the outer finally, so it is released
    // even when the transaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // The number of rows deleted is not passed back; deleteAll returns nothing.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<DBQuiz> getAll() {
    final String _sql = "SELECT * FROM Quiz";
    // Pooled query with zero arguments; it returns to the pool in the finally block together with
    // the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false and null arguments mean the cursor is not copied and no cancellation signal is
    // used.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws here
      // rather than on each row.
      final int _cursorIndexOfQuizId = CursorUtil.getColumnIndexOrThrow(_cursor, "quizId");
      final int _cursorIndexOfTitleId = CursorUtil.getColumnIndexOrThrow(_cursor, "titleId");
      final int _cursorIndexOfQuizName = CursorUtil.getColumnIndexOrThrow(_cursor, "quizName");
      final int _cursorIndexOfQuizMode = CursorUtil.getColumnIndexOrThrow(_cursor, "quizMode");
      final int _cursorIndexOfQuizStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "quizStatus");
      final int _cursorIndexOfSectionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionName");
      final int _cursorIndexOfQuizTime = CursorUtil.getColumnIndexOrThrow(_cursor, "quizTime");
      final int _cursorIndexOfAvailableQuizTime = CursorUtil.getColumnIndexOrThrow(_cursor, "availableQuizTime");
      final int _cursorIndexOfQuizCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "quizCreatedTime");
      final int _cursorIndexOfQuizCompletedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "quizCompletedTime");
      // getCount sizes the list up front; an empty table gives an empty list, never null.
      final List<DBQuiz> _result = new ArrayList<DBQuiz>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DBQuiz _item;
        final int _tmpQuizId;
        _tmpQuizId = _cursor.getInt(_cursorIndexOfQuizId);
        final int _tmpTitleId;
        _tmpTitleId = _cursor.getInt(_cursorIndexOfTitleId);
        final String _tmpQuizName;
        // String columns check isNull so that SQL NULL becomes Java null; integer columns are read
        // with getInt directly.
        if (_cursor.isNull(_cursorIndexOfQuizName)) {
          _tmpQuizName = null;
        } else {
          _tmpQuizName = _cursor.getString(_cursorIndexOfQuizName);
        }
        final int _tmpQuizMode;
        _tmpQuizMode = _cursor.getInt(_cursorIndexOfQuizMode);
        final int _tmpQuizStatus;
        _tmpQuizStatus = _cursor.getInt(_cursorIndexOfQuizStatus);
        final String _tmpSectionName;
        if (_cursor.isNull(_cursorIndexOfSectionName)) {
          _tmpSectionName = null;
        } else {
          _tmpSectionName = _cursor.getString(_cursorIndexOfSectionName);
        }
        final int _tmpQuizTime;
        _tmpQuizTime = _cursor.getInt(_cursorIndexOfQuizTime);
        final int _tmpAvailableQuizTime;
        _tmpAvailableQuizTime = _cursor.getInt(_cursorIndexOfAvailableQuizTime);
        final String _tmpQuizCreatedTime;
        if (_cursor.isNull(_cursorIndexOfQuizCreatedTime)) {
          _tmpQuizCreatedTime = null;
        } else {
          _tmpQuizCreatedTime = _cursor.getString(_cursorIndexOfQuizCreatedTime);
        }
        final String _tmpQuizCompletedTime;
        if (_cursor.isNull(_cursorIndexOfQuizCompletedTime)) {
          _tmpQuizCompletedTime = null;
        } else {
          _tmpQuizCompletedTime = _cursor.getString(_cursorIndexOfQuizCompletedTime);
        }
        // Argument order must match the DBQuiz constructor: id, title id, name, mode, status,
        // section, time, available time, created time, completed time.
        _item = new DBQuiz(_tmpQuizId,_tmpTitleId,_tmpQuizName,_tmpQuizMode,_tmpQuizStatus,_tmpSectionName,_tmpQuizTime,_tmpAvailableQuizTime,_tmpQuizCreatedTime,_tmpQuizCompletedTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both the cursor and the pooled statement are freed even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DBQuiz> getQuiz(final int titleId) {
    // LIKE with a bound integer compares text forms. A number has no % or _ wildcards, so titleId
    // 5 matches rows whose titleId reads as 5, and not 15 or 50.
    final String _sql = "SELECT * FROM Quiz WHERE titleId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Placeholder positions start at 1.
    _statement.bindLong(_argIndex, titleId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfQuizId = CursorUtil.getColumnIndexOrThrow(_cursor, "quizId");
      final int _cursorIndexOfTitleId = CursorUtil.getColumnIndexOrThrow(_cursor, "titleId");
      final int _cursorIndexOfQuizName = CursorUtil.getColumnIndexOrThrow(_cursor, "quizName");
      final int _cursorIndexOfQuizMode = CursorUtil.getColumnIndexOrThrow(_cursor, "quizMode");
      final int _cursorIndexOfQuizStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "quizStatus");
      final int _cursorIndexOfSectionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionName");
      final int _cursorIndexOfQuizTime = CursorUtil.getColumnIndexOrThrow(_cursor, "quizTime");
      final int _cursorIndexOfAvailableQuizTime = CursorUtil.getColumnIndexOrThrow(_cursor, "availableQuizTime");
      final int _cursorIndexOfQuizCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "quizCreatedTime");
      final int _cursorIndexOfQuizCompletedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "quizCompletedTime");
      // Same row mapping as getAll, limited to the rows of one title; no match yields an empty
      // list.
      final List<DBQuiz> _result = new ArrayList<DBQuiz>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DBQuiz _item;
        final int _tmpQuizId;
        _tmpQuizId = _cursor.getInt(_cursorIndexOfQuizId);
        final int _tmpTitleId;
        _tmpTitleId = _cursor.getInt(_cursorIndexOfTitleId);
        final String _tmpQuizName;
        if (_cursor.isNull(_cursorIndexOfQuizName)) {
          _tmpQuizName = null;
        } else {
          _tmpQuizName = _cursor.getString(_cursorIndexOfQuizName);
        }
        final int _tmpQuizMode;
        _tmpQuizMode = _cursor.getInt(_cursorIndexOfQuizMode);
        final int _tmpQuizStatus;
        _tmpQuizStatus = _cursor.getInt(_cursorIndexOfQuizStatus);
        final String _tmpSectionName;
        if (_cursor.isNull(_cursorIndexOfSectionName)) {
          _tmpSectionName = null;
        } else {
          _tmpSectionName = _cursor.getString(_cursorIndexOfSectionName);
        }
        final int _tmpQuizTime;
        _tmpQuizTime = _cursor.getInt(_cursorIndexOfQuizTime);
        final int _tmpAvailableQuizTime;
        _tmpAvailableQuizTime = _cursor.getInt(_cursorIndexOfAvailableQuizTime);
        final String _tmpQuizCreatedTime;
        if (_cursor.isNull(_cursorIndexOfQuizCreatedTime)) {
          _tmpQuizCreatedTime = null;
        } else {
          _tmpQuizCreatedTime = _cursor.getString(_cursorIndexOfQuizCreatedTime);
        }
        final String _tmpQuizCompletedTime;
        if (_cursor.isNull(_cursorIndexOfQuizCompletedTime)) {
          _tmpQuizCompletedTime = null;
        } else {
          _tmpQuizCompletedTime = _cursor.getString(_cursorIndexOfQuizCompletedTime);
        }
        _item = new DBQuiz(_tmpQuizId,_tmpTitleId,_tmpQuizName,_tmpQuizMode,_tmpQuizStatus,_tmpSectionName,_tmpQuizTime,_tmpAvailableQuizTime,_tmpQuizCreatedTime,_tmpQuizCompletedTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DBQuiz getQuiz(final int quizId, final int titleId) {
    // Both conditions are LIKE matches on integers, which behave as exact text equality here.
    // There is no ORDER BY, so if several rows match, SQLite decides which comes first.
    final String _sql = "SELECT * FROM Quiz WHERE quizId LIKE ? AND titleId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, quizId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, titleId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfQuizId = CursorUtil.getColumnIndexOrThrow(_cursor, "quizId");
      final int _cursorIndexOfTitleId = CursorUtil.getColumnIndexOrThrow(_cursor, "titleId");
      final int _cursorIndexOfQuizName = CursorUtil.getColumnIndexOrThrow(_cursor, "quizName");
      final int _cursorIndexOfQuizMode = CursorUtil.getColumnIndexOrThrow(_cursor, "quizMode");
      final int _cursorIndexOfQuizStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "quizStatus");
      final int _cursorIndexOfSectionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionName");
      final int _cursorIndexOfQuizTime = CursorUtil.getColumnIndexOrThrow(_cursor, "quizTime");
      final int _cursorIndexOfAvailableQuizTime = CursorUtil.getColumnIndexOrThrow(_cursor, "availableQuizTime");
      final int _cursorIndexOfQuizCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "quizCreatedTime");
      final int _cursorIndexOfQuizCompletedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "quizCompletedTime");
      final DBQuiz _result;
      // Only the first matching row is read; with no rows the method returns null, so callers must
      // check for null.
      if(_cursor.moveToFirst()) {
        final int _tmpQuizId;
        _tmpQuizId = _cursor.getInt(_cursorIndexOfQuizId);
        final int _tmpTitleId;
        _tmpTitleId = _cursor.getInt(_cursorIndexOfTitleId);
        final String _tmpQuizName;
        if (_cursor.isNull(_cursorIndexOfQuizName)) {
          _tmpQuizName = null;
        } else {
          _tmpQuizName = _cursor.getString(_cursorIndexOfQuizName);
        }
        final int _tmpQuizMode;
        _tmpQuizMode = _cursor.getInt(_cursorIndexOfQuizMode);
        final int _tmpQuizStatus;
        _tmpQuizStatus = _cursor.getInt(_cursorIndexOfQuizStatus);
        final String _tmpSectionName;
        if (_cursor.isNull(_cursorIndexOfSectionName)) {
          _tmpSectionName = null;
        } else {
          _tmpSectionName = _cursor.getString(_cursorIndexOfSectionName);
        }
        final int _tmpQuizTime;
        _tmpQuizTime = _cursor.getInt(_cursorIndexOfQuizTime);
        final int _tmpAvailableQuizTime;
        _tmpAvailableQuizTime = _cursor.getInt(_cursorIndexOfAvailableQuizTime);
        final String _tmpQuizCreatedTime;
        if (_cursor.isNull(_cursorIndexOfQuizCreatedTime)) {
          _tmpQuizCreatedTime = null;
        } else {
          _tmpQuizCreatedTime = _cursor.getString(_cursorIndexOfQuizCreatedTime);
        }
        final String _tmpQuizCompletedTime;
        if (_cursor.isNull(_cursorIndexOfQuizCompletedTime)) {
          _tmpQuizCompletedTime = null;
        } else {
          _tmpQuizCompletedTime = _cursor.getString(_cursorIndexOfQuizCompletedTime);
        }
        _result = new DBQuiz(_tmpQuizId,_tmpTitleId,_tmpQuizName,_tmpQuizMode,_tmpQuizStatus,_tmpSectionName,_tmpQuizTime,_tmpAvailableQuizTime,_tmpQuizCreatedTime,_tmpQuizCompletedTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reports that no type converters are needed, since every column maps directly to int or String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
