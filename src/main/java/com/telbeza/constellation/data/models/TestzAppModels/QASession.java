/*
 * Bundles what a question-and-answer screen needs: the questions, an integer list, file paths for
 * HTML and images, the question to open first, and a Quiz with a flag marking quiz sessions. It is
 * passed as a Parcelable, so the parcel constructor and writeToParcel must handle the same seven
 * values in the same order. Question and Quiz supply their own parcel formats.
 */
package com.telbeza.constellation.data.models.TestzAppModels;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbeza.constellation.repository.models.Question;

import java.util.ArrayList;

public class QASession implements Parcelable{
    private ArrayList<Question> mQuestionList;
    /**
     * Starts empty so that a freshly built session has a usable list. Reading from a parcel or
     * calling the setter replaces this instance.
     */
    private ArrayList<Integer> mQuestionIndexList = new ArrayList<>();
    private String mPathForHTMLFiles;
    private ArrayList<String> mPathForImageFiles;
    private int questionIndexToOpen;
    private boolean isQuizSession;
    private Quiz mQuiz;

    public QASession() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: questions, HTML path, image paths, index to
     * open, quiz flag, quiz, question ids.
     */
    protected QASession(Parcel in) {
        mQuestionList = in.createTypedArrayList(Question.CREATOR);
        mPathForHTMLFiles =
        in.readString();
        mPathForImageFiles =
        in.createStringArrayList();
        questionIndexToOpen =
        in.readInt();
        isQuizSession =
        in.readByte() != 0;
        // readParcelable needs a class loader that can see Quiz. A null mQuiz written by
        // writeParcelable comes back as null.
        mQuiz = in.readParcelable(Quiz.class.getClassLoader());
        // readArrayList returns an untyped list, and this works because writeList stored each
        // element as a tagged Integer.
        mQuestionIndexList = in.readArrayList(Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mQuestionList);
        dest.writeString(mPathForHTMLFiles);
        dest.writeStringList(mPathForImageFiles);
        dest.writeInt(questionIndexToOpen);
        // The flag is written as a single byte, 1 for true and 0 for false, matching the != 0 test
        // on read.
        dest.writeByte((byte) (isQuizSession ? 1 : 0));
        dest.writeParcelable(mQuiz, flags);
        dest.writeList(mQuestionIndexList);
    }

    public static final Creator<QASession> CREATOR = new Creator<QASession>() {
        @Override
        public QASession createFromParcel(Parcel in) {
            return new QASession(in);
        }

        @Override
        public QASession[] newArray(int size) {
            return new QASession[size];
        }
    };

    /**
     * Searches linearly for the first question whose getId() equals the argument, so the argument
     * is compared with ids, not list positions. For example, with ids 4, 7 and 9, passing 7
     * returns the second question and passing 1 returns null. The question list must be set first,
     * since the loop iterates it directly.
     */
    public Question getQuestion(int questionIndexToOpen) {
        for (Question q: mQuestionList){
            if(q.getId()==questionIndexToOpen){
                return q;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getQuestionIndexToOpen() {
        return questionIndexToOpen;
    }

    public String getmPathForHTMLFiles() {
        return mPathForHTMLFiles;
    }

    public ArrayList<String> getmPathForImageFiles() {
        return mPathForImageFiles;
    }

    public ArrayList<Integer> getmQuestionIndexList() {
        return mQuestionIndexList;
    }

    public ArrayList<Question> getmQuestionList() {
        return mQuestionList;
    }

    public Quiz getmQuiz() {
        return mQuiz;
    }

    public boolean isQuizSession() {
        return isQuizSession;
    }

    public void setQuestionIndexToOpen(int questionIndexToOpen) {
        this.questionIndexToOpen = questionIndexToOpen;
    }

    public void setQuizSession(boolean quizSession) {
        isQuizSession = quizSession;
    }

    public void setmPathForHTMLFiles(String mPathForHTMLFiles) {
        this.mPathForHTMLFiles = mPathForHTMLFiles;
    }

    public void setmPathForImageFiles(ArrayList<String> mPathForImageFiles) {
        this.mPathForImageFiles = mPathForImageFiles;
    }

    public void setmQuestionIndexList(ArrayList<Integer> mQuestionIndexList) {
        this.mQuestionIndexList = mQuestionIndexList;
    }

    public void setmQuestionList(ArrayList<Question> mQuestionList) {
        this.mQuestionList = mQuestionList;
    }

    public void setmQuiz(Quiz mQuiz) {
        this.mQuiz = mQuiz;
    }
}
