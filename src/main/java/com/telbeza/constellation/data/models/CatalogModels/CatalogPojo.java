/*
 * Wraps the top-level JSON object, whose data array Gson turns into a list of CatalogData entries.
 * The list is null if that key is missing.
 */
package com.telbeza.constellation.data.models.CatalogModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CatalogPojo {
    @Expose
    @SerializedName("data")
    private ArrayList<CatalogData> catalogData;

    public ArrayList<CatalogData> getCatalogData() {
        return catalogData;
    }
}
