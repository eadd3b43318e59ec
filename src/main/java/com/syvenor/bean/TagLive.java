/*
 * Groups live channels under a tag. Gson maps tag_id and tag_title, while videoList has no
 * annotation and so uses its field name as the JSON key.
 */
package com.syvenor.bean;

import com.google.gson.annotations.SerializedName;
import com.syvenor.data.db.entity.CmsLiveChannel;

import java.util.List;

public class TagLive {

    @SerializedName("tag_id")
    private int tagId;

    @SerializedName("tag_title")
    private String tagTitle;

    private List<CmsLiveChannel> videoList;

    /**
     * id is an Integer unboxed into the int field, so passing null throws NullPointerException.
     * videoList stays null with this constructor.
     */
    public TagLive(Integer id, String tagTitle) {
        this.tagId = id;
        this.tagTitle = tagTitle;
    }

    /**
     * Leaves tagId at 0 and both the title and the list null.
     */
    public TagLive() {

    }

    public TagLive(Integer id, String tagTitle, List<CmsLiveChannel>  videoList) {
        this.tagId = id;
        this.tagTitle = tagTitle;
        this.videoList = videoList;
    }

    public int getTagId() {
        return tagId;
    }

    public String getTagTitle() {
        return tagTitle;
    }

    public List<CmsLiveChannel> getVideoList() {
        return videoList;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public void setTagTitle(String tagTitle) {
        this.tagTitle = tagTitle;
    }

    public void setVideoList(List<CmsLiveChannel>  videoList) {
        this.videoList = videoList;
    }
}
