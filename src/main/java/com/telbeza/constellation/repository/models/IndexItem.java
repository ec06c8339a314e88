/*
 * Maps one index entry from JSON through Gson, binding the keys "Name", "File", "items" and "Type"
 * to the fields below, and can be parceled and cloned. The nested TopicList travels inside the
 * Parcel as its own Parcelable, between the file name and the type.
 */
package com.telbeza.constellation.repository.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class IndexItem implements Parcelable {

    @SerializedName("Name")
    private String DisplayName ;

    @SerializedName("File")
    private String FileName ;

    @SerializedName("items")
    private TopicList Items;

    @SerializedName("Type")
    private String Type;

    protected IndexItem(Parcel in) {
        DisplayName = in.readString();
        FileName = in.readString();
        // TopicList's class loader lets the nested Parcelable be rebuilt; this read sits between
        // the two leading strings and Type, matching writeToParcel.
        Items = in.readParcelable(TopicList.class.getClassLoader());
        Type = in.readString();
    }

    public static final Creator<IndexItem> CREATOR = new Creator<IndexItem>() {
        @Override
        public IndexItem createFromParcel(Parcel in) {
            return new IndexItem(in);
        }

        @Override
        public IndexItem[] newArray(int size) {
            return new IndexItem[size];
        }
    };

    public IndexItem(){

    }

    /**
     * Copies the strings by reference and asks TopicList for its own clone; a source whose Items
     * is null makes this throw NullPointerException.
     */
    IndexItem(IndexItem source) {
        DisplayName = source.DisplayName ;
        FileName = source.FileName ;
        Items = source.Items.clone() ;
        Type = source.Type ;
    }

    /**
     * Builds the copy through the copy constructor instead of calling super.clone.
     */
    @Override
    public IndexItem clone() {
        return new IndexItem(this) ;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public String getFileName() {
        return FileName;
    }

    public TopicList getItems() {
        return Items;
    }

    public String getType() {
        return Type;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public void setItems(TopicList items) {
        Items = items;
    }

    public void setType(String type) {
        Type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(DisplayName);
        dest.writeString(FileName);
        dest.writeParcelable(Items, flags);
        dest.writeString(Type);
    }
}
