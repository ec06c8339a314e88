/*
 * Holds one record of a user's progress on a question: user and question ids, an edition, a
 * date-time string, an integer status and an answer string, each reached through plain accessors.
 * It implements Parcelable with a CREATOR that builds instances through the Parcel constructor.
 */
package com.telbeza.constellation.data.models.TestzAppModels;

import android.os.Parcel;
import android.os.Parcelable;

public class QuestionStatus implements Parcelable{

    /**
     * The int fields default to 0 and the strings to null until their setters run.
     */
    private int mUserId;
    private String mDateTime;
    private String mEdition;
    private int mQuestionId;
    private int mStatus;
    private String mAnswer;

    public QuestionStatus() {

    }

    public QuestionStatus(Parcel source) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    public static final Parcelable.Creator<QuestionStatus> CREATOR = new Parcelable.Creator<QuestionStatus>() {
        public QuestionStatus createFromParcel(Parcel source) {
            return new QuestionStatus(source);
        }
        public QuestionStatus[] newArray(int size) {
            return new QuestionStatus[size];
        }
    };

    public String getAnswer() {
        return mAnswer;
    }

    public String getDateTime() {
        return mDateTime;
    }

    public String getEdition() {
        return mEdition;
    }

    public int getQuestionId() {
        return mQuestionId;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setAnswer(String answer) {
        mAnswer = answer;
    }

    public void setDateTime(String dateTime) {
        mDateTime = dateTime;
    }

    public void setEdition(String edition) {
        mEdition = edition;
    }

    public void setQuestionId(int questionId) {
        mQuestionId = questionId;
    }

    /**
     * The status code is stored as given, and no range is checked here.
     */
    public void setStatus(int status) {
        mStatus = status;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }
}
