/*
 * Describes one downloadable edition and lets it cross process boundaries as a Parcelable, so it
 * can travel through the download service's binder interface. Identity rests on trackid alone:
 * equals and hashCode look at no other field.
 */
package com.telbeza.constellation.repository.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ProgressBar;

public class DownloadEntity implements Parcelable {
    public String edition_fileName;
    public String editionId;
    public String download_url;
    public String trackid;
    public int dwldProgress;
    public String zipPath;
    public String product_key;
    /**
     * Not written to or read from the parcel, so an entity rebuilt from a parcel always has a null
     * progress bar.
     */
    public ProgressBar prgBar;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing either order without
     * the other shifts every later value.
     */
    public DownloadEntity(Parcel src) {
        edition_fileName = src.readString();
        editionId = src.readString();
        download_url = src.readString();
        trackid = src.readString();
        dwldProgress = src.readInt();
        zipPath = src.readString();
        product_key = src.readString();
    }

    /**
     * Empty strings rather than nulls, so equals and hashCode can dereference trackid
     * on a fresh entity.
     */
    public DownloadEntity() {
        edition_fileName = "";
        editionId = "";
        download_url = "";
        trackid = "";
        dwldProgress = 0;
        zipPath = "";
        product_key = "";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeString(edition_fileName);
            dest.writeString(editionId);
            dest.writeString(download_url);
            dest.writeString(trackid);
            dest.writeInt(dwldProgress);
            dest.writeString(zipPath);
            dest.writeString(product_key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by the parcel helpers and createTypedArrayList to rebuild single entities and lists of
     * them.
     */
    public static final Parcelable.Creator<DownloadEntity> CREATOR = new Parcelable.Creator<DownloadEntity>() {

        public DownloadEntity createFromParcel(Parcel src) {
            return new DownloadEntity(src);
        }

        public DownloadEntity[] newArray(int size) {
            return new DownloadEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two entities with the same trackid are equal whatever their other fields hold, e.g. when
     * only their progress differs.
     */
    @Override
    public boolean equals(Object ob) {
        boolean equals = false;
        try {
            if ((ob instanceof DownloadEntity)) {
                equals = ((DownloadEntity) ob).trackid.equals(this.trackid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // A null trackid hashes to 0, which keeps hashCode consistent with equals.
        return this.trackid == null ? 0 : this.trackid.hashCode();
    }

    @Override
    public String toString() {
        String desc;
        desc = edition_fileName + " :: " + " :: " + editionId + " :: " + download_url + " :: " + zipPath + " :: " + trackid;
        return desc;
    }
}
