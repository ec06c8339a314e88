/*
 * Mutable holder for device and user details. Each value is stored as a string with a matching
 * getter and setter and no validation, so callers fill it field by field and read it back
 * unchanged. No field has a default, so any value that is never set reads as null.
 */
package com.telbeza.constellation.data.models.TestzAppModels;

public class DeviceInformation {
    private String user;
    private String userText;
    private String bundleIdentifier;
    private String appVersion;
    private String userCountry;
    private String networkType;
    private String userType;
    private String groupName;
    private String osVersion;
    private String model;
    /**
     * Kept as text rather than a number, so whatever unit or formatting the caller supplies is
     * stored as given.
     */
    private String availableSpace;
    private String brand;

    public String getAppVersion() {
        return appVersion;
    }

    public String getAvailableSpace() {
        return availableSpace;
    }

    public String getBrand() {
        return brand;
    }

    public String getBundleIdentifier() {
        return bundleIdentifier;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getModel() {
        return model;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getUser() {
        return user;
    }

    public String getUserCountry() {
        return userCountry;
    }

    public String getUserText() {
        return userText;
    }

    public String getUserType() {
        return userType;
    }

    /**
     * Setters overwrite without checks, so passing null clears a value and later getters return
     * null.
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAvailableSpace(String availableSpace) {
        this.availableSpace = availableSpace;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setBundleIdentifier(String bundleIdentifier) {
        this.bundleIdentifier = bundleIdentifier;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setUserCountry(String userCountry) {
        this.userCountry = userCountry;
    }

    public void setUserText(String userText) {
        this.userText = userText;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
