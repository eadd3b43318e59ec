/*
 * Gson target for a check answer, with no setters, so fields are filled only by deserialization.
 * An absent boolean key reads as false and an absent string key as null. The JSON key isDiffUpdate
 * maps onto the field diffUpdate.
 */
package com.syvenor.data.db.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Answer of an app or data version check (the map DataUpdateManager builds).
 */
public class CheckUpdateBean {
    @SerializedName("update")
    private boolean update;
    @SerializedName("onlyMobile")
    private boolean onlyMobile;
    @SerializedName("newVersion")
    private String newVersion;
    @SerializedName("forceUpdate")
    private boolean forceUpdate;
    @SerializedName("minVersion")
    private String minVersion;
    @SerializedName("msg")
    private String msg;
    /**
     * Kept untyped: with a default Gson, nested numbers arrive as Double and nested objects as
     * maps, so readers must cast.
     */
    @SerializedName("updateContent")
    private Map<String, Object> updateContent;
    /** Data check only: a diff from the held version exists. */
    @SerializedName("isDiffUpdate")
    private boolean diffUpdate;

    public boolean isUpdate() {
        return update;
    }

    public boolean isOnlyMobile() {
        return onlyMobile;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public String getMsg() {
        return msg;
    }

    public Map<String, Object> getUpdateContent() {
        return updateContent;
    }

    public boolean isDiffUpdate() {
        return diffUpdate;
    }
}
