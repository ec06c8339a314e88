/*
 * Implements the customer contract on one RoomDatabase. The constructor builds three statement
 * adapters (insert-or-replace, delete by id, update by id) that bind DBCustomer fields to SQL
 * parameters. Each write method wraps its adapter call in a transaction. Each read acquires a
 * pooled RoomSQLiteQuery, runs it through DBUtil.query and maps the cursor, then closes the cursor
 * and releases the query in a finally block. Each interface method first asserts that it is not
 * running inside a suspending transaction.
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

import com.telbeza.constellation.data.local.entities.DBCustomer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CustomerDao_Impl implements CustomerDao {
  // The database shared by all three adapters and every query; all transactions begin and end on
  // it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DBCustomer> __insertionAdapterOfDBCustomer;

  private final EntityDeletionOrUpdateAdapter<DBCustomer> __deletionAdapterOfDBCustomer;

  private final EntityDeletionOrUpdateAdapter<DBCustomer> __updateAdapterOfDBCustomer;

  public CustomerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDBCustomer = new EntityInsertionAdapter<DBCustomer>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh rowid; any other id
        // replaces the row that holds it. Example: id 0 adds a new customer, while id 5 overwrites
        // customer 5.
        return "INSERT OR REPLACE INTO `Customer` (`customerId`,`customerName`,`customerEmail`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DBCustomer value) {
        // Parameter positions must follow the column list: 1 id, 2 name, 3 email. Null strings are
        // bound with bindNull instead of bindString.
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.email == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.email);
        }
      }
    };
    this.__deletionAdapterOfDBCustomer = new EntityDeletionOrUpdateAdapter<DBCustomer>(__db) {
      @Override
      protected String createQuery() {
        // Only the id is bound, so a customer object with stale name or email still deletes the
        // right row.
        return "DELETE FROM `Customer` WHERE `customerId` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DBCustomer value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfDBCustomer = new EntityDeletionOrUpdateAdapter<DBCustomer>(__db) {
      @Override
      protected String createQuery() {
        // The id is bound twice, as the new value at 1 and as the WHERE key at 4, so the key never
        // changes; OR ABORT stops the statement on a constraint violation.
        return "UPDATE OR ABORT `Customer` SET `customerId` = ?,`customerName` = ?,`customerEmail` = ? WHERE `customerId` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DBCustomer value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.email == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.email);
        }
        stmt.bindLong(4, value.id);
      }
    };
  }

  @Override
  public void insertAll(DBCustomer... customers) {
    // All customers go in one transaction: if any insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls every one of them back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDBCustomer.insert(customers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(DBCustomer customers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the written row, for example the newly assigned id when the
      // customer's id was 0.
      long _result = __insertionAdapterOfDBCustomer.insertAndReturnId(customers);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(DBCustomer customers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Removes the row whose customerId matches; the count of affected rows is not returned.
      __deletionAdapterOfDBCustomer.handle(customers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(DBCustomer... customers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple adds up the rows changed for each customer; customers whose id has no row
      // add 0.
      int _total = __updateAdapterOfDBCustomer.handleMultiple(customers);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DBCustomer> getAll() {
    final String _sql = "SELECT * FROM customer";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name once, before the loop, so the mapping does not depend on
      // column order in the result.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "customerName");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "customerEmail");
      // The list is pre-sized to the row count; no rows yields an empty list, not null.
      final List<DBCustomer> _result = new ArrayList<DBCustomer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DBCustomer _item;
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpEmail;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _tmpEmail = null;
        } else {
          _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        }
        // The id is not a constructor argument, so it is assigned after construction.
        _item = new DBCustomer(_tmpName,_tmpEmail);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally returns the pooled statement even
      // when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int isCustomerExist(String mName, String mEmail) {
    // SQLite's LIKE is case-insensitive for ASCII by default, so differently cased names and
    // emails still match.
    final String _sql = "SELECT customerId FROM customer WHERE customerName LIKE ? AND customerEmail LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument binds SQL NULL, and LIKE NULL is never true, so the method then returns 0.
    if (mName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mName);
    }
    _argIndex = 2;
    if (mEmail == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mEmail);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // Only the first row is read; when nothing matches the method returns 0, so 0 serves as "not
      // found".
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
  public int getCustomerId(String mEmail) {
    // Same single-value lookup, filtered on the email pattern only; with several matches the first
    // row's id wins.
    final String _sql = "SELECT customerId FROM customer WHERE customerEmail LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (mEmail == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mEmail);
    }
    __db.assertNotSuspendingTransaction();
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

  // Returns an empty list because no column in this DAO needs a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
