/*
 * Maps one row of the Room table "Topic", tied to a title row through a foreign key on titleId.
 * Updating a title's id rewrites titleId here, and deleting the title deletes its topics. Each row
 * keeps a name, an anchor, a target id, a URL, a bookmark flag and a time stamp. Fields are public
 * and mirrored by getters and setters.
 */
package com.telbeza.constellation.data.local.entities;

import static androidx.room.ForeignKey.CASCADE;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * DB Topic Entity
 */
@Entity(tableName = "Topic",
    indices = {
        @Index(value = "topicId"),
        @Index(value = "titleId")
    },
    foreignKeys = @ForeignKey(entity = DBTitle.class,
        parentColumns = "titleId",
        childColumns = "titleId",
        onUpdate = CASCADE,
        onDelete = CASCADE))
public class DBTopic {

  // As in the title table, Room assigns a new id on insert when this is 0.
  @PrimaryKey(autoGenerate = true)
  public int topicId;

  public int titleId;

  public String topicName;

  public String topicAnchor;

  public String topicTargetId;

  public String topicUrl;

  // Room stores this boolean as an integer column holding 0 or 1, and setBookmark and isBookmark
  // both work on this one field.
  public boolean isBookmark;

  // Room has no built-in column type for java.util.Date, so storing this column needs a Date type
  // converter registered with the database.
  public Date timeStamp;

  public DBTopic(int topicId, int titleId, String topicName, String topicAnchor, String topicTargetId, String topicUrl,
      boolean isBookmark, Date timeStamp) {
    this.topicId = topicId;
    this.titleId = titleId;
    this.topicName = topicName;
    this.topicAnchor = topicAnchor;
    this.topicTargetId = topicTargetId;
    this.topicUrl = topicUrl;
    this.isBookmark = isBookmark;
    this.timeStamp = timeStamp;
  }

  public DBTopic() {
  }

  public Date getTimeStamp() {
    return timeStamp;
  }

  public int getTitleId() {
    return titleId;
  }

  public String getTopicAnchor() {
    return topicAnchor;
  }

  public int getTopicId() {
    return topicId;
  }

  public String getTopicName() {
    return topicName;
  }

  public String getTopicTargetId() {
    return topicTargetId;
  }

  public String getTopicUrl() {
    return topicUrl;
  }

  public boolean isBookmark() {
    return isBookmark;
  }

  public void setBookmark(boolean bookmark) {
    isBookmark = bookmark;
  }

  public void setTimeStamp(Date timeStamp) {
    this.timeStamp = timeStamp;
  }

  public void setTitleId(int titleId) {
    this.titleId = titleId;
  }

  public void setTopicAnchor(String topicAnchor) {
    this.topicAnchor = topicAnchor;
  }

  public void setTopicId(int topicId) {
    this.topicId = topicId;
  }

  public void setTopicName(String topicName) {
    this.topicName = topicName;
  }

  public void setTopicTargetId(String topicTargetId) {
    this.topicTargetId = topicTargetId;
  }

  public void setTopicUrl(String topicUrl) {
    this.topicUrl = topicUrl;
  }
}
