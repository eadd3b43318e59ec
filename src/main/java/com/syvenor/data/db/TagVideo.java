/*
 * Groups VideoJoin items under a tag id and title. The two tag fields use the JSON names tag_id
 * and tag_title. videoList has no annotation, so Gson reads and writes it under the field name
 * itself.
 */
package com.syvenor.data.db;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A titled row of videos, the video twin of bean.TagLive.
 */
public class TagVideo {
    @SerializedName("tag_id")
    private int tagId;
    @SerializedName("tag_title")
    private String tagTitle;
    private List<VideoJoin> videoList;

    /**
     * Leaves tagId at 0 and both references null until the setters or Gson fill them.
     */
    public TagVideo() {
    }

    public TagVideo(int tagId, String tagTitle, List<VideoJoin> videoList) {
        this.tagId = tagId;
        this.tagTitle = tagTitle;
        this.videoList = videoList;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getTagTitle() {
        return tagTitle;
    }

    public void setTagTitle(String tagTitle) {
        this.tagTitle = tagTitle;
    }

    public List<VideoJoin> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<VideoJoin> videoList) {
        this.videoList = videoList;
    }
}
