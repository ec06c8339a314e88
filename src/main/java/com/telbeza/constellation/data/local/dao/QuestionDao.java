/*
 * Declares Room access to questions and to the quizquestionsmapping and review tables they join
 * with. Besides insert, delete, update and reads of all questions or one question, most queries
 * return lists of question ids. These lists cover the questions in a quiz, optionally limited to a
 * topic, and the questions whose review row is flagged bookmarked, skipped, incorrect, correct or
 * correct by attempt, many of them with a second overload that also filters by quiz. Other queries
 * read a mapping status, a locked list, questions with topic notes and one topicNotesId.
 */
package com.telbeza.constellation.data.local.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.telbeza.constellation.data.local.entities.DBQuestion;

import java.util.List;

@Dao
public interface QuestionDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(DBQuestion... entities);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(DBQuestion entities);

    @Delete
    void delete(DBQuestion questions);

    @Update
    int update(DBQuestion... questions);

    @Query("select * from question")
    List<DBQuestion> getAll();

    /**
     * Returns the question only when both its topicId and its questionId match.
     */
    @Query("select * from question where topicId = :topicID and questionId = :questionId")
    DBQuestion getQuestion(int topicID, int questionId);

    /**
     * The subquery keeps only the quiz's questions that belong to the topic. Example: quiz 3 maps
     * questions 10 and 11, only 10 is in topic 2, so the result is [10].
     */
    @Query("SELECT qm.questionId FROM quizquestionsmapping qm WHERE qm.quizId = :mQQuizId and qm.questionId in \n" +
            "(SELECT qm.questionId from quizquestionsmapping qm,question q WHERE q.questionId = qm.questionId AND q.topicId = :mQTopicId)")
    List<Integer> getQuizQuestions(int mQQuizId, int mQTopicId);

    @Query("SELECT qm.questionId FROM quiz q,quizquestionsmapping qm WHERE q.quizId = qm.quizId AND q.quizId = :mQQuizId")
    List<Integer> getQuizQuestions(int mQQuizId);

    /**
     * Reads the status stored for one question in one quiz; the int result is 0 when no mapping
     * row exists.
     */
    @Query("SELECT qm.status FROM quizquestionsmapping qm WHERE qm.quizId = :mQQuizId AND qm.questionId = :mQQuesID")
    int getQuizQuestionStatus(int mQQuizId, int mQQuesID);

    /**
     * Review flags are compared with the text 'TRUE', so a review row matches only when it holds
     * exactly that string.
     */
    @Query("select q.questionId from question q, review r where q.topicId = :mtopicId and q.questionId = r.questionId and r.isBookmarked = 'TRUE'")
    List<Integer> getBookmarkedQuestions(int mtopicId);

    @Query("select q.questionId from question q, review r where q.topicId = :mtopicId and q.questionId = r.questionId and r.isSkipped = 'TRUE'")
    List<Integer> getSkippedQuestions(int mtopicId);

    /**
     * The quiz variant also requires the question to be mapped to that quiz through
     * quizquestionsmapping.
     */
    @Query("select q.questionId from question q, quizquestionsmapping q_map, review r where q.topicId = :mTopicId and q_map.quizId = :mQuizId and r.questionId = q_map.questionId and q.questionId = r.questionId and r.isSkipped = 'TRUE'")
    List<Integer> getSkippedQuestions(int mTopicId, int mQuizId);

    @Query("select q.questionId from question q, review r where q.topicId = :mtopicId and q.questionId = r.questionId and r.isIncorrect = 'TRUE'")
    List<Integer> getIncorrectQuestions(int mtopicId);

    @Query("select q.questionId from question q, quizquestionsmapping q_map, review r where q.topicId = :mTopicId and q_map.quizId = :mQuizId and r.questionId = q_map.questionId and q.questionId = r.questionId and r.isIncorrect = 'TRUE'")
    List<Integer> getIncorrectQuestions(int mTopicId, int mQuizId);

    @Query("select q.questionId from question q, review r where q.topicId = :mtopicId and q.questionId = r.questionId and r.isCorrect = 'TRUE'")
    List<Integer> getCorrectQuestions(int mtopicId);

    @Query("select q.questionId from question q, quizquestionsmapping q_map, review r where q.topicId = :mTopicId and q_map.quizId = :mQuizId and r.questionId = q_map.questionId and q.questionId = r.questionId and r.isCorrect = 'TRUE'")
    List<Integer> getCorrectQuestions(int mTopicId, int mQuizId);

    /**
     * This quiz variant checks only isCorrectAfterAttemp2, whereas the topic-only overload below
     * accepts either attempt flag.
     */
    @Query("select q.questionId from question q, quizquestionsmapping q_map, review r where q.topicId = :mTopicId AND q_map.quizId = :mQuizId and r.questionId = q_map.questionId and q.questionId = r.questionId and r.isCorrectAfterAttemp2 = 'TRUE'")
    List<Integer> getCorrectMultipleAttemptQuestions(int mTopicId, int mQuizId);

    @Query("select q.questionId from question q, review r where q.topicId = :mTopicId and q.questionId = r.questionId and (r.isCorrectAfterAttemp1 = 'TRUE' OR r.isCorrectAfterAttemp2 = 'TRUE')")
    List<Integer> getCorrectMultipleAttemptQuestions(int mTopicId);

    /**
     * Filters directly on the Question columns titleId and quizId; questionStatus 0 marks a
     * question as unattempted here.
     */
    @Query("SELECT questionId FROM Question WHERE titleId = :mTitleId AND quizId = :mQuizId AND questionStatus = 0")
    List<Integer> getUnattemptedQuestions(int mTitleId, int mQuizId);

    /**
     * Spans all quizzes, with no topic or quiz filter: any question whose mapping status is 2 is
     * listed.
     */
    @Query("select q.questionId from question q, quizquestionsmapping qm where qm.questionId = q.questionId and qm.status = 2")
    List<Integer> getQuestionsLockedInquiz();

    /**
     * Excludes both NULL and empty-string topicNotes, so only questions with real note text are
     * returned.
     */
    @Query("select * from question q where q.topicNotes is not Null and q.topicNotes !=''")
    List<DBQuestion> getQuestionWithNotes();

    /**
     * limit 1 picks a single question that has a non-empty topicNotesId and returns that id, or 0
     * when none exists.
     */
    @Query("select topicNotesId from question where topicNotesId is not null and topicNotesId !='' limit 1")
    int getQuestionAskAnExpertStatus();
}
