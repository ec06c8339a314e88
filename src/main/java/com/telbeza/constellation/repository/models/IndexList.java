/*
 * Gson target for the top-level "items" array; the list starts empty, so it is non-null when the
 * key is absent.
 */
package com.telbeza.constellation.repository.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class IndexList {

    @SerializedName("items") @Expose
    private ArrayList<IndexItem> indexItems = new ArrayList<>();

    public ArrayList<IndexItem> getIndexItems() {
        return indexItems;
    }
}
