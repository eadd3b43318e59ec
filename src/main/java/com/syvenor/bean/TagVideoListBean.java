/*
 * Pairs one CmsTags tag with its VideoJoin list, which Gson reads and writes under the key video
 * rather than videoList.
 */
package com.syvenor.bean;

import com.google.gson.annotations.SerializedName;
import com.syvenor.data.db.VideoJoin;
import com.syvenor.data.db.entity.CmsTags;

import java.util.List;

public class TagVideoListBean {

    @SerializedName("tag")
    private CmsTags tag;

    @SerializedName("video")
    private List<VideoJoin> videoList;


    public CmsTags getTag() {
        return tag;
    }

    /**
     * Returns the stored list itself.
     */
    public List<VideoJoin> getVideoList() {
        return videoList;
    }


    public void setTag(CmsTags tag) {
        this.tag = tag;
    }

    public void setVideoList(List<VideoJoin> videoList) {
        this.videoList = videoList;
    }
}
