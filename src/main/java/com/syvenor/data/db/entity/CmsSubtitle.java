/*
 * Holds one subtitle row, either mapped by Gson from the query columns or built field by field
 * through the constructor. It has no setters, so a subtitle keeps its values once it is made.
 */
package com.syvenor.data.db.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A subtitle file of a video, row of cms_subtitle.
 */
public class CmsSubtitle implements Serializable {
    @SerializedName("id")
    private Integer id;
    @SerializedName("video_id")
    private Integer videoId;
    @SerializedName("name")
    private String name;
    /** Address of the subtitle file (column url). */
    @SerializedName("url")
    private String turboUrl;
    @SerializedName("type")
    private String type;
    @SerializedName("created_at")
    private Integer createdAt;
    @SerializedName("updated_at")
    private Integer updatedAt;
    @SerializedName("deleted_at")
    private Integer deletedAt;

    /**
     * Arguments follow the column order id, video_id, name, url, type, created_at, updated_at,
     * deleted_at. turboUrl takes the url column.
     */
    public CmsSubtitle(Integer id, Integer videoId, String name, String turboUrl, String type, Integer createdAt, Integer updatedAt, Integer deletedAt) {
        this.id = id;
        this.videoId = videoId;
        this.name = name;
        this.turboUrl = turboUrl;
        this.type = type;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.deletedAt = deletedAt;
    }

    public Integer getId() {
        return id;
    }

    public Integer getVideoId() {
        return videoId;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the value of the url column; the field name differs from the JSON name given by
     * SerializedName.
     */
    public String getTurboUrl() {
        return turboUrl;
    }

    public String getType() {
        return type;
    }
}
