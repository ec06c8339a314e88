/*
 * Holds one question of a quiz: its HTML text, option counts, plain and two-sided option maps,
 * correct options, answer, rationale and the learner's attempt state. Values go in through setters
 * and come out through getters. The class can also move between Android components as a
 * Parcelable, where the Parcel constructor reads fields in exactly the order writeToParcel wrote
 * them. Only the id, the scalar strings and counts, the correct-options list and the attempt state
 * are written. The three option maps and the JSON object are not, so a question rebuilt from a
 * parcel has them null.
 */
package com.telbeza.constellation.repository.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Question implements Parcelable {

    /**
     * Option counts kept apart from the maps below; nothing in this class ties these numbers to
     * the sizes of those maps.
     */
    private int mNumberOfOptions;
    private int mNumberOfOptionsLHS;
    private int mNumberOfOptionsRHS;
    /**
     * Boxed so that an absent id can be told apart from zero; the parcel format keeps that
     * difference with a flag byte before the value.
     */
    private Integer mId;
    private Map<String, String> mOptions;
    private Map<String, String> mOptionsLHS;
    private Map<String, String> mOptionsRHS;
    private String mQuestionHtml;
    private String mAnswer;
    private String mRationale;
    private String mLayout;
    private String mComplexity;
    private List<String> mCorrectOptions;
    private String mTypeId;
    /**
     * Held in memory only; it is neither written to nor read from a parcel.
     */
    private JSONObject mQuestionJSON;
    /**
     * Attempt state, whether the learner answered and what they chose; unlike the option maps,
     * both are kept across parceling.
     */
    private boolean isAttempted;
    private String AttemptedAnswer;

    public Question() {
    }

    protected Question(Parcel in) {
        // Reads the flag byte from writeToParcel: 0 means no int follows and the id stays null,
        // while any other value means the int id comes next. For example, id 42 is read as byte 1
        // and then int 42.
        if (in.readByte() == 0) {
            mId = null;
        } else {
            mId = in.readInt();
        }
        mQuestionHtml = in.readString();
        mNumberOfOptions = in.readInt();
        mNumberOfOptionsLHS = in.readInt();
        mNumberOfOptionsRHS = in.readInt();
        // Reads the list written by writeStringList; a null list written there comes back null
        // here.
        mCorrectOptions = in.createStringArrayList();
        mAnswer = in.readString();
        mRationale = in.readString();
        mLayout = in.readString();
        mComplexity = in.readString();
        mTypeId = in.readString();
        isAttempted = in.readByte() != 0;
        AttemptedAnswer = in.readString();
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here must match a read in the Parcel constructor at the same position. A
        // field added to one side but not the other shifts every later read onto the wrong bytes.
        if (mId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(mId);
        }
        dest.writeString(mQuestionHtml);
        dest.writeInt(mNumberOfOptions);
        dest.writeInt(mNumberOfOptionsLHS);
        dest.writeInt(mNumberOfOptionsRHS);
        dest.writeStringList(mCorrectOptions);
        dest.writeString(mAnswer);
        dest.writeString(mRationale);
        dest.writeString(mLayout);
        dest.writeString(mComplexity);
        dest.writeString(mTypeId);
        // Booleans travel as one byte, 1 for true and 0 for false; the constructor treats any
        // nonzero byte as true.
        dest.writeByte((byte) (isAttempted ? 1 : 0));
        dest.writeString(AttemptedAnswer);
    }

    public String getAnswer() {
        return mAnswer;
    }

    public String getAttemptedAnswer() {
        return AttemptedAnswer;
    }

    public String getComplexity() {
        return mComplexity;
    }

    public List<String> getCorrectOptions() {
        return this.mCorrectOptions;
    }

    public Integer getId() {
        return mId;
    }

    public String getLayout() {
        return mLayout;
    }

    public int getNumberOfOptions() {
        return this.mNumberOfOptions;
    }

    public int getNumberOfOptionsLHS() {
        return this.mNumberOfOptionsLHS;
    }

    public int getNumberOfOptionsRHS() {
        return this.mNumberOfOptionsRHS;
    }

    public Map<String, String> getOptions() {
        return this.mOptions;
    }

    public Map<String, String> getOptionsLHS() {
        return this.mOptionsLHS;
    }

    public Map<String, String> getOptionsRHS() {
        return this.mOptionsRHS;
    }

    public String getQuestionHtml() {
        return mQuestionHtml;
    }

    public JSONObject getQuestionJSON() {
        return mQuestionJSON;
    }

    public String getRationale() {
        return mRationale;
    }

    public String getTypeId() {
        return this.mTypeId;
    }

    public boolean isAttempted() {
        return isAttempted;
    }

    public void setAnswer(String answer) {
        this.mAnswer = answer;
    }

    public void setAttempted(boolean attempted) {
        isAttempted = attempted;
    }

    public void setAttemptedAnswer(String attemptedAnswer) {
        AttemptedAnswer = attemptedAnswer;
    }

    public void setComplexity(String complexity) {
        this.mComplexity = complexity;
    }

    public void setCorrectOptions(List<String> correctOptions) {
        this.mCorrectOptions = correctOptions;
    }

    public void setId(Integer id) {
        this.mId = id;
    }

    public void setLayout(String layout) {
        this.mLayout = layout;
    }

    public void setNumberOfOptions(int numberOfOptions) {
        this.mNumberOfOptions = numberOfOptions;
    }

    public void setNumberOfOptionsLHS(int numberOfOptionsLHS) {
        this.mNumberOfOptionsLHS = numberOfOptionsLHS;
    }

    public void setNumberOfOptionsRHS(int numberOfOptionsRHS) {
        this.mNumberOfOptionsRHS = numberOfOptionsRHS;
    }

    public void setOptions(Map<String, String> options) {
        this.mOptions = options;
    }

    public void setOptionsLHS(Map<String, String> options) {
        this.mOptionsLHS = options;
    }

    public void setOptionsRHS(Map<String, String> options) {
        this.mOptionsRHS = options;
    }

    public void setQuestionHtml(String questionHtml) {
        this.mQuestionHtml = questionHtml;
    }

    public void setQuestionJSON(JSONObject QuestionJSON) {
        this.mQuestionJSON = QuestionJSON;
    }

    public void setRationale(String rationale) {
        this.mRationale = rationale;
    }

    public void setTypeId(String typeId) {
        this.mTypeId = typeId;
    }

}
