/*
 * Records one visited topic (target id, anchor, title and URL) so it can be passed between Android
 * components as a Parcelable and sorted by title. The parcel constructor and writeToParcel must
 * stay in step, and CREATOR links them for the framework.
 */
package com.telbeza.constellation.data.models.TestzAppModels;

import android.os.Parcel;
import android.os.Parcelable;

public class HistoryItem implements Parcelable,Comparable<HistoryItem>{

    private String mTargetId;
    private String mAnchor;
    private String mTopicTitle;
    private String mTopicURL;

    /**
     * Leaves every field null, so a title must be set before this item is sorted or compared.
     */
    public HistoryItem(){

    }

    /**
     * Reads target id, title, anchor and topic URL, in the order writeToParcel writes them.
     */
    public HistoryItem(Parcel parcel){
        this.mTargetId = parcel.readString();
        this.mTopicTitle = parcel.readString();
        this.mAnchor = parcel.readString();
        this.mTopicURL = parcel.readString();

    }

    /**
     * All four values are untagged strings. Swapping two writes here without swapping the matching
     * reads would silently exchange, for example, the title and the anchor rather than fail.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mTargetId);
        parcel.writeString(mTopicTitle);
        parcel.writeString(mAnchor);
        parcel.writeString(mTopicURL);
    }

    /**
     * Orders items by topic title using String.compareTo, which is case-sensitive: "Zinc" sorts
     * before "apple" because 'Z' (90) is lower than 'a' (97). This item's title must be non-null,
     * and a null title on the other item throws NullPointerException.
     */
    @Override
    public int compareTo(HistoryItem historyItem) {
        return this.mTopicTitle.compareTo(historyItem.getTopicTitle());
    }

    @Override
    public int describeContents() {
        return 0;
    }
    public static final Parcelable.Creator<HistoryItem> CREATOR = new Parcelable.Creator<HistoryItem>() {
        public HistoryItem createFromParcel(Parcel in) {
            return new HistoryItem(in);
        }

        public HistoryItem[] newArray(int size) {
            return new HistoryItem[size];
        }
    };

    public String getAnchor() {
        return mAnchor;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public String getTopicTitle() {
        return mTopicTitle;
    }

    public String getTopicURL() {
        return mTopicURL;
    }

    public void setAnchor(String anchor) {
        mAnchor = anchor;
    }

    public void setTargetId(String targetId) {
        mTargetId = targetId;
    }

    public void setTopicTitle(String topicTitle) {
        mTopicTitle = topicTitle;
    }

    public void setTopicURL(String topicURL) {
        mTopicURL = topicURL;
    }
}
