package com.syvenor.bean;

/**
 * The fields are package-private, so classes in com.syvenor.bean can read and change them
 * directly, bypassing the setters. updateAt is a plain string and is never parsed here.
 */
public class VideoStore {
    int videoID;
    int viewCount;
    int sourceType;
    String updateAt;

    public VideoStore(int videoID,int viewCount,int sourceType,String updateAt){
        this.videoID = videoID;
        this.viewCount = viewCount;
        this.sourceType = sourceType;
        this.updateAt = updateAt;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public int getVideoID() {
        return videoID;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public void setVideoID(int videoID) {
        this.videoID = videoID;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }
}
