/*
 * Holds one quiz's settings and results (ids, title, edition, timing values, selected section,
 * question groups as strings, and mode flags) and carries them between Android components as a
 * Parcelable. writeToParcel packs the fields into three arrays: eleven strings, four ints and five
 * booleans. The private Parcel constructor unpacks the same arrays by position, so both sides
 * share one fixed layout.
 */
package com.telbeza.constellation.data.models.TestzAppModels;

import android.os.Parcel;
import android.os.Parcelable;

public class Quiz implements Parcelable {
    private int quizId;
    private int userId;
    private String title;
    private int availableQuizTime;
    private int selectedQuizTime;
    private String edition;
    private String createdTime;
    private String completedTime;
    private String selectedSection;
    /**
     * The question groups are plain strings, and this class never parses or checks their inner
     * format.
     */
    private String questions;

    private String correctMAQuestions;
    private String correctQuestions;
    private String incorrectQuestions;
    private String skippedQuestions;
    private String unattemptedQuestions;
    /**
     * Five mode and completion flags, all defaulting to false and travelling together in one
     * boolean array.
     */
    private boolean isCompleted;
    private boolean isExamMode;
    private boolean isQuizMode;
    private boolean isTimedMode;
    private boolean isRandomMode;

    public Quiz(){

    }


    /**
     * Private, so only CREATOR builds a Quiz from a parcel. Each array is allocated at the exact
     * length written, because Parcel's readStringArray, readIntArray and readBooleanArray throw
     * when the stored length differs from the array passed in.
     */
    private Quiz(Parcel in) {
        // Index positions follow strArray in writeToParcel, not the field list. Index 6 is
        // correctQuestions and 7 is correctMAQuestions, the reverse of their declaration order, so
        // any change must follow the write side.
        String[] strArray = new String[11];
        in.readStringArray(strArray);
        title              = strArray[0];
        edition        = strArray[1];
        selectedSection        = strArray[2];
        questions        = strArray[3];
        createdTime        = strArray[4];
        completedTime  = strArray[5];
        correctQuestions   = strArray[6];
        correctMAQuestions  = strArray[7];
        incorrectQuestions= strArray[8];
        skippedQuestions   = strArray[9];
        unattemptedQuestions    = strArray[10];


        // Ints arrive in the order quizId, userId, selectedQuizTime, availableQuizTime. The
        // selected time comes before the available time here, although the fields are declared the
        // other way round.
        int[] intArray = new int[4];
        in.readIntArray(intArray);
        quizId          = intArray[0];
        userId          = intArray[1];
        selectedQuizTime          = intArray[2];
        availableQuizTime          = intArray[3];


        // Booleans arrive in the order exam, quiz, timed, random, then completed. Completed sits
        // last in the array but first among the declared flags.
        boolean[] boolArray = new boolean[5];
        in.readBooleanArray(boolArray);
        isExamMode          = boolArray[0];
        isQuizMode          = boolArray[1];
        isTimedMode          = boolArray[2];
        isRandomMode          = boolArray[3];
        isCompleted          = boolArray[4];
    }



    /**
     * Adding a field means extending one array here, enlarging the matching allocation in the
     * constructor and assigning the new index there. For example, a twelfth string needs new
     * String[12] and strArray[11]; otherwise the lengths differ and the read throws.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        String[] strArray = {title, edition, selectedSection, questions, createdTime, completedTime, correctQuestions, correctMAQuestions, incorrectQuestions, skippedQuestions, unattemptedQuestions};
        int[] intArray = {quizId,userId,  selectedQuizTime, availableQuizTime};
        boolean[] boolArray = {isExamMode, isQuizMode, isTimedMode, isRandomMode, isCompleted};
        // Write order is strings, then ints, then booleans, and the constructor reads in that same
        // order. Reordering only these three calls would make each read meet the wrong array type.
        parcel.writeStringArray(strArray);
        parcel.writeIntArray(intArray);
        parcel.writeBooleanArray(boolArray);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * QASession reads a Quiz back through readParcelable with Quiz's class loader, which resolves
     * to this CREATOR.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public Quiz createFromParcel(Parcel in) {
            return new Quiz(in);
        }
        @Override
        public Quiz[] newArray(int size) {
            return new Quiz[size];
        }
    };


    public int getAvailableQuizTime() {
        return availableQuizTime;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    public String getCorrectMAQuestions() {
        return correctMAQuestions;
    }

    public String getCorrectQuestions() {
        return correctQuestions;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getEdition() {
        return edition;
    }

    public String getIncorrectQuestions() {
        return incorrectQuestions;
    }

    public String getQuestions() {
        return questions;
    }

    public int getQuizId() {
        return quizId;
    }

    public int getSelectedQuizTime() {
        return selectedQuizTime;
    }

    public String getSelectedSection() {
        return selectedSection;
    }

    public String getSkippedQuestions() {
        return skippedQuestions;
    }

    public String getTitle() {
        return title;
    }

    public String getUnattemptedQuestions() {
        return unattemptedQuestions;
    }

    public int getUserId() {
        return userId;
    }
    public boolean isCompleted() {
        return isCompleted;
    }

    public boolean isExamMode() {
        return isExamMode;
    }

    public boolean isQuizMode() {
        return isQuizMode;
    }

    public boolean isRandomMode() {
        return isRandomMode;
    }

    public boolean isTimedMode() {
        return isTimedMode;
    }

    /**
     * Timing values are stored as given, with no unit or range check here.
     */
    public void setAvailableQuizTime(int availableQuizTime) {
        this.availableQuizTime = availableQuizTime;
    }

    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }

    public void setCompletedTime(String completedTime) {
        this.completedTime = completedTime;
    }

    public void setCorrectMAQuestions(String correctMAQuestions) {
        this.correctMAQuestions = correctMAQuestions;
    }

    public void setCorrectQuestions(String correctQuestions) {
        this.correctQuestions = correctQuestions;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public void setExamMode(boolean examMode) {
        isExamMode = examMode;
    }

    public void setIncorrectQuestions(String incorrectQuestions) {
        this.incorrectQuestions = incorrectQuestions;
    }

    public void setQuestions(String questions) {
        this.questions = questions;
    }

    public void setQuizId(int quizId) {
        this.quizId = quizId;
    }

    public void setQuizMode(boolean quizMode) {
        isQuizMode = quizMode;
    }

    public void setRandomMode(boolean randomMode) {
        isRandomMode = randomMode;
    }

    public void setSelectedQuizTime(int selectedQuizTime) {
        this.selectedQuizTime = selectedQuizTime;
    }

    public void setSelectedSection(String selectedSection) {
        this.selectedSection = selectedSection;
    }

    public void setSkippedQuestions(String skippedQuestions) {
        this.skippedQuestions = skippedQuestions;
    }

    public void setTimedMode(boolean timedMode) {
        isTimedMode = timedMode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnattemptedQuestions(String unattemptedQuestions) {
        this.unattemptedQuestions = unattemptedQuestions;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
