/*
 * Gson model for a titled group of VideoJoin entries. The list travels under the JSON key video,
 * and sort is kept as a String as received.
 */
package com.syvenor.bean;

import com.google.gson.annotations.SerializedName;
import com.syvenor.data.db.VideoJoin;

import java.util.List;

public class VideoCollectionBean {

    @SerializedName("sort")
    private String sort;

    @SerializedName("title")
    private String title;

    @SerializedName("video")
    private List<VideoJoin> videoList;

    public String getSort() {
        return sort;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the stored list reference; it is null until set or read from JSON.
     */
    public List<VideoJoin> getVideoList() {
        return videoList;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoList(List<VideoJoin> videoList) {
        this.videoList = videoList;
    }
}
