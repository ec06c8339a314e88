/*
 * Room interface for the Quiz table, from which Room generates the implementation; each insert
 * replaces a row whose key already exists.
 */
package com.telbeza.constellation.data.local.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.telbeza.constellation.data.local.entities.DBQuiz;

import java.util.List;

@Dao
public interface QuizDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(DBQuiz... quiz);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(DBQuiz quiz);

    @Delete
    void delete(DBQuiz quiz);

    @Update
    int update(DBQuiz... quiz);

    @Query("DELETE FROM Quiz")
    void deleteAll();

    @Query("SELECT * FROM Quiz")
    List<DBQuiz> getAll();

    /**
     * With an int and no wildcard, LIKE compares text forms, so it matches the same rows as =.
     */
    @Query("SELECT * FROM Quiz WHERE titleId LIKE :titleId")
    List<DBQuiz> getQuiz(int titleId);

    @Query("SELECT * FROM Quiz WHERE quizId LIKE :quizId AND titleId LIKE :titleId")
    DBQuiz getQuiz(int quizId, int titleId);
}
