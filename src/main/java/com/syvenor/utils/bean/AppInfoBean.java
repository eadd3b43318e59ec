/*
 * Gson maps db_version and time into these fields; a missing key leaves its field null, since both
 * are object types.
 */
package com.syvenor.utils.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The app info answer.
 */
public class AppInfoBean {
    @SerializedName("db_version")
    private String dbVersion;
    /** Server time, seconds. */
    @SerializedName("time")
    private Long time;

    public String getDbVersion() {
        return dbVersion;
    }

    public Long getTime() {
        return time;
    }
}
