/*
 * Stores purchase records in a SQLite table named Purchase through Room, mapping each of the 24
 * fields of a DBPurchase to a column and back. The constructor builds three statement adapters
 * once: an insert-or-replace, a delete by purchaseId and a full-row update by purchaseId. Each
 * write method wraps its adapter call in a database transaction, so a batch commits or rolls back
 * as a whole. Each read method acquires a pooled query, runs it on the shared database and turns
 * cursor rows into DBPurchase objects or single values, and its finally block closes the cursor
 * and releases the query. Billing period dates pass through DateConverter as longs, while the
 * other date-like fields are kept as plain strings.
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

import com.telbeza.constellation.data.local.database.DateConverter;
import com.telbeza.constellation.data.local.entities.DBPurchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PurchaseDao_Impl implements PurchaseDao {
  // The database every method runs on; the adapters are bound to it in the constructor, so all
  // reads and writes share its connection and transaction state.
  private final RoomDatabase __db;

  // Reused for every insert; its bind method fills 24 placeholders in the column order of its
  // INSERT statement.
  private final EntityInsertionAdapter<DBPurchase> __insertionAdapterOfDBPurchase;

  // Deletes rows by purchaseId alone; the other fields of the passed object are ignored.
  private final EntityDeletionOrUpdateAdapter<DBPurchase> __deletionAdapterOfDBPurchase;

  // Rewrites every column of the row whose purchaseId matches the entity's purchaseId.
  private final EntityDeletionOrUpdateAdapter<DBPurchase> __updateAdapterOfDBPurchase;

  // Builds the three adapters against the given database; nothing is read or written until a DAO
  // method runs.
  public PurchaseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Each anonymous adapter supplies only the SQL text and the binding; the Room base class
    // prepares the statement and runs it once per entity.
    this.__insertionAdapterOfDBPurchase = new EntityInsertionAdapter<DBPurchase>(__db) {
      @Override
      protected void bind(SupportSQLiteStatement stmt, DBPurchase value) {
        // Positions 1 to 24 must stay in the same order as the column list in createQuery below;
        // moving one field shifts every later value into the wrong column.
        stmt.bindLong(1, value.getPurchaseId());
        stmt.bindLong(2, value.getTitleId());
        // Object-typed fields are checked for null and bound as SQL NULL, because bindString does
        // not take null; the primitive int fields (ids, status, type, billing period) go straight
        // through bindLong.
        if (value.getPurchaseProductId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPurchaseProductId());
        }
        stmt.bindLong(4, value.getPurchaseStatus());
        if (value.getPurchaseEdition() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPurchaseEdition());
        }
        stmt.bindLong(6, value.getPurchaseType());
        stmt.bindLong(7, value.getPurchaseBillingPeriod());
        final Long _tmp;
        // The billing period start Date becomes a Long through DateConverter; a null result is
        // stored as NULL rather than a number, and the read methods reverse this with toDate.
        _tmp = DateConverter.toTimestamp(value.getBillingPeriodStartDate());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp);
        }
        final Long _tmp_1;
        // Same conversion for the billing period end date, bound to position 9.
        _tmp_1 = DateConverter.toTimestamp(value.getBillingPeriodEndDate());
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_1);
        }
        // The sn, campaign, voucher and full-content dates are stored as the raw strings the
        // entity holds, with no conversion or format check.
        if (value.getSnStartDate() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSnStartDate());
        }
        if (value.getSnExpireDate() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSnExpireDate());
        }
        if (value.getSnStatus() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSnStatus());
        }
        if (value.getSnIssueDate() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSnIssueDate());
        }
        // voucherId is a primitive int, so it is always written as a number, never as NULL.
        stmt.bindLong(14, value.getVoucherId());
        if (value.getVoucherCode() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getVoucherCode());
        }
        if (value.getCampaignStartDate() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getCampaignStartDate());
        }
        if (value.getCampaignEndDate() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getCampaignEndDate());
        }
        if (value.getVoucherType() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getVoucherType());
        }
        if (value.getVoucherZipFilePath() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getVoucherZipFilePath());
        }
        if (value.getVoucherStatus() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getVoucherStatus());
        }
        if (value.getFullContentStartDate() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getFullContentStartDate());
        }
        if (value.getFullContentExpirationDate() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getFullContentExpirationDate());
        }
        if (value.getVoucherManifestFilePath() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getVoucherManifestFilePath());
        }
        if (value.getIssuer() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getIssuer());
        }
      }

      @Override
      protected String createQuery() {
        // OR REPLACE: when the new row clashes with an existing row on a unique or primary key,
        // the old row is removed and the new one written, so inserting the same purchaseId twice
        // overwrites it instead of failing. nullif(?, 0) turns a purchaseId of 0 into NULL, which
        // lets SQLite pick the key when the column is an integer primary key; a purchaseId of 7 is
        // stored as 7.
        return "INSERT OR REPLACE INTO `Purchase` (`purchaseId`,`titleId`,`purchaseProductId`,`purchaseStatus`,`purchaseEdition`,`purchaseType`,`purchaseBillingPeriod`,`billingPeriodStartDate`,`billingPeriodEndDate`,`snStartDate`,`snExpireDate`,`snStatus`,`snIssueDate`,`voucherId`,`voucherCode`,`campaignStartDate`,`campaignEndDate`,`voucherType`,`voucherZipFilePath`,`voucherStatus`,`fullContentStartDate`,`fullContentExpirationDate`,`voucherManifestFilePath`,`issuer`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // The delete adapter shares nothing with the insert adapter except the database, and binds
    // only the key.
    this.__deletionAdapterOfDBPurchase = new EntityDeletionOrUpdateAdapter<DBPurchase>(__db) {
      @Override
      protected void bind(SupportSQLiteStatement stmt, DBPurchase value) {
        // Position 1 is the single placeholder in the DELETE statement.
        stmt.bindLong(1, value.getPurchaseId());
      }

      @Override
      protected String createQuery() {
        return "DELETE FROM `Purchase` WHERE `purchaseId` = ?";
      }
    };
    // Binds all 24 columns for the SET list plus a 25th value for the WHERE clause.
    this.__updateAdapterOfDBPurchase = new EntityDeletionOrUpdateAdapter<DBPurchase>(__db) {
      @Override
      protected void bind(SupportSQLiteStatement stmt, DBPurchase value) {
        // Positions 1 to 24 mirror the insert binding, so both bind methods must change together
        // when a column is added or reordered.
        stmt.bindLong(1, value.getPurchaseId());
        stmt.bindLong(2, value.getTitleId());
        if (value.getPurchaseProductId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPurchaseProductId());
        }
        stmt.bindLong(4, value.getPurchaseStatus());
        if (value.getPurchaseEdition() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPurchaseEdition());
        }
        stmt.bindLong(6, value.getPurchaseType());
        stmt.bindLong(7, value.getPurchaseBillingPeriod());
        final Long _tmp;
        _tmp = DateConverter.toTimestamp(value.getBillingPeriodStartDate());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.toTimestamp(value.getBillingPeriodEndDate());
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_1);
        }
        if (value.getSnStartDate() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSnStartDate());
        }
        if (value.getSnExpireDate() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSnExpireDate());
        }
        if (value.getSnStatus() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSnStatus());
        }
        if (value.getSnIssueDate() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSnIssueDate());
        }
        stmt.bindLong(14, value.getVoucherId());
        if (value.getVoucherCode() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getVoucherCode());
        }
        if (value.getCampaignStartDate() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getCampaignStartDate());
        }
        if (value.getCampaignEndDate() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getCampaignEndDate());
        }
        if (value.getVoucherType() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getVoucherType());
        }
        if (value.getVoucherZipFilePath() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getVoucherZipFilePath());
        }
        if (value.getVoucherStatus() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getVoucherStatus());
        }
        if (value.getFullContentStartDate() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getFullContentStartDate());
        }
        if (value.getFullContentExpirationDate() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getFullContentExpirationDate());
        }
        if (value.getVoucherManifestFilePath() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getVoucherManifestFilePath());
        }
        if (value.getIssuer() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getIssuer());
        }
        // The same purchaseId is bound to both the SET and the WHERE, so an update finds its row
        // by the entity's current id and cannot move a row to a new key.
        stmt.bindLong(25, value.getPurchaseId());
      }

      @Override
      protected String createQuery() {
        // OR ABORT: if the new values break a constraint, the statement fails with an exception;
        // update() then skips setTransactionSuccessful, so the whole batch is rolled back.
        return "UPDATE OR ABORT `Purchase` SET `purchaseId` = ?,`titleId` = ?,`purchaseProductId` = ?,`purchaseStatus` = ?,`purchaseEdition` = ?,`purchaseType` = ?,`purchaseBillingPeriod` = ?,`billingPeriodStartDate` = ?,`billingPeriodEndDate` = ?,`snStartDate` = ?,`snExpireDate` = ?,`snStatus` = ?,`snIssueDate` = ?,`voucherId` = ?,`voucherCode` = ?,`campaignStartDate` = ?,`campaignEndDate` = ?,`voucherType` = ?,`voucherZipFilePath` = ?,`voucherStatus` = ?,`fullContentStartDate` = ?,`fullContentExpirationDate` = ?,`voucherManifestFilePath` = ?,`issuer` = ? WHERE `purchaseId` = ?";
      }
    };
  }

  @Override
  public void insertAll(final DBPurchase... purchase) {
    // Room's guard that rejects this blocking call when it is made from inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    // The transaction makes all given purchases land together: if any insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back the rows already written.
    // An empty call inserts no rows.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDBPurchase.insert(purchase);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final DBPurchase purchase) {
    __db.assertNotSuspendingTransaction();
    // A single insert gets its own transaction; a thrown exception rolls it back and reaches the
    // caller.
    __db.beginTransaction();
    try {
      // Returns the row id SQLite reports for the inserted row.
      long _result = __insertionAdapterOfDBPurchase.insertAndReturnId(purchase);
      __db.setTransactionSuccessful();
      // The return inside try still runs the finally block, so endTransaction commits after the id
      // has been read.
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DBPurchase purchase) {
    __db.assertNotSuspendingTransaction();
    // Wrapped in a transaction like the other writes, so a failure leaves the table unchanged.
    __db.beginTransaction();
    try {
      // The deleted-row count from handle is dropped; deleting a purchase that is not stored
      // changes nothing and raises no error.
      __deletionAdapterOfDBPurchase.handle(purchase);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final DBPurchase... purchase) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple adds up the changed-row counts: update(a, b) where only a is stored returns
      // 1, and an empty call returns 0.
      int _total = __updateAdapterOfDBPurchase.handleMultiple(purchase);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DBPurchase> getAll() {
    // There is no WHERE or ORDER BY, so every stored purchase comes back in whatever order SQLite
    // reads the rows.
    final String _sql = "SELECT * FROM Purchase";
    // Acquires a pooled statement with zero arguments; it has to be released once the cursor is
    // finished, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for no copy of the cursor and null passes no cancellation signal, so rows are
    // read straight from the query's cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; if the table lacks any of
      // these columns the call throws instead of reading the wrong data, which ties this method to
      // the columns the adapters write.
      final int _cursorIndexOfPurchaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseId");
      final int _cursorIndexOfTitleId = CursorUtil.getColumnIndexOrThrow(_cursor, "titleId");
      final int _cursorIndexOfPurchaseProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseProductId");
      final int _cursorIndexOfPurchaseStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseStatus");
      final int _cursorIndexOfPurchaseEdition = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseEdition");
      final int _cursorIndexOfPurchaseType = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseType");
      final int _cursorIndexOfPurchaseBillingPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseBillingPeriod");
      final int _cursorIndexOfBillingPeriodStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "billingPeriodStartDate");
      final int _cursorIndexOfBillingPeriodEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "billingPeriodEndDate");
      final int _cursorIndexOfSnStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "snStartDate");
      final int _cursorIndexOfSnExpireDate = CursorUtil.getColumnIndexOrThrow(_cursor, "snExpireDate");
      final int _cursorIndexOfSnStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "snStatus");
      final int _cursorIndexOfSnIssueDate = CursorUtil.getColumnIndexOrThrow(_cursor, "snIssueDate");
      final int _cursorIndexOfVoucherId = CursorUtil.getColumnIndexOrThrow(_cursor, "voucherId");
      final int _cursorIndexOfVoucherCode = CursorUtil.getColumnIndexOrThrow(_cursor, "voucherCode");
      final int _cursorIndexOfCampaignStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "campaignStartDate");
      final int _cursorIndexOfCampaignEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "campaignEndDate");
      final int _cursorIndexOfVoucherType = CursorUtil.getColumnIndexOrThrow(_cursor, "voucherType");
      final int _cursorIndexOfVoucherZipFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "voucherZipFilePath");
      final int _cursorIndexOfVoucherStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "voucherStatus");
      final int _cursorIndexOfFullContentStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "fullContentStartDate");
      final int _cursorIndexOfFullContentExpirationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "fullContentExpirationDate");
      final int _cursorIndexOfVoucherManifestFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "voucherManifestFilePath");
      final int _cursorIndexOfIssuer = CursorUtil.getColumnIndexOrThrow(_cursor, "issuer");
      // Sized to the row count so the list does not grow while it fills; an empty table yields an
      // empty list, not null.
      final List<DBPurchase> _result = new ArrayList<DBPurchase>(_cursor.getCount());
      // The cursor starts before the first row, so each pass of moveToNext reads exactly one row,
      // and the loop ends when the rows run out.
      while(_cursor.moveToNext()) {
        final DBPurchase _item;
        final int _tmpPurchaseId;
        // purchaseId and titleId are int fields, so they are read with getInt directly.
        _tmpPurchaseId = _cursor.getInt(_cursorIndexOfPurchaseId);
        final int _tmpTitleId;
        _tmpTitleId = _cursor.getInt(_cursorIndexOfTitleId);
        final String _tmpPurchaseProductId;
        // Nullable text columns are tested with isNull first, so a stored NULL becomes a Java
        // null.
        if (_cursor.isNull(_cursorIndexOfPurchaseProductId)) {
          _tmpPurchaseProductId = null;
        } else {
          _tmpPurchaseProductId = _cursor.getString(_cursorIndexOfPurchaseProductId);
        }
        final int _tmpPurchaseStatus;
        _tmpPurchaseStatus = _cursor.getInt(_cursorIndexOfPurchaseStatus);
        final String _tmpPurchaseEdition;
        if (_cursor.isNull(_cursorIndexOfPurchaseEdition)) {
          _tmpPurchaseEdition = null;
        } else {
          _tmpPurchaseEdition = _cursor.getString(_cursorIndexOfPurchaseEdition);
        }
        final int _tmpPurchaseType;
        _tmpPurchaseType = _cursor.getInt(_cursorIndexOfPurchaseType);
        final int _tmpPurchaseBillingPeriod;
        _tmpPurchaseBillingPeriod = _cursor.getInt(_cursorIndexOfPurchaseBillingPeriod);
        final Date _tmpBillingPeriodStartDate;
        final Long _tmp;
        // The timestamp is read into a boxed Long so that NULL survives as null until
        // DateConverter.toDate turns it into a Date.
        if (_cursor.isNull(_cursorIndexOfBillingPeriodStartDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfBillingPeriodStartDate);
        }
        _tmpBillingPeriodStartDate = DateConverter.toDate(_tmp);
        final Date _tmpBillingPeriodEndDate;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfBillingPeriodEndDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfBillingPeriodEndDate);
        }
        _tmpBillingPeriodEndDate = DateConverter.toDate(_tmp_1);
        // The nine key and billing fields go through the constructor, and the other fifteen
        // columns are applied with setters below, so a column added to the table needs a line here
        // as well as in both bind methods.
        _item = new DBPurchase(_tmpPurchaseId,_tmpTitleId,_tmpPurchaseProductId,_tmpPurchaseStatus,_tmpPurchaseEdition,_tmpPurchaseType,_tmpPurchaseBillingPeriod,_tmpBillingPeriodStartDate,_tmpBillingPeriodEndDate);
        final String _tmpSnStartDate;
        if (_cursor.isNull(_cursorIndexOfSnStartDate)) {
          _tmpSnStartDate = null;
        } else {
          _tmpSnStartDate = _cursor.getString(_cursorIndexOfSnStartDate);
        }
        _item.setSnStartDate(_tmpSnStartDate);
        final String _tmpSnExpireDate;
        if (_cursor.isNull(_cursorIndexOfSnExpireDate)) {
          _tmpSnExpireDate = null;
        } else {
          _tmpSnExpireDate = _cursor.getString(_cursorIndexOfSnExpireDate);
        }
        _item.setSnExpireDate(_tmpSnExpireDate);
        final String _tmpSnStatus;
        if (_cursor.isNull(_cursorIndexOfSnStatus)) {
          _tmpSnStatus = null;
        } else {
          _tmpSnStatus = _cursor.getString(_cursorIndexOfSnStatus);
        }
        _item.setSnStatus(_tmpSnStatus);
        final String _tmpSnIssueDate;
        if (_cursor.isNull(_cursorIndexOfSnIssueDate)) {
          _tmpSnIssueDate = null;
        } else {
          _tmpSnIssueDate = _cursor.getString(_cursorIndexOfSnIssueDate);
        }
        _item.setSnIssueDate(_tmpSnIssueDate);
        final int _tmpVoucherId;
        // voucherId is an int field, so it is read with getInt and set directly.
        _tmpVoucherId = _cursor.getInt(_cursorIndexOfVoucherId);
        _item.setVoucherId(_tmpVoucherId);
        final String _tmpVoucherCode;
        if (_cursor.isNull(_cursorIndexOfVoucherCode)) {
          _tmpVoucherCode = null;
        } else {
          _tmpVoucherCode = _cursor.getString(_cursorIndexOfVoucherCode);
        }
        _item.setVoucherCode(_tmpVoucherCode);
        final String _tmpCampaignStartDate;
        if (_cursor.isNull(_cursorIndexOfCampaignStartDate)) {
          _tmpCampaignStartDate = null;
        } else {
          _tmpCampaignStartDate = _cursor.getString(_cursorIndexOfCampaignStartDate);
        }
        _item.setCampaignStartDate(_tmpCampaignStartDate);
        final String _tmpCampaignEndDate;
        if (_cursor.isNull(_cursorIndexOfCampaignEndDate)) {
          _tmpCampaignEndDate = null;
        } else {
          _tmpCampaignEndDate = _cursor.getString(_cursorIndexOfCampaignEndDate);
        }
        _item.setCampaignEndDate(_tmpCampaignEndDate);
        final String _tmpVoucherType;
        if (_cursor.isNull(_cursorIndexOfVoucherType)) {
          _tmpVoucherType = null;
        } else {
          _tmpVoucherType = _cursor.getString(_cursorIndexOfVoucherType);
        }
        _item.setVoucherType(_tmpVoucherType);
        final String _tmpVoucherZipFilePath;
        if (_cursor.isNull(_cursorIndexOfVoucherZipFilePath)) {
          _tmpVoucherZipFilePath = null;
        } else {
          _tmpVoucherZipFilePath = _cursor.getString(_cursorIndexOfVoucherZipFilePath);
        }
        _item.setVoucherZipFilePath(_tmpVoucherZipFilePath);
        final String _tmpVoucherStatus;
        if (_cursor.isNull(_cursorIndexOfVoucherStatus)) {
          _tmpVoucherStatus = null;
        } else {
          _tmpVoucherStatus = _cursor.getString(_cursorIndexOfVoucherStatus);
        }
        _item.setVoucherStatus(_tmpVoucherStatus);
        final String _tmpFullContentStartDate;
        if (_cursor.isNull(_cursorIndexOfFullContentStartDate)) {
          _tmpFullContentStartDate = null;
        } else {
          _tmpFullContentStartDate = _cursor.getString(_cursorIndexOfFullContentStartDate);
        }
        _item.setFullContentStartDate(_tmpFullContentStartDate);
        final String _tmpFullContentExpirationDate;
        if (_cursor.isNull(_cursorIndexOfFullContentExpirationDate)) {
          _tmpFullContentExpirationDate = null;
        } else {
          _tmpFullContentExpirationDate = _cursor.getString(_cursorIndexOfFullContentExpirationDate);
        }
        _item.setFullContentExpirationDate(_tmpFullContentExpirationDate);
        final String _tmpVoucherManifestFilePath;
        if (_cursor.isNull(_cursorIndexOfVoucherManifestFilePath)) {
          _tmpVoucherManifestFilePath = null;
        } else {
          _tmpVoucherManifestFilePath = _cursor.getString(_cursorIndexOfVoucherManifestFilePath);
        }
        _item.setVoucherManifestFilePath(_tmpVoucherManifestFilePath);
        final String _tmpIssuer;
        if (_cursor.isNull(_cursorIndexOfIssuer)) {
          _tmpIssuer = null;
        } else {
          _tmpIssuer = _cursor.getString(_cursorIndexOfIssuer);
        }
        _item.setIssuer(_tmpIssuer);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled statement is released, and both steps run even if a
      // column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getPurchaseId(final String inAppId) {
    // LIKE makes this a pattern match rather than equality: by default SQLite ignores ASCII case
    // and treats % and _ in inAppId as wildcards, so an inAppId of "Pro_1" also matches a stored
    // "PRO91".
    final String _sql = "SELECT purchaseId FROM Purchase WHERE purchaseProductId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null inAppId is bound as NULL; LIKE NULL is never true, so no row matches and the method
    // returns 0.
    if (inAppId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, inAppId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // Only the first returned row is read and there is no ORDER BY, so when several products
      // match, which purchaseId comes back is not fixed.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        // 0 means no match, which a caller cannot tell apart from a stored row whose purchaseId is
        // 0.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getPurchaseId(final int titleId) {
    // This overload goes the other way: given a title, it returns the product id of a purchase of
    // that title whose purchaseStatus is 1.
    final String _sql = "SELECT purchaseProductId FROM Purchase WHERE titleId == ? AND purchaseStatus == 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int titleId is bound as a long, which widens it without loss.
    _statement.bindLong(_argIndex, titleId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // Null comes back both when no row with status 1 exists and when the matching row's
      // purchaseProductId is NULL; callers cannot tell these cases apart.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DBPurchase getPurchase(final int titleId) {
    // Any purchaseStatus matches here, unlike the String-returning overload, which keeps only rows
    // with status 1.
    final String _sql = "SELECT * FROM Purchase WHERE titleId == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, titleId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The same by-name column lookup as in getAll; a missing column makes the call throw before
      // any row is read.
      final int _cursorIndexOfPurchaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseId");
      final int _cursorIndexOfTitleId = CursorUtil.getColumnIndexOrThrow(_cursor, "titleId");
      final int _cursorIndexOfPurchaseProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseProductId");
      final int _cursorIndexOfPurchaseStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseStatus");
      final int _cursorIndexOfPurchaseEdition = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseEdition");
      final int _cursorIndexOfPurchaseType = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseType");
      final int _cursorIndexOfPurchaseBillingPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseBillingPeriod");
      final int _cursorIndexOfBillingPeriodStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "billingPeriodStartDate");
      final int _cursorIndexOfBillingPeriodEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "billingPeriodEndDate");
      final int _cursorIndexOfSnStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "snStartDate");
      final int _cursorIndexOfSnExpireDate = CursorUtil.getColumnIndexOrThrow(_cursor, "snExpireDate");
      final int _cursorIndexOfSnStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "snStatus");
      final int _cursorIndexOfSnIssueDate = CursorUtil.getColumnIndexOrThrow(_cursor, "snIssueDate");
      final int _cursorIndexOfVoucherId = CursorUtil.getColumnIndexOrThrow(_cursor, "voucherId");
      final int _cursorIndexOfVoucherCode = CursorUtil.getColumnIndexOrThrow(_cursor, "voucherCode");
      final int _cursorIndexOfCampaignStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "campaignStartDate");
      final int _cursorIndexOfCampaignEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "campaignEndDate");
      final int _cursorIndexOfVoucherType = CursorUtil.getColumnIndexOrThrow(_cursor, "voucherType");
      final int _cursorIndexOfVoucherZipFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "voucherZipFilePath");
      final int _cursorIndexOfVoucherStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "voucherStatus");
      final int _cursorIndexOfFullContentStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "fullContentStartDate");
      final int _cursorIndexOfFullContentExpirationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "fullContentExpirationDate");
      final int _cursorIndexOfVoucherManifestFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "voucherManifestFilePath");
      final int _cursorIndexOfIssuer = CursorUtil.getColumnIndexOrThrow(_cursor, "issuer");
      final DBPurchase _result;
      // Only the first row is mapped; with several purchases for one title, which one is returned
      // is up to SQLite, since there is no ORDER BY.
      if(_cursor.moveToFirst()) {
        final int _tmpPurchaseId;
        _tmpPurchaseId = _cursor.getInt(_cursorIndexOfPurchaseId);
        final int _tmpTitleId;
        _tmpTitleId = _cursor.getInt(_cursorIndexOfTitleId);
        final String _tmpPurchaseProductId;
        if (_cursor.isNull(_cursorIndexOfPurchaseProductId)) {
          _tmpPurchaseProductId = null;
        } else {
          _tmpPurchaseProductId = _cursor.getString(_cursorIndexOfPurchaseProductId);
        }
        final int _tmpPurchaseStatus;
        _tmpPurchaseStatus = _cursor.getInt(_cursorIndexOfPurchaseStatus);
        final String _tmpPurchaseEdition;
        if (_cursor.isNull(_cursorIndexOfPurchaseEdition)) {
          _tmpPurchaseEdition = null;
        } else {
          _tmpPurchaseEdition = _cursor.getString(_cursorIndexOfPurchaseEdition);
        }
        final int _tmpPurchaseType;
        _tmpPurchaseType = _cursor.getInt(_cursorIndexOfPurchaseType);
        final int _tmpPurchaseBillingPeriod;
        _tmpPurchaseBillingPeriod = _cursor.getInt(_cursorIndexOfPurchaseBillingPeriod);
        final Date _tmpBillingPeriodStartDate;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfBillingPeriodStartDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfBillingPeriodStartDate);
        }
        _tmpBillingPeriodStartDate = DateConverter.toDate(_tmp);
        final Date _tmpBillingPeriodEndDate;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfBillingPeriodEndDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfBillingPeriodEndDate);
        }
        _tmpBillingPeriodEndDate = DateConverter.toDate(_tmp_1);
        // Same construction as getAll: nine constructor fields, then fifteen setters, all of which
        // must stay in step with the table's columns.
        _result = new DBPurchase(_tmpPurchaseId,_tmpTitleId,_tmpPurchaseProductId,_tmpPurchaseStatus,_tmpPurchaseEdition,_tmpPurchaseType,_tmpPurchaseBillingPeriod,_tmpBillingPeriodStartDate,_tmpBillingPeriodEndDate);
        final String _tmpSnStartDate;
        if (_cursor.isNull(_cursorIndexOfSnStartDate)) {
          _tmpSnStartDate = null;
        } else {
          _tmpSnStartDate = _cursor.getString(_cursorIndexOfSnStartDate);
        }
        _result.setSnStartDate(_tmpSnStartDate);
        final String _tmpSnExpireDate;
        if (_cursor.isNull(_cursorIndexOfSnExpireDate)) {
          _tmpSnExpireDate = null;
        } else {
          _tmpSnExpireDate = _cursor.getString(_cursorIndexOfSnExpireDate);
        }
        _result.setSnExpireDate(_tmpSnExpireDate);
        final String _tmpSnStatus;
        if (_cursor.isNull(_cursorIndexOfSnStatus)) {
          _tmpSnStatus = null;
        } else {
          _tmpSnStatus = _cursor.getString(_cursorIndexOfSnStatus);
        }
        _result.setSnStatus(_tmpSnStatus);
        final String _tmpSnIssueDate;
        if (_cursor.isNull(_cursorIndexOfSnIssueDate)) {
          _tmpSnIssueDate = null;
        } else {
          _tmpSnIssueDate = _cursor.getString(_cursorIndexOfSnIssueDate);
        }
        _result.setSnIssueDate(_tmpSnIssueDate);
        final int _tmpVoucherId;
        _tmpVoucherId = _cursor.getInt(_cursorIndexOfVoucherId);
        _result.setVoucherId(_tmpVoucherId);
        final String _tmpVoucherCode;
        if (_cursor.isNull(_cursorIndexOfVoucherCode)) {
          _tmpVoucherCode = null;
        } else {
          _tmpVoucherCode = _cursor.getString(_cursorIndexOfVoucherCode);
        }
        _result.setVoucherCode(_tmpVoucherCode);
        final String _tmpCampaignStartDate;
        if (_cursor.isNull(_cursorIndexOfCampaignStartDate)) {
          _tmpCampaignStartDate = null;
        } else {
          _tmpCampaignStartDate = _cursor.getString(_cursorIndexOfCampaignStartDate);
        }
        _result.setCampaignStartDate(_tmpCampaignStartDate);
        final String _tmpCampaignEndDate;
        if (_cursor.isNull(_cursorIndexOfCampaignEndDate)) {
          _tmpCampaignEndDate = null;
        } else {
          _tmpCampaignEndDate = _cursor.getString(_cursorIndexOfCampaignEndDate);
        }
        _result.setCampaignEndDate(_tmpCampaignEndDate);
        final String _tmpVoucherType;
        if (_cursor.isNull(_cursorIndexOfVoucherType)) {
          _tmpVoucherType = null;
        } else {
          _tmpVoucherType = _cursor.getString(_cursorIndexOfVoucherType);
        }
        _result.setVoucherType(_tmpVoucherType);
        final String _tmpVoucherZipFilePath;
        if (_cursor.isNull(_cursorIndexOfVoucherZipFilePath)) {
          _tmpVoucherZipFilePath = null;
        } else {
          _tmpVoucherZipFilePath = _cursor.getString(_cursorIndexOfVoucherZipFilePath);
        }
        _result.setVoucherZipFilePath(_tmpVoucherZipFilePath);
        final String _tmpVoucherStatus;
        if (_cursor.isNull(_cursorIndexOfVoucherStatus)) {
          _tmpVoucherStatus = null;
        } else {
          _tmpVoucherStatus = _cursor.getString(_cursorIndexOfVoucherStatus);
        }
        _result.setVoucherStatus(_tmpVoucherStatus);
        final String _tmpFullContentStartDate;
        if (_cursor.isNull(_cursorIndexOfFullContentStartDate)) {
          _tmpFullContentStartDate = null;
        } else {
          _tmpFullContentStartDate = _cursor.getString(_cursorIndexOfFullContentStartDate);
        }
        _result.setFullContentStartDate(_tmpFullContentStartDate);
        final String _tmpFullContentExpirationDate;
        if (_cursor.isNull(_cursorIndexOfFullContentExpirationDate)) {
          _tmpFullContentExpirationDate = null;
        } else {
          _tmpFullContentExpirationDate = _cursor.getString(_cursorIndexOfFullContentExpirationDate);
        }
        _result.setFullContentExpirationDate(_tmpFullContentExpirationDate);
        final String _tmpVoucherManifestFilePath;
        if (_cursor.isNull(_cursorIndexOfVoucherManifestFilePath)) {
          _tmpVoucherManifestFilePath = null;
        } else {
          _tmpVoucherManifestFilePath = _cursor.getString(_cursorIndexOfVoucherManifestFilePath);
        }
        _result.setVoucherManifestFilePath(_tmpVoucherManifestFilePath);
        final String _tmpIssuer;
        if (_cursor.isNull(_cursorIndexOfIssuer)) {
          _tmpIssuer = null;
        } else {
          _tmpIssuer = _cursor.getString(_cursorIndexOfIssuer);
        }
        _result.setIssuer(_tmpIssuer);
      } else {
        // No row for the title gives null, so callers must check the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reports that the database needs no type converters supplied for this DAO; DateConverter is
  // reached through static calls instead.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
