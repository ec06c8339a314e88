/*
 * Holds twelve String values describing the app, device, network and user, each with a getter and
 * a setter. The class does no formatting, validation or conversion, so whatever text a caller sets
 * is what a later get returns, and any field never set reads as null.
 */
package com.telbeza.constellation.data.models;

public class DeviceInformation {

    /**
     * Fields are package-private and carry no serializer annotations, so code in the same package
     * can set them directly without going through the setters.
     */
    String bundleIdentifier;
    /**
     * The app and OS versions are plain strings, so comparing them needs parsing by the caller;
     * plain string order puts "10" before "9".
     */
    String appVersion;
    String user;
    String model;
    String brand;
    String osVersion;
    String networkType;
    String userType;
    /**
     * Free space is kept as text rather than a number, so its unit and format are whatever the
     * caller wrote.
     */
    String availableSpace;
    String userCountry;
    String groupName;
    String userText;


    public String getGroupName() {
        return groupName;
    }

    public String getUserText() {
        return userText;
    }

    public String getUserCountry() {
        return userCountry;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAvailableSpace() {
        return availableSpace;
    }

    public String getBundleIdentifier() {
        return bundleIdentifier;
    }

    public String getBrand() {
        return brand;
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

    public String getUserType() {
        return userType;
    }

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
