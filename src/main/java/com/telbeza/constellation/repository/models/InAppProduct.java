/*
 * Carries one in-app product id with its iOS and Android price strings and parcels all three. The
 * Parcel constructor reads product id, iOS price and Android price in exactly the order
 * writeToParcel writes them; changing one side alone would put values into the wrong fields.
 */
package com.telbeza.constellation.repository.models;

import android.os.Parcel;
import android.os.Parcelable;

public class InAppProduct implements Parcelable {
    private String mProductId;
    /**
     * Prices stay as the strings supplied; nothing here parses or formats them.
     */
    private String mPriceIOS;
    private String mPriceAndroid;

    public InAppProduct(Parcel in) {
        mProductId = in.readString();
        mPriceIOS = in.readString();
        mPriceAndroid = in.readString();
    }

    public static final Creator<InAppProduct> CREATOR = new Creator<InAppProduct>() {
        @Override
        public InAppProduct createFromParcel(Parcel in) {
            return new InAppProduct(in);
        }

        @Override
        public InAppProduct[] newArray(int size) {
            return new InAppProduct[size];
        }
    };

    /**
     * Leaves all three fields null until the setters run.
     */
    public InAppProduct() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mProductId);
        dest.writeString(mPriceIOS);
        dest.writeString(mPriceAndroid);
    }

    public String getPriceAndroid() {
        return mPriceAndroid;
    }

    public String getPriceIOS() {
        return mPriceIOS;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setPriceAndroid(String priceAndroid) {
        mPriceAndroid = priceAndroid;
    }

    public void setPriceIOS(String priceIOS) {
        mPriceIOS = priceIOS;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }
}
