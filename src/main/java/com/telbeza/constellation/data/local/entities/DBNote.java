/*
 * Maps one row of the Note table, which holds a note's text, audio and video file paths and
 * timestamp, tied to a topic or question by plain id columns. It declares no foreign key, so
 * deleting a topic or question leaves its notes in place. Room builds instances through the full
 * constructor, and the no-argument one is for app code.
 */
package com.telbeza.constellation.data.local.entities;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "Note",
        indices = {
                @Index(value = "noteId"),
                @Index(value = "topicId"),
                @Index(value = "questionId")
        })
public class DBNote {

    // With autoGenerate, an id of 0 on insert tells Room to let SQLite assign the next rowid.
    @PrimaryKey(autoGenerate = true)
    @NonNull
    @ColumnInfo(name = "noteId")
    public int noteId;

    // Default 0 matches the DEFAULT 0 in MIGRATION_2_3, so the entity and the migrated table
    // agree, and notes carried over from version 2 read back 0 here.
    @ColumnInfo(name = "questionId", defaultValue = "0")
    public int questionId;

    @ColumnInfo (name = "topicId", defaultValue = "0")
    public int topicId;

    @ColumnInfo (name = "noteData")
    public String noteData;

    @ColumnInfo (name = "audioFilepath")
    public String  audioFilepath;

    @ColumnInfo (name = "videoFilepath")
    public String  videoFilepath;

    // Kept as text, unlike the Date columns in DBPurchase, so DateConverter is not applied.
    @ColumnInfo (name = "timeStamp")
    public String timeStamp;

    @NonNull
    @ColumnInfo(name = "notesFrom", defaultValue = "0")
    public int notesFrom;


    // Room uses this constructor when reading rows, matching each parameter to a column by name.
    public DBNote(int noteId,
                  int questionId,
                  int topicId,
                  String noteData,
                  String audioFilepath,
                  String videoFilepath,
                  String timeStamp,
                  int notesFrom)
    {
        this.noteId = noteId;
        this.questionId = questionId;
        this.topicId = topicId;
        this.noteData = noteData;
        this.audioFilepath = audioFilepath;
        this.videoFilepath = videoFilepath;
        this.timeStamp = timeStamp;
        this.notesFrom = notesFrom;
    }


    // @Ignore keeps Room from choosing this constructor; fields stay at 0 or null until set.
    @Ignore
    public DBNote()
    {

    }

    public String getAudioFilepath() {
        return audioFilepath;
    }

    public String getNoteData() {
        return noteData;
    }

    public int getNoteId() {
        return noteId;
    }

    public int getNotesFrom() {
        return notesFrom;
    }

    public int getQuestionId() {
        return questionId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public int getTopicId() {
        return topicId;
    }

    public String getVideoFilepath() {
        return videoFilepath;
    }

    public void setAudioFilepath(String audioFilepath) {
        this.audioFilepath = audioFilepath;
    }

    public void setNoteData(String noteData) {
        this.noteData = noteData;
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    public void setNotesFrom(int notesFrom) {
        this.notesFrom = notesFrom;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setVideoFilepath(String videoFilepath) {
        this.videoFilepath = videoFilepath;
    }
}
