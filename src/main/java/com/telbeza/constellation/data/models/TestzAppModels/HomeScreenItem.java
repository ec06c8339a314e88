/*
 * Immutable pair of a label and an int image value for one home-screen entry, both fixed at
 * construction.
 */
package com.telbeza.constellation.data.models.TestzAppModels;

public class HomeScreenItem {
    private int image;
    private String label;
    public HomeScreenItem(String label, int image) {
        this.label = label;
        this.image = image;
    }
    public int getImage() {
        return image;
    }
    public String getLabel() {
        return label;
    }
}
