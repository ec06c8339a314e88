/*
 * Implements the note contract on one RoomDatabase. The constructor builds adapters for
 * insert-or-replace, delete by noteId and update by noteId, plus two shared statements for
 * deleting by note id and by question id. Entity writes run their adapter inside a transaction.
 * The id-based deletes acquire a shared statement, bind it, execute it in a transaction and
 * release it. Reads acquire a pooled query, map each row of the cursor into a DBNote or read a
 * single id, and then close the cursor and release the query.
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

import com.telbeza.constellation.data.local.entities.DBNote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NotesDao_Impl implements NotesDao {
  // The database on which all adapters, shared statements and queries run and on which each
  // transaction begins and ends.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DBNote> __insertionAdapterOfDBNote;

  private final EntityDeletionOrUpdateAdapter<DBNote> __deletionAdapterOfDBNote;

  private final EntityDeletionOrUpdateAdapter<DBNote> __updateAdapterOfDBNote;

  // The note-id delete is compiled once and reused; each use must pair acquire with release.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Reusable statement for deleting every note of a question, used the same way as the note-id
  // delete.
  private final SharedSQLiteStatement __preparedStmtOfDeleteQuestionNotes;

  public NotesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDBNote = new EntityInsertionAdapter<DBNote>(__db) {
      @Override
      protected String createQuery() {
        // A noteId of 0 becomes NULL through nullif, so SQLite assigns a new id; a non-zero noteId
        // replaces the existing note with that id.
        return "INSERT OR REPLACE INTO `Note` (`noteId`,`questionId`,`topicId`,`noteData`,`audioFilepath`,`videoFilepath`,`timeStamp`,`notesFrom`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DBNote value) {
        // Positions follow the column list, 1 to 8. The int fields are bound directly, and each
        // string field is bound with bindNull when it is null.
        stmt.bindLong(1, value.noteId);
        stmt.bindLong(2, value.questionId);
        stmt.bindLong(3, value.topicId);
        if (value.noteData == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.noteData);
        }
        if (value.audioFilepath == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.audioFilepath);
        }
        if (value.videoFilepath == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.videoFilepath);
        }
        if (value.timeStamp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.timeStamp);
        }
        // notesFrom is a plain int, so it is always bound, including 0.
        stmt.bindLong(8, value.notesFrom);
      }
    };
    this.__deletionAdapterOfDBNote = new EntityDeletionOrUpdateAdapter<DBNote>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `Note` WHERE `noteId` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DBNote value) {
        // Only noteId is bound, so the other fields of the passed note play no part in which row
        // is deleted.
        stmt.bindLong(1, value.noteId);
      }
    };
    this.__updateAdapterOfDBNote = new EntityDeletionOrUpdateAdapter<DBNote>(__db) {
      @Override
      protected String createQuery() {
        // All eight columns are rewritten, and OR ABORT stops the statement on a constraint
        // violation.
        return "UPDATE OR ABORT `Note` SET `noteId` = ?,`questionId` = ?,`topicId` = ?,`noteData` = ?,`audioFilepath` = ?,`videoFilepath` = ?,`timeStamp` = ?,`notesFrom` = ? WHERE `noteId` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DBNote value) {
        stmt.bindLong(1, value.noteId);
        stmt.bindLong(2, value.questionId);
        stmt.bindLong(3, value.topicId);
        if (value.noteData == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.noteData);
        }
        if (value.audioFilepath == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.audioFilepath);
        }
        if (value.videoFilepath == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.videoFilepath);
        }
        if (value.timeStamp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.timeStamp);
        }
        stmt.bindLong(8, value.notesFrom);
        // noteId is bound at 9 as the WHERE key, matching the value at 1, so the row keeps its id.
        stmt.bindLong(9, value.noteId);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Note WHERE noteId = ?";
        return _query;
      }
    };
    // Question-level delete, used by deleteQuestionNotes.
    this.__preparedStmtOfDeleteQuestionNotes = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Note WHERE questionId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(DBNote... entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction covers all notes; an exception skips setTransactionSuccessful, and
      // endTransaction then rolls back every insert.
      __insertionAdapterOfDBNote.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(DBNote entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Uses insert rather than insertAndReturnId, so the assigned noteId is not passed back to
      // the caller.
      __insertionAdapterOfDBNote.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(DBNote notes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes the row matching this note's noteId; the affected-row count is dropped.
      __deletionAdapterOfDBNote.handle(notes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateNotes(DBNote entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Updates the row matching the note's noteId; when no row matches, nothing changes and no
      // error is raised.
      __updateAdapterOfDBNote.handle(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(int id) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the transaction starts; the bound id
    // applies until release.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    try {
      // The nested try lets endTransaction run before the outer finally releases the statement,
      // even when executeUpdateDelete throws.
      __db.beginTransaction();
      try {
        // executeUpdateDelete returns the affected-row count, 0 or 1 here because the filter is on
        // noteId.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Releasing in the outer finally hands the statement back for the next delete whether or not
      // the transaction succeeded.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public int deleteQuestionNotes(int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteQuestionNotes.acquire();
    int _argIndex = 1;
    // Binds the question id; the count returned below can be any number, for example 3 when the
    // question had three notes.
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteQuestionNotes.release(_stmt);
    }
  }

  @Override
  public List<DBNote> getAll() {
    final String _sql = "SELECT * FROM Note";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every column index is resolved by name once, so adding or reordering columns does not
      // break the mapping.
      final int _cursorIndexOfNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteId");
      final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "questionId");
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicId");
      final int _cursorIndexOfNoteData = CursorUtil.getColumnIndexOrThrow(_cursor, "noteData");
      final int _cursorIndexOfAudioFilepath = CursorUtil.getColumnIndexOrThrow(_cursor, "audioFilepath");
      final int _cursorIndexOfVideoFilepath = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFilepath");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfNotesFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "notesFrom");
      // Pre-sized to the row count; an empty table gives an empty list.
      final List<DBNote> _result = new ArrayList<DBNote>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DBNote _item;
        final int _tmpNoteId;
        // The three int columns are read with getInt directly, without an isNull check.
        _tmpNoteId = _cursor.getInt(_cursorIndexOfNoteId);
        final int _tmpQuestionId;
        _tmpQuestionId = _cursor.getInt(_cursorIndexOfQuestionId);
        final int _tmpTopicId;
        _tmpTopicId = _cursor.getInt(_cursorIndexOfTopicId);
        final String _tmpNoteData;
        // Each string column is checked with isNull first, so SQL NULL becomes Java null rather
        // than a string.
        if (_cursor.isNull(_cursorIndexOfNoteData)) {
          _tmpNoteData = null;
        } else {
          _tmpNoteData = _cursor.getString(_cursorIndexOfNoteData);
        }
        final String _tmpAudioFilepath;
        if (_cursor.isNull(_cursorIndexOfAudioFilepath)) {
          _tmpAudioFilepath = null;
        } else {
          _tmpAudioFilepath = _cursor.getString(_cursorIndexOfAudioFilepath);
        }
        final String _tmpVideoFilepath;
        if (_cursor.isNull(_cursorIndexOfVideoFilepath)) {
          _tmpVideoFilepath = null;
        } else {
          _tmpVideoFilepath = _cursor.getString(_cursorIndexOfVideoFilepath);
        }
        final String _tmpTimeStamp;
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _tmpTimeStamp = null;
        } else {
          _tmpTimeStamp = _cursor.getString(_cursorIndexOfTimeStamp);
        }
        final int _tmpNotesFrom;
        _tmpNotesFrom = _cursor.getInt(_cursorIndexOfNotesFrom);
        // Unlike customers, notes take every column, including noteId, through the constructor.
        _item = new DBNote(_tmpNoteId,_tmpQuestionId,_tmpTopicId,_tmpNoteData,_tmpAudioFilepath,_tmpVideoFilepath,_tmpTimeStamp,_tmpNotesFrom);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DBNote> getQuestionNote(int questionId) {
    final String _sql = "SELECT * FROM Note WHERE questionId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Only notes with exactly this questionId are returned; a question with no notes gives an
    // empty list.
    _statement.bindLong(_argIndex, questionId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteId");
      final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "questionId");
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topicId");
      final int _cursorIndexOfNoteData = CursorUtil.getColumnIndexOrThrow(_cursor, "noteData");
      final int _cursorIndexOfAudioFilepath = CursorUtil.getColumnIndexOrThrow(_cursor, "audioFilepath");
      final int _cursorIndexOfVideoFilepath = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFilepath");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfNotesFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "notesFrom");
      final List<DBNote> _result = new ArrayList<DBNote>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DBNote _item;
        final int _tmpNoteId;
        _tmpNoteId = _cursor.getInt(_cursorIndexOfNoteId);
        final int _tmpQuestionId;
        _tmpQuestionId = _cursor.getInt(_cursorIndexOfQuestionId);
        final int _tmpTopicId;
        _tmpTopicId = _cursor.getInt(_cursorIndexOfTopicId);
        final String _tmpNoteData;
        if (_cursor.isNull(_cursorIndexOfNoteData)) {
          _tmpNoteData = null;
        } else {
          _tmpNoteData = _cursor.getString(_cursorIndexOfNoteData);
        }
        final String _tmpAudioFilepath;
        if (_cursor.isNull(_cursorIndexOfAudioFilepath)) {
          _tmpAudioFilepath = null;
        } else {
          _tmpAudioFilepath = _cursor.getString(_cursorIndexOfAudioFilepath);
        }
        final String _tmpVideoFilepath;
        if (_cursor.isNull(_cursorIndexOfVideoFilepath)) {
          _tmpVideoFilepath = null;
        } else {
          _tmpVideoFilepath = _cursor.getString(_cursorIndexOfVideoFilepath);
        }
        final String _tmpTimeStamp;
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _tmpTimeStamp = null;
        } else {
          _tmpTimeStamp = _cursor.getString(_cursorIndexOfTimeStamp);
        }
        final int _tmpNotesFrom;
        _tmpNotesFrom = _cursor.getInt(_cursorIndexOfNotesFrom);
        _item = new DBNote(_tmpNoteId,_tmpQuestionId,_tmpTopicId,_tmpNoteData,_tmpAudioFilepath,_tmpVideoFilepath,_tmpTimeStamp,_tmpNotesFrom);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getAudioNotesEntryRow(String mTopicName) {
    // The comma join pairs each note with its topic through topicId; only notes with a non-null
    // audioFilepath qualify.
    final String _sql = "SELECT Note.noteId FROM Note,topic WHERE Note.topicId = topic.topicId AND topic.topicName LIKE ? AND Note.audioFilepath NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null topic name binds SQL NULL, and LIKE NULL never matches, so the result is then 0.
    if (mTopicName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mTopicName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // Only the first matching row is read; 0 is returned when none match.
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

  @Override
  public int getTopicNotesEntry(String mTopicName) {
    // Same lookup as the audio variant, but it requires noteData to be non-null.
    final String _sql = "SELECT Note.noteId FROM Note,topic WHERE Note.topicId = topic.topicId AND topic.topicName LIKE ? AND Note.noteData NOT NULL";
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
      // As in the audio lookup, 0 stands for "no matching note".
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

  @Override
  public int getQuestionNotesEntry(int mQuestionId, int mNotesFrom) {
    // Question and question refer to the same table, since SQLite table names are
    // case-insensitive, and == is SQLite equality.
    final String _sql = "SELECT Note.noteId FROM Note,question WHERE Note.questionId = Question.questionId AND Note.questionId == ? AND Note.notesFrom == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Both arguments are ints, so no null handling is needed before binding.
    _statement.bindLong(_argIndex, mQuestionId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, mNotesFrom);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // Only the first row's noteId is returned; with no match the result is 0.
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

  // Returns an empty list because no note column needs a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
