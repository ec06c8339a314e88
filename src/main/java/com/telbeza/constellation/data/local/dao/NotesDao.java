/*
 * Declares Room access to the Note table: replace-on-conflict inserts, deletion by entity, by note
 * id or by question id, an update, full and per-question reads, and three lookups that each return
 * one note id.
 */
package com.telbeza.constellation.data.local.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.telbeza.constellation.data.local.entities.DBNote;

import java.util.List;

@Dao
public interface NotesDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(DBNote... entities);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DBNote entities);

    @Delete
    void delete(DBNote notes);

    @Update
    void updateNotes(DBNote entities);

    /**
     * Returns the number of rows deleted: 0 when no note has that id.
     */
    @Query("DELETE FROM Note WHERE noteId = :id")
    int delete(int id);

    /**
     * Removes every note attached to the question and returns how many were removed.
     */
    @Query("DELETE FROM Note WHERE questionId = :id")
    int deleteQuestionNotes(int id);

    @Query("SELECT * FROM Note")
    List<DBNote> getAll();

    @Query("SELECT * FROM Note WHERE questionId = :questionId")
    List<DBNote> getQuestionNote(int questionId);

    /**
     * Joins Note to topic on topicId and returns the first note whose topic name matches the
     * pattern and that has an audio path.
     */
    @Query("SELECT Note.noteId FROM Note,topic WHERE Note.topicId = topic.topicId AND topic.topicName LIKE :mTopicName AND Note.audioFilepath NOT NULL")
    int getAudioNotesEntryRow(String mTopicName);

    /**
     * Same join as the audio lookup, but the matching note must have text data instead.
     */
    @Query("SELECT Note.noteId FROM Note,topic WHERE Note.topicId = topic.topicId AND topic.topicName LIKE :mTopicName AND Note.noteData NOT NULL")
    int getTopicNotesEntry(String mTopicName);

    /**
     * Both filters are exact integer matches, and a note is found only if its question row also
     * exists.
     */
    @Query("SELECT Note.noteId FROM Note,question WHERE Note.questionId = Question.questionId AND Note.questionId == :mQuestionId AND Note.notesFrom == :mNotesFrom")
    int getQuestionNotesEntry(int mQuestionId, int mNotesFrom);

}
