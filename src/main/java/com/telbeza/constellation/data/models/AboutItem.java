/*
 * Pairs a title string with an information string. The public constructor sets both, while the
 * no-argument constructor is visible only inside this package and leaves both null.
 */
package com.telbeza.constellation.data.models;

public class AboutItem {
    String Title;
    String Information;

    AboutItem() {
    }

    public AboutItem(String title, String information) {
        this.Title = title;
        this.Information = information;
    }

    public String getInformation() {
        return Information;
    }

    public String getTitle() {
        return Title;
    }

    public void setInformation(String information) {
        Information = information;
    }

    public void setTitle(String title) {
        Title = title;
    }
}
