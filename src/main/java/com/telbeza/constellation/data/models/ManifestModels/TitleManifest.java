/*
 * Describes one title as Gson reads it from manifest JSON. It holds media and sample locations,
 * identifiers, the current edition, a minimum Android version and two settings for QueriousAI
 * queries. Editions are kept in a map keyed by string, and each value is an Editions object
 * carrying its in-app entries.
 */
package com.telbeza.constellation.data.models.ManifestModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class TitleManifest {

    @SerializedName("mediaURL")
    @Expose
    public String mediaURL;

    @SerializedName("creatorid")
    @Expose
    public String creatorid;

    @SerializedName("editions")
    @Expose
    private Map<String, Editions> editions;

    @SerializedName("shortname")
    @Expose
    public String shortname;

    @SerializedName("sample")
    @Expose
    public String sample;

    @SerializedName("SKU")
    @Expose
    public String sku;

    @SerializedName("current")
    @Expose
    public String current;

    @SerializedName("MinimumVersion_Android")
    @Expose
    public String minimumAndroidVersion;

    /**
     * Primitive int and boolean fields fall back to 0 and false when their keys are missing. An
     * absent key therefore reads the same as zero free attempts or a disabled feature.
     */
    @SerializedName("QueriousAIQueryFreeAttempts")
    @Expose
    private int queriousAIQueryFreeAttempts;

    /**
     * The version is returned as a plain string, and this class does no comparison with it.
     */
    public String getMinimumAndroidVersion() {
        return minimumAndroidVersion;
    }

    public int getQueriousAIQueryFreeAttempts() {
        return queriousAIQueryFreeAttempts;
    }

    @SerializedName("QueriousAIEnabledForTitle")
    @Expose
    private boolean queriousAIEnabledForTitle;

    public String getCreatorid() {
        return creatorid;
    }

    public String getCurrent() {
        return current;
    }

    public Map<String, Editions> getEditions() {
        return editions;
    }

    public String getMediaURL() {
        return mediaURL;
    }

    public String getSample() {
        return sample;
    }

    public String getShortname() {
        return shortname;
    }

    public String getSku() {
        return sku;
    }

    public boolean isQueriousAIEnabledForTitle() {
        return queriousAIEnabledForTitle;
    }
}
