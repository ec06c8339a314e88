package com.telbeza.constellation.data.local.entities;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Maps the Customer table. CustomerDao_Impl reads and writes the fields directly, and builds rows
 * through the name and email constructor, setting id afterwards.
 */
@Entity(tableName = "Customer")
public class DBCustomer {

    // An id of 0 on insert lets SQLite assign the next key.
    @PrimaryKey(autoGenerate = true)
    @NonNull
    @ColumnInfo(name = "customerId")
    public int id;

    @ColumnInfo(name = "customerName")
    public String name;

    @ColumnInfo(name = "customerEmail")
    public String email;

    public DBCustomer(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public void setId(int id) {
        this.id = id;
    }
}
