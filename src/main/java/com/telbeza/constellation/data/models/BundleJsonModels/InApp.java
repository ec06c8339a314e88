/*
 * Gson model of one in-app purchase entry in the bundle JSON. Each field is read from the exact
 * key in its @SerializedName, which may differ from the field name. Every value is kept as text
 * except Bundles, which is an array of strings, and nothing here parses prices or flags.
 */
package com.telbeza.constellation.data.models.BundleJsonModels;

import com.google.gson.annotations.SerializedName;

//Represents Model class for Objects representing their details in form of In-App Purchase format.
public class InApp {
  @SerializedName("title")
  private String Title;

  @SerializedName("Marketing_Image")
  private String MarketingImage;

  @SerializedName("Price_Android")
  private String PriceAndroid;

  @SerializedName("Price_iOS")
  private String PriceiOS;

  @SerializedName("ProductID")
  private String ProductId;

  /**
   * Retired is a String, so a JSON boolean arrives as "true" or "false" through Gson's string
   * adapter, and callers must compare text rather than test a boolean.
   */
  @SerializedName("Retired")
  private String Retired;

  /**
   * Gson turns a JSON array of strings into this array, and if the key is absent the field stays
   * null rather than empty.
   */
  @SerializedName("Bundles")
  private String[] Bundles;

  @SerializedName("marketing")
  private String Marketing;

  public String[] getBundles() {
    return Bundles;
  }

  public String getMarketing() {
    return Marketing;
  }

  public String getMarketingImage() {
    return MarketingImage;
  }

  public String getPriceAndroid() {
    return PriceAndroid;
  }

  public String getPriceiOS() {
    return PriceiOS;
  }

  public String getProductId() {
    return ProductId;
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

  public void setMarketing(String marketing) {
    Marketing = marketing;
  }

  public void setMarketingImage(String marketingImage) {
    MarketingImage = marketingImage;
  }

  public void setPriceAndroid(String priceAndroid) {
    PriceAndroid = priceAndroid;
  }

  public void setPriceiOS(String priceiOS) {
    PriceiOS = priceiOS;
  }

  public void setProductId(String productId) {
    ProductId = productId;
  }

  public void setRetired(String retiered) {
    this.Retired = retiered;
  }

  public void setTitle(String title) {
    this.Title = title;
  }
}
