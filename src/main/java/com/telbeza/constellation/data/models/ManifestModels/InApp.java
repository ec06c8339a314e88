/*
 * Gson model that pairs an in-app product id with its Android price, both kept as strings straight
 * from the JSON.
 */
package com.telbeza.constellation.data.models.ManifestModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InApp {
    @SerializedName("ProductID")
    @Expose
    public String productID;
    @SerializedName("Price_Android")
    @Expose
    public String priceAndroid;
}
