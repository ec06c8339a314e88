/*
 * Holds a visited topic's target id, title, anchor and URL. It can be written to an Android Parcel
 * and rebuilt from one, and it sorts by topic title.
 */
package com.telbeza.constellation.data.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model class of topic which is visited as a history
 */
public class HistoryItem implements Parcelable, Comparable<HistoryItem> {
  private String mAnchor;
  private String mTargetId;
  private String mTopicTitle;
  private String mTopicURL;

  public HistoryItem() {
  }

  //Recreates an instance of HistoryItem from a Parcel
  public HistoryItem(Parcel parcel) {
    mTargetId = parcel.readString();
    mTopicTitle = parcel.readString();
    mAnchor = parcel.readString();
    mTopicURL = parcel.readString();
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mTargetId);
    dest.writeString(mTopicTitle);
    dest.writeString(mAnchor);
    dest.writeString(mTopicURL);
  }

  /**
   * Uses String.compareTo, which is case-sensitive and compares UTF-16 values, so "Zeta" sorts
   * before "alpha". A null title on either side throws NullPointerException.
   */
  @Override public int compareTo(HistoryItem another) {
    return this.mTopicTitle.compareTo(another.getTopicTitle());
  }

  @Override public int describeContents() {
    return 0;
  }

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

  public void setAnchor(String mAnchor) {
    this.mAnchor = mAnchor;
  }

  public void setTargetId(String mTargetId) {
    this.mTargetId = mTargetId;
  }

  public void setTopicTitle(String topicTitle) {
    this.mTopicTitle = topicTitle;
  }

  public void setTopicURL(String topicURL) {
    this.mTopicURL = topicURL;
  }

  /**
   * Android uses this static CREATOR to rebuild items from a Parcel, calling the Parcel
   * constructor for each one.
   */
  public static final Creator<HistoryItem> CREATOR = new Creator<HistoryItem>() {
    @Override public HistoryItem createFromParcel(Parcel source) {
      return new HistoryItem(source);
    }

    @Override public HistoryItem[] newArray(int size) {
      return new HistoryItem[size];
    }
  };
}
