/*
 * Gson model of one subscription entry. It holds a title, marketing text, a retired flag kept as
 * text, bundle names, and a list of product ids that each carry their own prices and billing
 * period.
 */
package com.telbeza.constellation.data.models.BundleJsonModels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

//Represents Model class for Objects representing their details in form of Subscription Products
public class Subscription {
  @SerializedName("title")
  private String Title;

  @SerializedName("Marketing_Description")
  private String MarketingDescription;

  @SerializedName("Retired")
  private String Retired;

  /**
   * The explicit null matches what an absent "ProductID" key leaves. When the key is present, Gson
   * replaces it with a list holding one SubscriptionProductId per array element.
   */
  @SerializedName("ProductID")
  private ArrayList<SubscriptionProductId> productID = null;

  @SerializedName("Bundles")
  private String[] Bundles;

  public String[] getBundles() {
    return Bundles;
  }

  public String getMarketingDescription() {
    return MarketingDescription;
  }

  public ArrayList<SubscriptionProductId> getProductID() {
    return productID;
  }

  public String getRetired() {
    return Retired;
  }

  public String getTitle() {
    return Title;
  }

  public void setBundles(String[] bundles) {
    Bundles = bundles;
  }

  public void setMarketingDescription(String marketingDescription) {
    MarketingDescription = marketingDescription;
  }

  public void setProductID(ArrayList<SubscriptionProductId> productID) {
    this.productID = productID;
  }

  public void setRetired(String retired) {
    Retired = retired;
  }

  public void setTitle(String title) {
    Title = title;
  }
}
