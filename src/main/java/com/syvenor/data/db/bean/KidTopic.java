/*
 * Gson model of one topic: its id, title and source type, plus the ids of the videos it lists. It
 * has getters only.
 */
package com.syvenor.data.db.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A kids topic of the kids_topic config.
 */
public class KidTopic {
    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("source_type")
    private int sourceType;
    /**
     * Null, not empty, when video_ids is absent.
     */
    @SerializedName("video_ids")
    private List<Integer> videoIds;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getSourceType() {
        return sourceType;
    }

    public List<Integer> getVideoIds() {
        return videoIds;
    }
}
