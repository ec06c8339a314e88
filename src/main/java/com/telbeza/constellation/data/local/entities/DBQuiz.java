/*
 * Maps one row of the Quiz table: a quiz created for a title, with its name, section, mode,
 * status, time values, and created and completed times kept as text. titleId ties each quiz to a
 * Title row with cascading update and delete, while questions point back to it only through their
 * quizId value. Room reads rows through the ten-argument constructor; the no-argument one is for
 * app code that fills fields by setter.
 */
package com.telbeza.constellation.data.local.entities;

import static androidx.room.ForeignKey.CASCADE;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "Quiz",
        indices = {
                @Index(value = "quizId"),
                @Index(value = "titleId")
        },
        foreignKeys = @ForeignKey(entity = DBTitle.class,
                parentColumns = "titleId",
                childColumns = "titleId",
                onUpdate = CASCADE,
                onDelete = CASCADE))
public class DBQuiz {

    // 0 on insert lets SQLite assign the next id.
    @PrimaryKey(autoGenerate = true)
    @NonNull
    @ColumnInfo(name = "quizId")
    private int quizId;

    @ColumnInfo(name = "titleId")
    private int titleId;

    @ColumnInfo(name = "quizName")
    private String quizName;

    @ColumnInfo(name = "sectionName")
    private String sectionName;

    // Mode and status are NOT NULL integer columns and read back as 0 when never set.
    @ColumnInfo(name = "quizMode")
    private int quizMode;

    @ColumnInfo(name = "quizStatus")
    private int quizStatus;

    // quizTime and availableQuizTime are independent columns; nothing here ties one to the other,
    // and both are 0 on an object built without arguments.
    @ColumnInfo(name = "quizTime")
    private int quizTime;

    @ColumnInfo(name = "availableQuizTime")
    private int availableQuizTime;

    // Text timestamps, so comparing them in SQL compares strings, not times.
    @ColumnInfo(name = "quizCreatedTime")
    private String quizCreatedTime;

    @ColumnInfo(name = "quizCompletedTime")
    private String quizCompletedTime;


    // Parameters run in a different order from the fields, with quizMode and quizStatus before
    // sectionName; Room matches them by name, but positional calls from app code must follow this
    // order.
    public DBQuiz(int quizId,
                  int titleId,
                  String quizName,
                  int quizMode,
                  int quizStatus,
                  String sectionName,
                  int quizTime,
                  int availableQuizTime,
                  String quizCreatedTime,
                  String quizCompletedTime)
    {
        this.quizId = quizId;
        this.titleId = titleId;
        this.quizName = quizName;
        this.quizMode = quizMode;
        this.quizStatus = quizStatus;
        this.sectionName = sectionName;
        this.quizTime = quizTime;
        this.availableQuizTime = availableQuizTime;
        this.quizCreatedTime = quizCreatedTime;
        this.quizCompletedTime = quizCompletedTime;
    }
    // @Ignore stops Room from choosing this constructor for reads.
    @Ignore
    public DBQuiz()
    {

    }

    public int getAvailableQuizTime() {
        return availableQuizTime;
    }

    public String getQuizCompletedTime() {
        return quizCompletedTime;
    }

    public String getQuizCreatedTime() {
        return quizCreatedTime;
    }

    public int getQuizId() {
        return quizId;
    }

    public int getQuizMode() {
        return quizMode;
    }

    public String getQuizName() {
        return quizName;
    }

    public int getQuizStatus() {
        return quizStatus;
    }

    public int getQuizTime() {
        return quizTime;
    }

    public String getSectionName() {
        return sectionName;
    }

    public int getTitleId() {
        return titleId;
    }

    public void setAvailableQuizTime(int availableQuizTime) {
        this.availableQuizTime = availableQuizTime;
    }

    public void setQuizCompletedTime(String quizCompletedTime) {
        this.quizCompletedTime = quizCompletedTime;
    }

    public void setQuizCreatedTime(String quizCreatedTime) {
        this.quizCreatedTime = quizCreatedTime;
    }

    public void setQuizId(int quizId) {
        this.quizId = quizId;
    }

    public void setQuizMode(int quizMode) {
        this.quizMode = quizMode;
    }

    public void setQuizName(String quizName) {
        this.quizName = quizName;
    }

    public void setQuizStatus(int quizStatus) {
        this.quizStatus = quizStatus;
    }

    public void setQuizTime(int quizTime) {
        this.quizTime = quizTime;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    // Reassigning titleId moves the quiz to another title; questions carry their own titleId, so
    // they keep pointing at the old one.
    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }
}
