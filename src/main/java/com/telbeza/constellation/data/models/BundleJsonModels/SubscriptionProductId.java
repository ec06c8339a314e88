/*
 * Gson model of one purchasable option within a subscription. It holds the option's id, a
 * marketing image, one price per platform and a billing period, all as Strings.
 */
package com.telbeza.constellation.data.models.BundleJsonModels;

import com.google.gson.annotations.SerializedName;

//Represents Model class for Object of ProductSubscriptionId to indicate details of Subscription Products.
public class SubscriptionProductId {

  /**
   * Fields are public, so callers can read them directly as well as through the getters, and both
   * ways see the same value.
   */
  @SerializedName("subscriptionID")
  public String subscriptionID;

  @SerializedName("Marketing_Image")
  public String marketingImage;

  @SerializedName("Price_Android")
  public String priceAndroid;

  @SerializedName("Price_iOS")
  public String priceIOS;

  /**
   * The billing period is kept as the feed's text, and nothing here converts it into a duration.
   */
  @SerializedName("Billing_Period")
  public String billingPeriod;

  public String getBillingPeriod() {
    return billingPeriod;
  }

  public String getMarketingImage() {
    return marketingImage;
  }

  public String getPriceAndroid() {
    return priceAndroid;
  }

  public String getPriceIOS() {
    return priceIOS;
  }

  public String getSubscriptionID() {
    return subscriptionID;
  }

  public void setBillingPeriod(String billingPeriod) {
    this.billingPeriod = billingPeriod;
  }

  public void setMarketingImage(String marketingImage) {
    this.marketingImage = marketingImage;
  }

  public void setPriceAndroid(String priceAndroid) {
    this.priceAndroid = priceAndroid;
  }

  public void setPriceIOS(String priceIOS) {
    this.priceIOS = priceIOS;
  }

  public void setSubscriptionID(String subscriptionID) {
    this.subscriptionID = subscriptionID;
  }
}
