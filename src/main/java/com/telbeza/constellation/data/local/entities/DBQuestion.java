/*
 * Maps one row of the Question table, recording a user's state for one question within one quiz of
 * a title: status, chosen answer, bookmark flag and timestamp. srno is the row key, so the same
 * questionId can appear in several rows, for example once per quiz. Only titleId is a foreign key,
 * so deleting a title removes its questions while deleting a quiz does not.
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

@Entity(tableName = "Question",
        indices = {
                @Index(value = "questionId"),
                @Index(value = "quizId"),
                @Index(value = "titleId")
        },
        foreignKeys = @ForeignKey(entity = DBTitle.class,
                parentColumns = "titleId",
                childColumns = "titleId",
                onUpdate = CASCADE,
                onDelete = CASCADE))

public class DBQuestion {

    @PrimaryKey(autoGenerate = true)
    @NonNull
    @ColumnInfo(name = "srno")
    private int srno;

    // Indexed but not unique; lookups by question id can return rows from several quizzes.
    @ColumnInfo(name = "questionId")
    private int questionId;

    @ColumnInfo(name = "titleId")
    private int titleId;

    // A plain value with no foreign key to Quiz; keeping it consistent with Quiz rows is up to
    // callers.
    @ColumnInfo(name = "quizId")
    private int quizId;

    @ColumnInfo(name = "questionStatus")
    private int questionStatus;

    @ColumnInfo(name = "userAnswer")
    private String userAnswer;

    // Room stores the boolean as INTEGER 0 or 1, matching the NOT NULL INTEGER column from
    // MIGRATION_2_3.
    @ColumnInfo(name = "isBookmark")
    private boolean isBookmark;

    @ColumnInfo(name = "timeStamp")
    private String timeStamp;


    // Room builds rows through this constructor, matching parameters to columns by name.
    public DBQuestion(int srno,
                      int questionId,
                      int titleId,
                      int quizId,
                      int questionStatus,
                      String userAnswer,
                      boolean isBookmark,
                      String timeStamp)
    {
        this.srno = srno;
        this.questionId = questionId;
        this.titleId = titleId;
        this.quizId = quizId;
        this.questionStatus = questionStatus;
        this.userAnswer = userAnswer;
        this.isBookmark = isBookmark;
        this.timeStamp = timeStamp;
    }
    // Ignored by Room; gives app code an empty row with srno 0, which lets SQLite assign the key
    // on insert.
    @Ignore
    public DBQuestion()
    {

    }

    public int getQuestionId() {
        return questionId;
    }

    public int getQuestionStatus() {
        return questionStatus;
    }

    public int getQuizId() {
        return quizId;
    }

    public int getSrno() {
        return srno;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public int getTitleId() {
        return titleId;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public boolean isBookmark() {
        return isBookmark;
    }

    public void setBookmark(boolean bookmark) {
        isBookmark = bookmark;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setQuestionStatus(int questionStatus) {
        this.questionStatus = questionStatus;
    }

    public void setQuizId(int quizId) {
        this.quizId = quizId;
    }

    public void setSrno(int srno) {
        this.srno = srno;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }
}
