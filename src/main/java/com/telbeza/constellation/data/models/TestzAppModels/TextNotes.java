/*
 * Plain mutable record for one note: its text, note id, date-time string, user id, question id,
 * edition, and the int in mIsAskAnExpertOrBookmark. All of these are set and read through
 * accessors with no checks.
 */
package com.telbeza.constellation.data.models.TestzAppModels;

public class TextNotes {

    private String mTextNotes;
    /**
     * Ints default to 0 and strings to null until set.
     */
    private int mNotesId;
    private String mDateTime;
    private int mUserId;
    /**
     * This is an int, not a boolean, so any value the caller stores is kept. This class gives no
     * meaning to particular numbers.
     */
    private int mIsAskAnExpertOrBookmark;
    private int mQuestionId;
    private String mEdition;

    public String getDateTime() {
        return mDateTime;
    }

    public String getEdition() {
        return mEdition;
    }

    public int getIsAskAnExpertOrBookmark() {
        return mIsAskAnExpertOrBookmark;
    }

    public int getNotesId() {
        return mNotesId;
    }

    public int getQuestionId() {
        return mQuestionId;
    }

    public String getTextNotes() {
        return mTextNotes;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setDateTime(String dateTime) {
        mDateTime = dateTime;
    }

    public void setEdition(String edition) {
        mEdition = edition;
    }

    public void setIsAskAnExpertOrBookmark(int isAskAnExpertOrBookmark) {
        mIsAskAnExpertOrBookmark = isAskAnExpertOrBookmark;
    }

    public void setNotesId(int notesId) {
        mNotesId = notesId;
    }

    public void setQuestionId(int questionId) {
        mQuestionId = questionId;
    }

    public void setTextNotes(String textNotes) {
        mTextNotes = textNotes;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }
}
