/*
 * Describes one edition: an identifier, a long display name, a media URL and its in-app products.
 * Editions sort by identifier through compareTo, so sorting a list orders them by the id string's
 * natural, case-sensitive order. Parcel transfer covers the id and the display name, in that order
 * on both sides.
 */
package com.telbeza.constellation.repository.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Edition implements Parcelable, Comparable<Edition> {
    private String mEditionId;
    private String mLongDisplayName;
    private String mMediaURL;

    private ArrayList<InAppProduct> mInAppProducts;

    public Edition() {

    }

    public static final Creator<Edition> CREATOR = new Creator<Edition>() {
        @Override
        public Edition createFromParcel(Parcel in) {
            return new Edition(in);
        }

        @Override
        public Edition[] newArray(int size) {
            return new Edition[size];
        }
    };

    /**
     * Reads the two strings in the order writeToParcel writes them; the media URL and product list
     * are not read here and start as null.
     */
    public Edition(Parcel in) {
        mEditionId = in.readString();
        mLongDisplayName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mEditionId);
        dest.writeString(mLongDisplayName);
    }

    @Override
    public int compareTo(Edition compareEdition) {
        // Lexicographic String comparison, so an id of "10" sorts before "9"; a null id on either
        // side throws NullPointerException.
        return mEditionId.compareTo(compareEdition.getEditionId());
    }

    public String getEditionId() {
        return mEditionId;
    }

    public ArrayList<InAppProduct> getInAppProducts() {
        return mInAppProducts;
    }

    public String getLongDisplayName() {
        return mLongDisplayName;
    }

    public String getMediaURL() {
        return mMediaURL;
    }

    public void setEditionId(String editionId) {
        mEditionId = editionId;
    }

    public void setInAppProducts(ArrayList<InAppProduct> inAppProducts) {
        mInAppProducts = inAppProducts;
    }

    public void setLongDisplayName(String longDisplayName) {
        mLongDisplayName = longDisplayName;
    }

    public void setMediaURL(String mediaURL) {
        mMediaURL = mediaURL;
    }
}
