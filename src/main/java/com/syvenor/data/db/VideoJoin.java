package com.syvenor.data.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A poster item of a list: the id, title, picture, type, update time, vote and status columns that the
 * list queries select from cms_video and cms_series (column id is the video id).
 */
public class VideoJoin implements Serializable {
    @SerializedName(value = "id", alternate = {"video_id"})
    private Integer videoId;
    @SerializedName("title")
    private String title;
    @SerializedName("video_pic")
    private String videoPic;
    /** 2 movie, 3 series. */
    @SerializedName("source_type")
    private Integer sourceType;
    /** Epoch seconds. */
    @SerializedName("updated_at")
    private Integer updatedAt;
    @SerializedName("vote_average")
    private String voteAverage;
    /** 2 marks a new series. */
    @SerializedName("status")
    private Integer status;

    public VideoJoin(Integer videoId, String title, String videoPic, Integer sourceType, Integer updatedAt, String voteAverage, Integer status) {
        this.videoId = videoId;
        this.title = title;
        this.videoPic = videoPic;
        this.sourceType = sourceType;
        this.updatedAt = updatedAt;
        this.voteAverage = voteAverage;
        this.status = status;
    }

    public Integer getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoPic() {
        return videoPic;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    public Integer getUpdatedAt() {
        return updatedAt;
    }

    public String getVoteAverage() {
        return voteAverage;
    }

    public Integer getStatus() {
        return status;
    }
}
