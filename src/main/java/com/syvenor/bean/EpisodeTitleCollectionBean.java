/*
 * Pairs a group title with its list of SeriesBean entries. Both are set only through setters and
 * stay null until then.
 */
package com.syvenor.bean;

import com.syvenor.data.db.bean.SeriesBean;

import java.util.List;

/**
 * 剧集分组，标题和剧集列表
 */
public class EpisodeTitleCollectionBean {

    private String title;

    /**
     * 视频列表
     */
    private List<SeriesBean> videoList;

    public String getTitle() {
        return title;
    }

    /**
     * Returns the stored list reference itself.
     */
    public List<SeriesBean> getVideoList() {
        return videoList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoList(List<SeriesBean> videoList) {
        this.videoList = videoList;
    }


}
