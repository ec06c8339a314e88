/*
 * Holds one purchasable bundle, its included titles and its purchase state, and moves it between
 * Android components as a Parcel. writeToParcel and the Parcel constructor must handle the nine
 * fields in the same order, because a Parcel is read back by position; adding or reordering a
 * field on one side alone shifts every later read. The titles list is written and read as a typed
 * list through the Title class's CREATOR.
 */
package com.telbeza.constellation.repository.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Bundles implements Parcelable {
    private String Title ;
    private String Edition ;
    private String MarketingDetails ;
    private String Retired ;
    private String MarketingImage ;
    private String ProductID ;

    /**
     * Each element is parceled through its own writeToParcel and rebuilt by Title.CREATOR; a null
     * list is written as null and read back as null.
     */
    private ArrayList<Title> TitlesList ;

    private String Price_Android ;

    /**
     * Stored as an int and reached through two accessor pairs, getPurchaseStatus/isPurchased and
     * setPurchaseStatus/setPurchased, which all touch this same field.
     */
    private int PurchaseStatus ;

    public Bundles() {

    }


    /**
     * Called by CREATOR.createFromParcel; reads the six strings, the typed list, the price string
     * and the int in exactly the order writeToParcel writes them.
     */
    protected Bundles(Parcel in) {
        Title = in.readString();
        Edition = in.readString();
        MarketingDetails = in.readString();
        Retired = in.readString();
        MarketingImage = in.readString();
        ProductID = in.readString();
        // Qualified because the Title field shadows the Title class here
        TitlesList = in.createTypedArrayList(com.telbeza.constellation.repository.models.Title.CREATOR);
        Price_Android = in.readString();
        PurchaseStatus = in.readInt() ;
    }

    public static final Creator<Bundles> CREATOR = new Creator<Bundles>() {
        @Override
        public Bundles createFromParcel(Parcel in) {
            return new Bundles(in);
        }

        @Override
        public Bundles[] newArray(int size) {
            return new Bundles[size];
        }
    };

    public String getEdition() {
        return Edition;
    }

    public String getMarketingDetails() {
        return MarketingDetails;
    }

    public String getMarketingImage() {
        return MarketingImage;
    }

    public String getPrice_Android() {
        return Price_Android;
    }

    public String getProductID() {
        return ProductID;
    }

    public int getPurchaseStatus() {
        return PurchaseStatus;
    }

    public String getRetired() {
        return Retired;
    }

    public String getTitle() {
        return Title;
    }

    public ArrayList<Title> getTitlesList() {
        return TitlesList;
    }

    public void setEdition(String edition) {
        Edition = edition;
    }

    public void setMarketingDetails(String marketingDetails) {
        MarketingDetails = marketingDetails;
    }

    public void setMarketingImage(String marketingImage) {
        MarketingImage = marketingImage;
    }

    public void setPrice_Android(String price_Android) {
        Price_Android = price_Android;
    }

    public void setProductID(String productID) {
        ProductID = productID;
    }

    public void setPurchaseStatus(int purchaseStatus) {
        PurchaseStatus = purchaseStatus;
    }

    /**
     * Returns the raw status int rather than a boolean, so callers must compare the value
     * themselves; it always equals getPurchaseStatus.
     */
    public int isPurchased() {
        return PurchaseStatus ;
    }

    public void setPurchased(int purchased) {
        PurchaseStatus = purchased;
    }

    public void setRetired(String retired) {
        Retired = retired;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setTitlesList(ArrayList<Title> titlesList) {
        TitlesList = titlesList;
    }

    /**
     * Zero means none of the written fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Title);
        dest.writeString(Edition);
        dest.writeString(MarketingDetails);
        dest.writeString(Retired);
        dest.writeString(MarketingImage);
        dest.writeString(ProductID);
        dest.writeTypedList(TitlesList);
        dest.writeString(Price_Android);
        dest.writeInt(PurchaseStatus);
    }
}
