/*
 * Holds one source row read by Gson. It has only getters, so a source cannot be changed after
 * parsing.
 */
package com.syvenor.data.db.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One playable source of a video, row of cms_video_source.
 */
public class CmsVideoSource implements Serializable {
    @SerializedName("id")
    private Integer id;
    @SerializedName("video_id")
    private Integer videoId;
    @SerializedName("video_source")
    private String videoSource;
    @SerializedName("source_quality")
    private String sourceQuality;
    /** 1 marks the default source. */
    @SerializedName("is_default")
    private int isDefault;

    public Integer getId() {
        return id;
    }

    public Integer getVideoId() {
        return videoId;
    }

    public String getVideoSource() {
        return videoSource;
    }

    public String getSourceQuality() {
        return sourceQuality;
    }

    /**
     * isDefault is a primitive, so a row without is_default reads as 0, the same as a non-default
     * source.
     */
    public int getIsDefault() {
        return isDefault;
    }
}
