/*
 * Declares the Room contract for the customer table: replace-on-conflict inserts, delete and
 * update matched by primary key, a full read, and two lookups that return a customer id.
 */
package com.telbeza.constellation.data.local.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.telbeza.constellation.data.local.entities.DBCustomer;

import java.util.List;

@Dao
public interface CustomerDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(DBCustomer... customers);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(DBCustomer customers);

    @Delete
    void delete(DBCustomer customers);

    @Update
    int update(DBCustomer... customers);

    @Query("SELECT * FROM customer")
    List<DBCustomer> getAll();

    /**
     * Both arguments are LIKE patterns, so % and _ act as wildcards; only the first matching row's
     * id is returned.
     */
    @Query("SELECT customerId FROM customer WHERE customerName LIKE :mName AND customerEmail LIKE :mEmail")
    int isCustomerExist(String mName, String mEmail);

    @Query("SELECT customerId FROM customer WHERE customerEmail LIKE :mEmail")
    int getCustomerId(String mEmail);
}
