/*
 * Reads and writes rows of the Question table through Room. Three adapters built once in the
 * constructor hold the insert, delete and update SQL and bind a DBQuestion's eight fields into it,
 * and each write method wraps its adapter call in a transaction that commits only when
 * setTransactionSuccessful runs before endTransaction. Read methods build a RoomSQLiteQuery, bind
 * their arguments by position and pass it to one of three private readers, which run it, map the
 * cursor, then close the cursor and release the statement. The per-status lists all go through
 * __queryIdsByStatus, which adds a quiz filter only when a quiz id is passed.
 */
package com.telbeza.constellation.data.local.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.telbeza.constellation.data.local.entities.DBQuestion;
import com.telbeza.constellation.util.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data access for the Question table. One row per question and title holds its status, answer,
 * bookmark and the quiz it was last used in; the quiz mapping and review flags of the @Query text
 * are these columns here. Status codes: 0 unattempted, 1 correct, 2 correct after retry,
 * 3 incorrect, 4 skipped, 5 to 7 provisional exam statuses.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class QuestionDao_Impl implements QuestionDao {
  // Shared by every method: transactions, queries and the adapters' statements all run against
  // this database.
  private final RoomDatabase __db;

  // Used by both insert and insertAll, so both replace a row whose key already exists rather than
  // failing.
  private final EntityInsertionAdapter<DBQuestion> __insertionAdapterOfDBQuestion;

  private final EntityDeletionOrUpdateAdapter<DBQuestion> __deletionAdapterOfDBQuestion;

  private final EntityDeletionOrUpdateAdapter<DBQuestion> __updateAdapterOfDBQuestion;

  public QuestionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDBQuestion = new EntityInsertionAdapter<DBQuestion>(__db) {
      @Override
      public String createQuery() {
        // A srno of 0 is bound as NULL through nullif, so a new row gets its key from SQLite.
        return "INSERT OR REPLACE INTO `Question` (`srno`,`questionId`,`titleId`,`quizId`,`questionStatus`,`userAnswer`,`isBookmark`,`timeStamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBQuestion value) {
        // Positions 1 to 8 follow the INSERT column list; reordering either side writes values
        // into the wrong columns.
        stmt.bindLong(1, value.getSrno());
        stmt.bindLong(2, value.getQuestionId());
        stmt.bindLong(3, value.getTitleId());
        stmt.bindLong(4, value.getQuizId());
        stmt.bindLong(5, value.getQuestionStatus());
        // The string fields may be null, so they go through bindNull; bindString does not accept
        // null.
        if (value.getUserAnswer() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserAnswer());
        }
        // SQLite has no boolean type, so the bookmark is stored as 1 or 0; __queryQuestions turns
        // any non-zero value back into true.
        stmt.bindLong(7, value.isBookmark() ? 1 : 0);
        if (value.getTimeStamp() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTimeStamp());
        }
      }
    };
    // Deletes by srno alone, so the other fields of the passed object play no part; a srno with no
    // row deletes nothing.
    this.__deletionAdapterOfDBQuestion = new EntityDeletionOrUpdateAdapter<DBQuestion>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Question` WHERE `srno` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBQuestion value) {
        stmt.bindLong(1, value.getSrno());
      }
    };
    // Rewrites every column of the row whose srno matches; OR ABORT makes a constraint clash throw
    // and undo this statement.
    this.__updateAdapterOfDBQuestion = new EntityDeletionOrUpdateAdapter<DBQuestion>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Question` SET `srno` = ?,`questionId` = ?,`titleId` = ?,`quizId` = ?,`questionStatus` = ?,`userAnswer` = ?,`isBookmark` = ?,`timeStamp` = ? WHERE `srno` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBQuestion value) {
        stmt.bindLong(1, value.getSrno());
        stmt.bindLong(2, value.getQuestionId());
        stmt.bindLong(3, value.getTitleId());
        stmt.bindLong(4, value.getQuizId());
        stmt.bindLong(5, value.getQuestionStatus());
        if (value.getUserAnswer() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserAnswer());
        }
        stmt.bindLong(7, value.isBookmark() ? 1 : 0);
        if (value.getTimeStamp() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTimeStamp());
        }
        // The ninth argument is the WHERE key, the same srno as position 1, so the key itself
        // never changes.
        stmt.bindLong(9, value.getSrno());
      }
    };
  }

  @Override
  public void insertAll(final DBQuestion... entities) {
    // Throws if the calling thread is inside a suspending transaction, before any work starts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities go in one transaction, so if one insert throws, endTransaction without
      // success rolls back the whole batch.
      __insertionAdapterOfDBQuestion.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final DBQuestion entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the written row; for a new question passed with srno 0 this is the
      // key SQLite assigned.
      long _result = __insertionAdapterOfDBQuestion.insertAndReturnId(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DBQuestion questions) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The number of deleted rows that handle reports is dropped.
      __deletionAdapterOfDBQuestion.handle(questions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final DBQuestion... questions) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple adds up the rows changed by each question; a question whose srno has no row
      // adds 0 to the total.
      int _total = __updateAdapterOfDBQuestion.handleMultiple(questions);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DBQuestion> getAll() {
    final String _sql = "SELECT * FROM Question";
    // acquire takes the number of bind arguments, 0 here, and gives a pooled statement that the
    // reader releases in its finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __queryQuestions(_statement);
  }

  /**
   * Every caller passes the question id first and the title id second.
   */
  @Override
  public DBQuestion getQuestion(final int questionId, final int titleId) {
    final String _sql = "SELECT * FROM Question WHERE questionId = ? AND titleId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, questionId);
    _statement.bindLong(2, titleId);
    final List<DBQuestion> _result = __queryQuestions(_statement);
    // LIMIT 1 plus the empty check turn "no row" into null, so callers have to test for null.
    return _result.isEmpty() ? null : _result.get(0);
  }

  /**
   * Its caller passes the title id first and the quiz id second.
   */
  @Override
  public List<Integer> getQuizQuestions(final int titleId, final int quizId) {
    // No LIMIT: every matching row's question id is returned, in the order SQLite yields them.
    final String _sql = "SELECT questionId FROM Question WHERE titleId = ? AND quizId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, titleId);
    _statement.bindLong(2, quizId);
    return __queryIds(_statement);
  }

  @Override
  public List<Integer> getQuizQuestions(final int mQQuizId) {
    // The join with Quiz leaves out questions whose quizId has no Quiz row, which the two-argument
    // form would still return.
    final String _sql = "SELECT Question.questionId FROM Quiz, Question WHERE Quiz.quizId = Question.quizId AND Quiz.quizId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, mQQuizId);
    return __queryIds(_statement);
  }

  @Override
  public int getQuizQuestionStatus(final int mQQuizId, final int mQQuesID) {
    // If several rows match, the first returned wins.
    final String _sql = "SELECT questionStatus FROM Question WHERE quizId = ? AND questionId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, mQQuizId);
    _statement.bindLong(2, mQQuesID);
    // When no row matches, __queryInt gives 0, which cannot be told apart from a stored status of
    // 0.
    return __queryInt(_statement);
  }

  // The one-argument lists below are keyed by the title id their callers pass.
  @Override
  public List<Integer> getBookmarkedQuestions(final int mTitleId) {
    // Compares with 1, the value the binders write for a true bookmark.
    final String _sql = "SELECT questionId FROM Question WHERE titleId = ? AND isBookmark = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, mTitleId);
    return __queryIds(_statement);
  }

  @Override
  public List<Integer> getSkippedQuestions(final int mTitleId) {
    // No quiz id is passed, so the list covers the title's questions in every quiz.
    return __queryIdsByStatus(Constants.SKIPPED, mTitleId);
  }

  @Override
  public List<Integer> getSkippedQuestions(final int mTitleId, final int mQuizId) {
    // Passing the quiz id adds the quizId filter and a third bound argument.
    return __queryIdsByStatus(Constants.SKIPPED, mTitleId, mQuizId);
  }

  @Override
  public List<Integer> getIncorrectQuestions(final int mTitleId) {
    return __queryIdsByStatus(Constants.ATTEMPTED_WRONG_ANSWER, mTitleId);
  }

  @Override
  public List<Integer> getIncorrectQuestions(final int mTitleId, final int mQuizId) {
    return __queryIdsByStatus(Constants.ATTEMPTED_WRONG_ANSWER, mTitleId, mQuizId);
  }

  @Override
  public List<Integer> getCorrectQuestions(final int mTitleId) {
    return __queryIdsByStatus(Constants.ATTEMPTED_CORRECT_ANSWER, mTitleId);
  }

  @Override
  public List<Integer> getCorrectQuestions(final int mTitleId, final int mQuizId) {
    return __queryIdsByStatus(Constants.ATTEMPTED_CORRECT_ANSWER, mTitleId, mQuizId);
  }

  @Override
  public List<Integer> getCorrectMultipleAttemptQuestions(final int mTitleId, final int mQuizId) {
    return __queryIdsByStatus(Constants.ATTEMPTED_CORRECT_ANSWER_MULTIPLE_ATTEMPT, mTitleId, mQuizId);
  }

  @Override
  public List<Integer> getCorrectMultipleAttemptQuestions(final int mTitleId) {
    return __queryIdsByStatus(Constants.ATTEMPTED_CORRECT_ANSWER_MULTIPLE_ATTEMPT, mTitleId);
  }

  @Override
  public List<Integer> getUnattemptedQuestions(final int mTitleId, final int mQuizId) {
    return __queryIdsByStatus(Constants.UNATTEMPTED, mTitleId, mQuizId);
  }

  /**
   * A question is in a quiz when its row carries that quiz's id, and its status there is the row's
   * status.
   */
  @Override
  public List<Integer> getQuestionsLockedInquiz() {
    // Rows with quizId 0 are taken as not in any quiz and left out; the status is matched against
    // 2 across all titles.
    final String _sql = "SELECT questionId FROM Question WHERE quizId != 0 AND questionStatus = 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __queryIds(_statement);
  }

  /**
   * Notes are kept in the Note table by question id, with the path of the note file in noteData.
   */
  @Override
  public List<DBQuestion> getQuestionWithNotes() {
    // The subquery drops notes whose noteData is NULL or empty; matching is on questionId alone,
    // so each title's row with that id is returned, once each, since IN only tests membership.
    final String _sql = "SELECT * FROM Question WHERE questionId IN (SELECT questionId FROM Note WHERE noteData IS NOT NULL AND noteData != '')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __queryQuestions(_statement);
  }

  /**
   * Ask-an-Expert notes are the Note rows with notesFrom 1. Returns 1 when there is one, else 0.
   */
  @Override
  public int getQuestionAskAnExpertStatus() {
    // LIMIT 1 stops at the first Ask-an-Expert note.
    final String _sql = "SELECT notesFrom FROM Note WHERE notesFrom = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __queryInt(_statement);
  }

  // Ids of the title's questions with this status, in the given quiz when a quiz id is passed.
  private List<Integer> __queryIdsByStatus(final int status, final int titleId, final int... quizId) {
    // Example: a status, title 7 and quiz 3 give the text ending "AND quizId = ?" with three
    // arguments bound 1 to 3; with no quiz id both the clause and the third argument are absent.
    final String _sql = "SELECT questionId FROM Question WHERE questionStatus = ? AND titleId = ?" + (quizId.length > 0 ? " AND quizId = ?" : "");
    // The argument count must equal the placeholders, 2 plus one when a quiz id is given; any quiz
    // ids after the first are ignored.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2 + quizId.length);
    _statement.bindLong(1, status);
    _statement.bindLong(2, titleId);
    if (quizId.length > 0) {
      _statement.bindLong(3, quizId[0]);
    }
    return __queryIds(_statement);
  }

  // Reads the first column of every row. An empty result gives an empty list, not null.
  private List<Integer> __queryIds(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // false keeps the live cursor instead of copying it into memory first; null means no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getCount presizes the list to the number of rows.
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _item;
        // A NULL value becomes a null element rather than 0.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The finally block runs even when reading throws; the statement must not be used after
      // release.
      _cursor.close();
      _statement.release();
    }
  }

  // Reads the first column of the first row, or 0 when nothing matches.
  private int __queryInt(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // moveToFirst is false on an empty result, which selects the 0 fallback.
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

  private List<DBQuestion> __queryQuestions(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name once, before the loop; a missing column throws
      // IllegalArgumentException, so the query must return all eight columns.
      final int _cursorIndexOfSrno = CursorUtil.getColumnIndexOrThrow(_cursor, "srno");
      final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "questionId");
      final int _cursorIndexOfTitleId = CursorUtil.getColumnIndexOrThrow(_cursor, "titleId");
      final int _cursorIndexOfQuizId = CursorUtil.getColumnIndexOrThrow(_cursor, "quizId");
      final int _cursorIndexOfQuestionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "questionStatus");
      final int _cursorIndexOfUserAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "userAnswer");
      final int _cursorIndexOfIsBookmark = CursorUtil.getColumnIndexOrThrow(_cursor, "isBookmark");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final List<DBQuestion> _result = new ArrayList<DBQuestion>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpUserAnswer;
        if (_cursor.isNull(_cursorIndexOfUserAnswer)) {
          _tmpUserAnswer = null;
        } else {
          _tmpUserAnswer = _cursor.getString(_cursorIndexOfUserAnswer);
        }
        final String _tmpTimeStamp;
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _tmpTimeStamp = null;
        } else {
          _tmpTimeStamp = _cursor.getString(_cursorIndexOfTimeStamp);
        }
        // Only userAnswer and timeStamp are checked for NULL; the other columns are read straight
        // as ints, and the arguments follow the DBQuestion constructor order.
        _result.add(new DBQuestion(_cursor.getInt(_cursorIndexOfSrno),_cursor.getInt(_cursorIndexOfQuestionId),_cursor.getInt(_cursorIndexOfTitleId),_cursor.getInt(_cursorIndexOfQuizId),_cursor.getInt(_cursorIndexOfQuestionStatus),_tmpUserAnswer,_cursor.getInt(_cursorIndexOfIsBookmark) != 0,_tmpTimeStamp));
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
