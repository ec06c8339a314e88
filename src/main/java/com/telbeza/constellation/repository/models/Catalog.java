/*
 * Holds a catalog snapshot: a last-updated timestamp string, a special-feature text and an array
 * of products. Fields change only through the setters, and each getter returns the stored
 * reference as is, so the products array is shared with the caller.
 */
package com.telbeza.constellation.repository.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Catalog implements Parcelable {
    private String mLastUpdatedDateTime;

    private String mSpecialFeatureText;

    /**
     * Null until setProducts is called, so callers iterating it should check first.
     */
    private Product[] mProducts;

    public Catalog(Parcel parcel) {

    }

    public static final Creator<Catalog> CREATOR = new Creator<Catalog>() {
        @Override
        public Catalog createFromParcel(Parcel parcel) {
            return new Catalog(parcel);
        }

        @Override
        public Catalog[] newArray(int i) {
            return new Catalog[i];
        }
    };

    public Catalog() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    public String getLastUpdatedDateTime() {
        return mLastUpdatedDateTime;
    }

    public Product[] getProducts() {
        return mProducts;
    }

    /**
     * The getter and setter are named for special features but read and write the
     * mSpecialFeatureText field.
     */
    public String getSpecialFeatures() {
        return mSpecialFeatureText;
    }

    public void setLastUpdatedDateTime(String lastUpdatedDateTime) {
        mLastUpdatedDateTime = lastUpdatedDateTime;
    }

    public void setProducts(Product[] products) {
        mProducts = products;
    }

    public void setSpecialFeatures(String specialFeatures) {
        mSpecialFeatureText = specialFeatures;
    }

}
