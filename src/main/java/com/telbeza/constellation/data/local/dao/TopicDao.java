/*
 * Room interface for the topic table; Room binds each @Query argument by parameter name. Bookmark
 * updates match a topic by both topicTargetId and topicName, while update rewrites titleId on
 * every topic with the target id. Several queries join title or Note to filter topics by title
 * name, a downloadStatus of 1, or the kind of note attached.
 */
package com.telbeza.constellation.data.local.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.telbeza.constellation.data.local.entities.DBTopic;

import java.util.List;

@Dao
public interface TopicDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insertAll(DBTopic... topic);

    @Delete
    void delete(DBTopic topic);

    @Update
    void updateTopicData(DBTopic topic);

    /**
     * Room stores the boolean as 1 or 0, which the isbookmark = 1 filter in getBookmarkedTopic
     * relies on.
     */
    @Query("UPDATE topic SET isbookmark =:isBookmark WHERE topicTargetId = :mTargetId AND topicName=:mTitleName")
    void updateBookmark(boolean isBookmark, String mTargetId, String mTitleName);

    @Query("UPDATE topic SET titleId=:mTitleId WHERE topicTargetId = :mTargetId")
    void update(int mTitleId, String mTargetId);

    @Query("SELECT * FROM topic")
    List<DBTopic> getAll();

    /**
     * Only titles with downloadStatus 1 contribute topics, newest timestamp first.
     */
    @Query("SELECT topic.* FROM topic,title WHERE topic.titleId = title.titleId AND title.titleName LIKE :mTitleName AND title.downloadStatus = 1 ORDER BY topic.timestamp DESC")
    List<DBTopic> getAll(String mTitleName);

    @Query("SELECT * FROM Topic WHERE topicName LIKE :mTopicName")
    DBTopic getTopic(String mTopicName);

    @Query("SELECT isbookmark FROM topic WHERE topicName=:mTitleName")
    boolean isTopicBookmark(String mTitleName);

    @Query("SELECT topicId FROM topic WHERE topicName LIKE :mTopicName")
    int getTopicEntryRow(String mTopicName);

    /**
     * A topic with several text notes appears once per note.
     */
    @Query("SELECT topic.* FROM topic,Note WHERE topic.topicId = Note.topicId AND topic.titleId LIKE :titleId AND Note.noteData IS NOT NULL")
    List<DBTopic> getTopicWithTextNotes(int titleId);

    @Query("SELECT topic.* FROM topic,Note WHERE topic.topicId = Note.topicId AND topic.titleId LIKE :titleId AND Note.audioFilepath IS NOT NULL")
    List<DBTopic> getTopicWithAudioNotes(int titleId);

    @Query("SELECT * FROM topic WHERE isbookmark = 1 AND topic.titleId LIKE :titleId")
    List<DBTopic> getBookmarkedTopic(int titleId);

    @Query("SELECT * FROM topic ORDER BY timestamp DESC")
    List<DBTopic> getRecentTopics();
}
