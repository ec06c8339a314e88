/*
 * Declares the queries run against the Titles table, plus single lookups in the Notes and
 * campusRequest tables. Most reads key on titleName, while the updates return the number of
 * changed rows and insert returns the new row id.
 */
package com.telbeza.constellation.data.local.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.telbeza.constellation.data.local.entities.DBTitle;

import java.util.List;

@Dao
public interface TitleDao {


    @Query("SELECT * FROM Titles order by titleName ASC")
    List<DBTitle> getAll();

    /**
     * Sets lastUpdated on every row of Titles, since there is no WHERE clause; returns the number
     * of rows changed.
     */
    @Query("Update Titles set lastUpdated = :date")
    int updateCustomer(String date);

    @Query("SELECT titleId FROM Titles where titleName = :titleName")
    int getTitleIdFromName(String titleName);

    @Query("Update Titles set isDownloaded = :titleDownloadedStatus where titleId = :titleId")
    int setTitleDownloadedStatus(int titleDownloadedStatus, String titleId);

    @Query("SELECT isDownloaded FROM Titles where titleName = :titleName")
    int getTitleDownloadedStatus(String titleName);

    @Query("SELECT titleName FROM Titles where isDownloaded!=0 order by titleName ASC")
    List<String> downloadedTitles();

    @Query("SELECT titleName FROM Titles order by titleName ASC")
    String[] getTitleNames();

    @Query("SELECT * FROM Titles where titleName = :titleName LIMIT 1")
    DBTitle getTitle(String titleName);

    /**
     * Reads from campusRequest, matching its titleId column against the given argument.
     */
    @Query("SELECT contentType from campusRequest WHERE titleId = :titleName ")
    int getTitleContentType(String titleName);

    /**
     * REPLACE overwrites a title whose key already exists, while insert below uses the default
     * strategy that aborts on a conflict.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(DBTitle... title);

    @Insert
    long insert(DBTitle title);

    @Delete
    void delete(DBTitle titles);

    @Update
    void update(DBTitle... titles);

    @Query("SELECT titleName FROM Titles where titleId = :titleId ")
    String getTitleNameFromId(int titleId);

    @Query("SELECT edition FROM Titles where titleName = :titleName ")
    String getTitleEdition(String titleName);

    /**
     * LIMIT 1 means the list holds at most one name.
     */
    @Query("SELECT titleName FROM Notes where notesType = 'TYPED' LIMIT 1 ")
    List<String> getTitleWithTextNotes();

    @Query("SELECT titleName FROM Notes where notesType = 'AUDIO' LIMIT 1 ")
    List<String> getTitleWithAudioNotes();

    /**
     * LIKE lets % and _ in the argument act as wildcards and ignores ASCII case, unlike the exact
     * match in getTitleIdFromName.
     */
    @Query("SELECT titleId FROM Titles where titleName LIKE :titleName LIMIT 1")
    int getTitleId(String titleName);
}
