/*
 * Names one list by display name, file name, type and ordinal, and can hold its parsed JSON root
 * and Item tree in memory. Only the four descriptive fields cross a Parcel, in the order ordinal,
 * display name, file name, type; the root and items are attached separately through setRoot and
 * setItems. unloadJson drops both references to release the loaded content while keeping the
 * descriptive fields, so getRoot and getItems return null until they are set again.
 */
package com.telbeza.constellation.repository.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONObject;

public class HierarchicalList implements Parcelable, Comparable<HierarchicalList> {
    private int mOrdinal;
    private String mDisplayName;
    private String mFileName;
    private String mType;

    private JSONObject mRoot;

    private List<Item> mItems;

    public HierarchicalList() {
    }

    public static final Creator<HierarchicalList> CREATOR = new Creator<HierarchicalList>() {
        @Override
        public HierarchicalList createFromParcel(Parcel in) {
            return new HierarchicalList(in);
        }

        @Override
        public HierarchicalList[] newArray(int size) {
            return new HierarchicalList[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes: the int first, then the three strings.
     */
    public HierarchicalList(Parcel in) {
        mOrdinal = in.readInt();
        mDisplayName = in.readString();
        mFileName = in.readString();
        mType = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mOrdinal);
        dest.writeString(mDisplayName);
        dest.writeString(mFileName);
        dest.writeString(mType);
    }

    @Override
    public int compareTo(HierarchicalList compareList) {
        // Orders by display name, case-sensitive, so "Zeta" sorts before "alpha" because uppercase
        // letters compare lower; a null display name throws NullPointerException.
        return mDisplayName.compareTo(compareList.getDisplayName());
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getFileName() {
        return mFileName;
    }

    public List<Item> getItems() {
        return mItems;
    }

    public int getOrdinal() {
        return mOrdinal;
    }

    public JSONObject getRoot() {
        return mRoot;
    }

    public String getType() {
        return mType;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public void setItems(List<Item> items) {
        mItems = items;
    }

    public void setOrdinal(int ordinal) {
        mOrdinal = ordinal;
    }

    public void setRoot(JSONObject root) {
        mRoot = root;
    }

    public void setType(String type) {
        mType = type;
    }

    public void unloadJson() {
        mRoot = null;
        mItems = null;
    }
}
