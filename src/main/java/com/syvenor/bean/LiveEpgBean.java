/*
 * Read-only programme entry that Gson fills from JSON keys. Start and end stay unparsed text, so
 * any time arithmetic must parse them first.
 */
package com.syvenor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One programme of a channel's EPG.
 */
public class LiveEpgBean {
    /**
     * A key missing from the JSON leaves its field null.
     */
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    /** Date text. */
    @SerializedName("start_time")
    private String startTime;
    /** Date text. */
    @SerializedName("end_time")
    private String endTime;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
