/*
 * Declares Room access to the purchase table: replace-on-conflict inserts, one of which returns
 * the rowid, delete, an update that returns the changed-row count, a full read, and lookups that
 * turn a purchase id into its row or name and a name into its id.
 */
package com.telbeza.constellation.data.local.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.telbeza.constellation.data.local.entities.DBPurchase;

import java.util.List;

@Dao
public interface PurchaseDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(DBPurchase... purchases);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(DBPurchase customers);

    @Delete
    void delete(DBPurchase purchases);

    @Update
    int update(DBPurchase... purchases);

    @Query("select * from purchase")
    List<DBPurchase> getAll();

    /**
     * The int id is matched with LIKE, which compares its text form; without wildcards, 12 matches
     * only 12.
     */
    @Query("SELECT * FROM purchase WHERE purchaseId LIKE :mPurchaseId")
    DBPurchase getPurchase(int mPurchaseId);

    /**
     * The two getPurchaseId overloads differ by parameter type: a String name yields an id, while
     * an int id yields a name.
     */
    @Query("SELECT purchaseId FROM purchase WHERE purchaseName LIKE :mPurchaseName")
    int getPurchaseId(String mPurchaseName);

    @Query("SELECT purchaseName FROM purchase WHERE purchaseId LIKE :mPurchaseId")
    String getPurchaseId(int mPurchaseId);
}
