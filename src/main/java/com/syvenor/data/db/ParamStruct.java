/*
 * Parameter holder that Gson turns into the call's JSON, with the wire names taken from
 * @SerializedName and not from the Java field names. Renaming a field therefore keeps the format,
 * but editing an annotation changes it. id and title have no setters, so they only get values when
 * Gson reads JSON. The other four fields can be set in code before the object is serialized.
 */
package com.syvenor.data.db;

import com.google.gson.annotations.SerializedName;

/**
 * Parameters of a content-database call, sent as JSON.
 */
public class ParamStruct {
    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("language")
    private String language;
    @SerializedName("path")
    private String path;
    @SerializedName("cur_version")
    private String curVersion;
    /**
     * An int, not a boolean, so Gson writes it as a number, and it stays 0 until it is set.
     */
    @SerializedName("force_update")
    private int forceUpdate;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCurVersion() {
        return curVersion;
    }

    public void setCurVersion(String curVersion) {
        this.curVersion = curVersion;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(int forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
}
