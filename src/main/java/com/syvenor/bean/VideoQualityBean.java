/*
 * Pairs an int video id with a video source string. The only constructor requires both values, and
 * setters can change them.
 */
package com.syvenor.bean;

public class VideoQualityBean {
    private int videoId;
    private String videoSource;

    /**
     * Takes no Gson annotations, so if serialized the keys are videoId and videoSource.
     */
    public VideoQualityBean(int videoId,String videoSource){
        this.videoId = videoId;
        this.videoSource = videoSource;
    }

    public int getVideoId() {
        return videoId;
    }

    public String getVideoSource() {
        return videoSource;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public void setVideoSource(String videoSource) {
        this.videoSource = videoSource;
    }
}
