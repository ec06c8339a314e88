/*
 * Gson model of one edition, holding its title and the two lists read from the JSON keys "InApp"
 * and "Subscription".
 */
package com.telbeza.constellation.data.models.BundleJsonModels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

//Represents Model class for Objects representing their details in form of InApp and Subscription.
public class BundleEdition {
  @SerializedName("title")
  private String Title;

  /**
   * Gson leaves either list null when its key is missing from the JSON, so callers should check
   * for null before iterating.
   */
  @SerializedName("InApp")
  private ArrayList<InApp> InApps;

  @SerializedName("Subscription")
  private ArrayList<Subscription> Subscriptions;

  public ArrayList<InApp> getInApps() {
    return InApps;
  }

  public ArrayList<Subscription> getSubscriptions() {
    return Subscriptions;
  }

  public String getTitle() {
    return Title;
  }

  public void setInApps(ArrayList<InApp> inApps) {
    InApps = inApps;
  }

  public void setSubscriptions(ArrayList<Subscription> subscriptions) {
    Subscriptions = subscriptions;
  }

  public void setTitle(String title) {
    Title = title;
  }
}
