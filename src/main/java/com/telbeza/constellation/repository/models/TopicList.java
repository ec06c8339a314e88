/*
 * Wraps the top-level list of topic nodes that Gson reads from the JSON key "items". It passes
 * that list between Android components as a Parcelable, handing each element to TopicItem's parcel
 * code.
 */
package com.telbeza.constellation.repository.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TopicList implements Parcelable {

    public static final Creator<TopicList> CREATOR = new Creator<TopicList>() {
        @Override
        public TopicList createFromParcel(Parcel in) {
            return new TopicList(in);
        }

        @Override
        public TopicList[] newArray(int size) {
            return new TopicList[size];
        }
    };
    @SerializedName("items")
    @Expose
    private ArrayList<TopicItem> topicItems;

    protected TopicList(Parcel in) {
        topicItems = in.createTypedArrayList(TopicItem.CREATOR);
    }

    public TopicList() {
    }

    /**
     * Shallow copy through the copy constructor below: both objects hold the same list, and with
     * it every TopicItem.
     */
    @Override
    protected TopicList clone() {
        return new TopicList(this);
    }

    public ArrayList<TopicItem> getTopicItems() {
        return topicItems;
    }

    public void setTopicItems(ArrayList<TopicItem> topicItems) {

        this.topicItems = topicItems;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(topicItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    TopicList(TopicList topicList) {
        topicItems = topicList.topicItems;
    }

}
