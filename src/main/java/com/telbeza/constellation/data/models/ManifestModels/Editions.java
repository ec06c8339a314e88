/*
 * Gson model for one edition of a title manifest: a title plus the list of in-app entries read
 * from its InApp array.
 */
package com.telbeza.constellation.data.models.ManifestModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Editions {
    @SerializedName("title")
    @Expose
    private String Title;
    @SerializedName("InApp")
    @Expose
    public ArrayList<InApp> InApps;
}
