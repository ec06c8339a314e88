/*
 * Plain data holder for one catalog product's descriptive, pricing, store and audit fields,
 * exposed only through getter and setter pairs. No setter validates or converts its input; each
 * stores the value it receives, and each getter returns the stored value, so a never-set field
 * reads as null. Every value other than addedBy and updatedBy is a string, including dates and
 * price, so any parsing or arithmetic is left to callers.
 */
package com.telbeza.constellation.repository.models;

public class Product {
    /**
     * A boxed Long rather than long, so the value can be null when unset; unboxing a null into a
     * long throws NullPointerException.
     */
    private Long addedBy;
    private String author;
    private String category;
    /**
     * Creation and update times are kept as strings in whatever format they arrive; nothing here
     * parses or compares them.
     */
    private String createdDateTime;
    private String editor;
    private String emailId;
    private String fullDescription;
    /**
     * ISBNs are kept as strings because an ISBN-10 check digit can be the letter X and leading
     * zeros must survive.
     */
    private String ISBN10;
    private String ISBN13;
    private String imagePath;
    private String InAppPurchaseId;
    private String metadata;
    private String playStoreURL;
    /**
     * Price is text, so it cannot be summed or compared numerically without parsing first.
     */
    private String price;
    private String printEditionBasedOn;
    private String productKey;
    private String productName;
    private String publisherName;
    private String SKU;
    private String shortDescription;
    private String Status;
    private String UUID;
    private Long updatedBy;
    private String updatedDateTime;

    public Long getAddedBy() {
        return addedBy;
    }

    public String getAuthor() {
        return author;
    }

    public String getCategory() {
        return category;
    }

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

    /**
     * Returns null when setUpdatedBy was never called or was given null.
     */
    public Long getUpdatedBy() {
        return updatedBy;
    }

    public String getUpdatedDateTime() {
        return updatedDateTime;
    }

    public void setAddedBy(Long addedBy) {
        this.addedBy = addedBy;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setFullDescription(String fullDescription) {
        this.fullDescription = fullDescription;
    }

    public void setISBN10(String ISBN10) {
        this.ISBN10 = ISBN10;
    }

    public void setISBN13(String ISBN13) {
        this.ISBN13 = ISBN13;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * The parameter differs from InAppPurchaseId by case, so the field is assigned without this;
     * the same holds in setStatus.
     */
    public void setInAppPurchaseId(String inAppPurchaseId) {
        InAppPurchaseId = inAppPurchaseId;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public void setPlayStoreURL(String playStoreURL) {
        this.playStoreURL = playStoreURL;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPrintEditionBasedOn(String printEditionBasedOn) {
        this.printEditionBasedOn = printEditionBasedOn;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public void setSKU(String SKU) {
        this.SKU = SKU;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setStatus(String status) {
        Status = status;
    }

    /**
     * Here the parameter has the field's exact name and shadows it, so this.UUID is needed;
     * without it the parameter would be assigned to itself and the field would stay unchanged.
     */
    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public void setUpdatedBy(Long updatedBy) {
        this.updatedBy = updatedBy;
    }

    public void setUpdatedDateTime(String updatedDateTime) {
        this.updatedDateTime = updatedDateTime;
    }
}
