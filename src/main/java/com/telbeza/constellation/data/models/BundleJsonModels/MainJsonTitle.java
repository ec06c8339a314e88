/*
 * Gson model of one entry in the "titles" array, describing a title by its names, key, link, image
 * name and a set of flags. All fifteen values are Strings, including the flags, so callers test
 * them by text. Each JSON key is set by @SerializedName and several differ from the field name, so
 * renaming a field is harmless but editing an annotation string changes which key is read.
 */
package com.telbeza.constellation.data.models.BundleJsonModels;

import com.google.gson.annotations.SerializedName;

//Represents Model class for MainJsonTitle Object which contains details for Book.
public class MainJsonTitle {
  @SerializedName("name")
  private String Name;

  @SerializedName("longName")
  private String LongName;

  @SerializedName("key")
  private String Key;

  @SerializedName("link")
  private String link;

  @SerializedName("imageName")
  private String imageName;

  /**
   * Gson's string adapter turns a JSON true into the text "true", so this flag and the others read
   * the same whether the feed writes booleans or quoted strings; a missing key leaves null.
   */
  @SerializedName("free")
  private String Free;

  @SerializedName("isAskAnExpert")
  private String isAskAnExpert;

  @SerializedName("isOptionChoiceNumerical")
  private String isOptionChoiceNumerical;

  @SerializedName("isTitleTypeQuestionBank")
  private String isTitleTypeQuestionBank;

  @SerializedName("productKeyForServer")
  private String ProductKeyForServer;

  @SerializedName("mainSearchIndex")
  private String MainSearchIndex;

  @SerializedName("isQATitle")
  private String isQATitle;

  /**
   * The key text is matched exactly, so it must stay spelled as it appears in the feed even though
   * the field name is spelled differently.
   */
  @SerializedName("isBuzzIntigration")
  private String isBuzzIntegration;

  @SerializedName("isExternalLink")
  private String isExternalLink;

  /**
   * The feed's "isInteractiveTitle" flag is stored under the name InteractiveForm and read through
   * getInteractiveForm.
   */
  @SerializedName("isInteractiveTitle")
  private String InteractiveForm;

  public String getFree() {
    return Free;
  }

  public String getImageName() {
    return imageName;
  }

  public String getInteractiveForm() {
    return InteractiveForm;
  }

  public String getIsAskAnExpert() {
    return isAskAnExpert;
  }

  public String getIsBuzzIntegration() {
    return isBuzzIntegration;
  }

  public String getIsExternalLink() {
    return isExternalLink;
  }

  public String getIsOptionChoiceNumerical() {
    return isOptionChoiceNumerical;
  }

  public String getIsQATitle() {
    return isQATitle;
  }

  public String getIsTitleTypeQuestionBank() {
    return isTitleTypeQuestionBank;
  }

  public String getKey() {
    return Key;
  }

  public String getLink() {
    return link;
  }

  public String getLongName() {
    return LongName;
  }

  public String getMainSearchIndex() {
    return MainSearchIndex;
  }

  public String getName() {
    return Name;
  }

  public String getProductKeyForServer() {
    return ProductKeyForServer;
  }

  public void setFree(String free) {
    Free = free;
  }

  public void setImageName(String imageName) {
    this.imageName = imageName;
  }

  public void setInteractiveForm(String interactiveForm) {
    InteractiveForm = interactiveForm;
  }

  public void setIsBuzzIntegration(String isBuzzIntegration) {
    this.isBuzzIntegration = isBuzzIntegration;
  }

  public void setIsExternalLink(String isExternalLink) {
    this.isExternalLink = isExternalLink;
  }

  public void setKey(String key) {
    Key = key;
  }

  public void setLink(String link) {
    this.link = link;
  }

  public void setLongName(String longName) {
    LongName = longName;
  }

  public void setMainSearchIndex(String mainSearchIndex) {
    MainSearchIndex = mainSearchIndex;
  }

  public void setName(String name) {
    Name = name;
  }

  public void setProductKeyForServer(String productKeyForServer) {
    ProductKeyForServer = productKeyForServer;
  }
}
