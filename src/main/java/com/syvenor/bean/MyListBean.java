/*
 * One entry of the saved list, turned to and from JSON under the keys given by SerializedName.
 * Renaming a Java field keeps the stored form, but changing a key leaves that field empty on
 * entries saved before.
 */
package com.syvenor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * An entry of My List, kept in prefs sp_my_list.
 */
public class MyListBean {
    /**
     * id and sourceType are primitives, so an entry missing those keys reads back as 0 rather than
     * null.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("video_pic")
    private String videoPic;
    @SerializedName("backdrop_path")
    private String backdropPath;
    @SerializedName("source_type")
    private int sourceType;
    @SerializedName("title")
    private String title;
    /** Millis when added. */
    @SerializedName("update_time")
    private long updateTime;
    @SerializedName("wide_backdrop_path")
    private String wideBackdropPath;
    /**
     * The vote average is kept as text, not as a number.
     */
    @SerializedName("vote_average")
    private String voteAverage;

    /**
     * Constructor for new entries; all eight values are stored unchanged, with no checks.
     */
    public MyListBean(int id, String videoPic, String backdropPath, int sourceType, String title, long updateTime, String wideBackdropPath, String voteAverage) {
        this.id = id;
        this.videoPic = videoPic;
        this.backdropPath = backdropPath;
        this.sourceType = sourceType;
        this.title = title;
        this.updateTime = updateTime;
        this.wideBackdropPath = wideBackdropPath;
        this.voteAverage = voteAverage;
    }

    public int getId() {
        return id;
    }

    public String getVideoPic() {
        return videoPic;
    }

    public String getBackdropPath() {
        return backdropPath;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getTitle() {
        return title;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getWideBackdropPath() {
        return wideBackdropPath;
    }

    public String getVoteAverage() {
        return voteAverage;
    }
}
