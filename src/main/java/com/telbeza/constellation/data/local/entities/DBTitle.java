/*
 * Maps one row of the Room table "Title", which belongs to a customer row through a foreign key on
 * customerId. Updating a customer's id rewrites customerId here, and deleting the customer deletes
 * its titles. Topic rows reference titleId the same way, so deleting a customer also removes the
 * topics of its titles. Fields are public so Room and callers can read them directly, and the
 * getters and setters give the same access.
 */
package com.telbeza.constellation.data.local.entities;

import static androidx.room.ForeignKey.CASCADE;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * DB Title Entity
 */
@Entity(tableName = "Title",
    indices = {
        @Index(value = "titleId"),
        @Index(value = "customerId")
    },
    foreignKeys = @ForeignKey(entity = DBCustomer.class,
        parentColumns = "customerId",
        childColumns = "customerId",
        onUpdate = CASCADE,
        onDelete = CASCADE))
public class DBTitle {

  // With autoGenerate, Room treats a titleId of 0 as unset on insert and lets SQLite assign the
  // next id, so new rows should pass 0 to the constructor.
  @PrimaryKey(autoGenerate = true)
  public int titleId;

  // When foreign keys are enforced, this must equal the customerId of an existing customer row, or
  // the insert fails; the index on this column serves that check and the cascades.
  public int customerId;

  public String titleName;

  public String productKey;

  public String currentEdition;

  public int downloadStatus;

  public int contentType;

  public DBTitle(int titleId, int customerId, String titleName, String productKey, String currentEdition, int downloadStatus,
      int contentType) {
    this.titleId = titleId;
    this.customerId = customerId;
    this.titleName = titleName;
    this.productKey = productKey;
    this.currentEdition = currentEdition;
    this.downloadStatus = downloadStatus;
    this.contentType = contentType;
  }

  public DBTitle() {
  }

  public int getContentType() {
    return contentType;
  }

  public String getCurrentEdition() {
    return currentEdition;
  }

  public int getCustomerId() {
    return customerId;
  }

  public int getDownloadStatus() {
    return downloadStatus;
  }

  public String getProductKey() {
    return productKey;
  }

  public int getTitleId() {
    return titleId;
  }

  public String getTitleName() {
    return titleName;
  }

  public void setContentType(int contentType) {
    this.contentType = contentType;
  }

  public void setCurrentEdition(String currentEdition) {
    this.currentEdition = currentEdition;
  }

  public void setCustomerId(int customerId) {
    this.customerId = customerId;
  }

  public void setDownloadStatus(int downloadStatus) {
    this.downloadStatus = downloadStatus;
  }

  public void setProductKey(String productKey) {
    this.productKey = productKey;
  }

  public void setTitleId(int titleId) {
    this.titleId = titleId;
  }

  public void setTitleName(String titleName) {
    this.titleName = titleName;
  }
}
