package com.syvenor.data.db;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the diff config: an SQL diff from one database version to the next.
 */
public class DiffConfig {
    /** Database version the diff applies to. */
    @SerializedName("src_ver")
    private String srcVer;
    /** Version after the diff. */
    @SerializedName("dist_ver")
    private String distVer;
    /** Lowest app version that may apply it. */
    @SerializedName("min_ver")
    private String minVer;
    /** Number of SQL lines. */
    @SerializedName("rows")
    private int rows;
    @SerializedName("url")
    private String url;
    private String zipPath;
    private String localPath;

    public String getSrcVer() {
        return srcVer;
    }

    public String getDistVer() {
        return distVer;
    }

    public String getMinVer() {
        return minVer;
    }

    public int getRows() {
        return rows;
    }

    public String getUrl() {
        return url;
    }

    public String getZipPath() {
        return zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
