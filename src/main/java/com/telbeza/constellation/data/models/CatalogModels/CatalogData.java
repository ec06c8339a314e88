/*
 * Holds one catalog entry as Gson parses it from JSON. Each field is bound to its JSON key through
 * @SerializedName and read back through plain getters. Nothing in the class sets a field, so
 * values exist only after reflective deserialization fills them, and a key missing from the JSON
 * leaves its field null.
 */
package com.telbeza.constellation.data.models.CatalogModels;

import com.google.gson.annotations.SerializedName;

public class CatalogData {

    @SerializedName("CreatedDateTime")
    private String createdDateTime;
    @SerializedName("UpdatedDateTime")
    private String updatedDateTime;
    @SerializedName("Image_Path")
    private String imagePath;
    @SerializedName("InAppPurchase_ID")
    private String InAppPurchaseId;
    /**
     * This is a boxed Long rather than a long, so a missing or JSON-null key stays null instead of
     * becoming 0. Callers that unbox it must check for null first.
     */
    @SerializedName("UpdatedBy")
    private Long updatedBy;
    @SerializedName("ISBN10")
    private String ISBN10;
    @SerializedName("AddedBy")
    private Long addedBy;
    @SerializedName("Status")
    private String Status;
    @SerializedName("Editor")
    private String editor;
    @SerializedName("PublisherName")
    private String publisherName;
    /**
     * Filled from the PlayStore_Price key and kept as text exactly as received, so any numeric use
     * needs parsing by the caller.
     */
    @SerializedName("PlayStore_Price")
    private String price;
    @SerializedName("ShortDescription")
    private String shortDescription;
    @SerializedName("ISBN13")
    private String ISBN13;
    @SerializedName("MetaData")
    private String metadata;
    @SerializedName("FullDescription")
    private String fullDescription;
    @SerializedName("PrintEditionBasedOn")
    private String printEditionBasedOn;
    @SerializedName("EmailId")
    private String emailId;
    @SerializedName("PlayStore_URL")
    private String playStoreURL;
    @SerializedName("Product_Key")
    private String productKey;
    @SerializedName("Category")
    private String category;
    @SerializedName("Product_Name")
    private String productName;
    @SerializedName("UUID")
    private String UUID;
    @SerializedName("Product_SKU")
    private String SKU;
    @SerializedName("Author")
    private String author;

    public Long getAddedBy() {
        return addedBy;
    }

    public String getAuthor() {
        return author;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Both timestamps are raw strings, and no parsing or format check happens here.
     */
    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public String getEditor() {
        return editor;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public String getISBN10() {
        return ISBN10;
    }

    public String getISBN13() {
        return ISBN13;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getInAppPurchaseId() {
        return InAppPurchaseId;
    }

    public String getMetadata() {
        return metadata;
    }

    public String getPlayStoreURL() {
        return playStoreURL;
    }

    public String getPrice() {
        return price;
    }

    public String getPrintEditionBasedOn() {
        return printEditionBasedOn;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductName() {
        return productName;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public String getSKU() {
        return SKU;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getStatus() {
        return Status;
    }

    public String getUUID() {
        return UUID;
    }

    public Long getUpdatedBy() {
        return updatedBy;
    }

    public String getUpdatedDateTime() {
        return updatedDateTime;
    }
}
