/*
 * Gson model for the "info" object, holding an app name, a marketing text and the "editions"
 * object.
 */
package com.telbeza.constellation.data.models.BundleJsonModels;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

//Represents Model class for Info Object which contains details of specific category.
public class Info {
  @SerializedName("name")
  private String appName;

  @SerializedName("marketing")
  private String appMarketingInfo;

  /**
   * Each key of the "editions" JSON object becomes a map key, with its value parsed as a
   * BundleEdition. The field shares the type's name, which Java allows because type and variable
   * names are kept apart.
   */
  @SerializedName("editions")
  private Map<String, BundleEdition> BundleEdition;

  public String getAppMarketingInfo() {
    return appMarketingInfo;
  }

  public String getAppName() {
    return appName;
  }

  public Map<String, BundleEdition> getBundleEdition() {
    return BundleEdition;
  }

  public void setAppMarketingInfo(String appMarketingInfo) {
    this.appMarketingInfo = appMarketingInfo;
  }

  public void setAppName(String appName) {
    this.appName = appName;
  }

  public void setBundleEdition(Map<String, BundleEdition> bundleEdition) {
    BundleEdition = bundleEdition;
  }
}
