/*
 * Holds a topic's URL, target id and title, moves between Android components as a Parcelable, and
 * sorts by title.
 */
package com.telbeza.constellation.repository.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Topic implements Parcelable, Comparable<Topic> {

    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
    private String mTopicUrl;
    private String mTargetId;
    private String mTopicTitle;

    public Topic() {
    }

    /**
     * Reads target id, URL and title in that order, the same order writeToParcel writes them,
     * which is not the field declaration order.
     */
    public Topic(Parcel in) {
        mTargetId = in.readString();
        mTopicUrl = in.readString();
        mTopicTitle = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTargetId);
        dest.writeString(mTopicUrl);
        dest.writeString(mTopicTitle);
    }

    /**
     * Orders topics by title with String.compareTo, so the sort is case-sensitive by character
     * code; for example "Zebra" sorts before "apple". Both titles must be non-null, or a
     * NullPointerException is thrown.
     */
    @Override
    public int compareTo(Topic topic) {
        return mTopicTitle.compareTo(topic.getTopicTitle());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public String getTopicTitle() {
        return mTopicTitle;
    }

    public String getTopicUrl() {
        return mTopicUrl;
    }

    public void setTargetId(String targetId) {
        mTargetId = targetId;
    }

    public void setTopicTitle(String topicTitle) {
        mTopicTitle = topicTitle;
    }

    public void setTopicUrl(String topicUrl) {
        mTopicUrl = topicUrl;
    }

}
