/*
 * Root Gson model of the bundle JSON, holding the "info" object and the "titles" array.
 */
package com.telbeza.constellation.data.models.BundleJsonModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

//Represents Model class for MainJSONData Object to encapsulate all required data.
public class MainJsonData {
  @SerializedName("info")
  @Expose
  private Info Info;

  @SerializedName("titles")
  @Expose
  private ArrayList<MainJsonTitle> mainJsonTitleList;

  public Info getInfo() {
    return Info;
  }

  public ArrayList<MainJsonTitle> getMainJsonTitleList() {
    return mainJsonTitleList;
  }

  public void setInfo(Info info) {
    Info = info;
  }

  public void setMainJsonTitleList(ArrayList<MainJsonTitle> mainJsonTitleList) {
    this.mainJsonTitleList = mainJsonTitleList;
  }
}
