package com.syvenor.bean;

import java.util.List;

/**
 * A kids topic tile: one video or series, or a set of video ids.
 */
public class KidTopicNew {
    private int videoId;
    private int sourceType;
    private String name;
    /** Drawable of the topic tile. */
    private int resourceId;
    private List<Integer> videoIds;

    public KidTopicNew(int videoId, int sourceType, String name, int resourceId, List<Integer> videoIds) {
        this.videoId = videoId;
        this.sourceType = sourceType;
        this.name = name;
        this.resourceId = resourceId;
        this.videoIds = videoIds;
    }

    public int getVideoId() {
        return videoId;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getName() {
        return name;
    }

    public int getResourceId() {
        return resourceId;
    }

    public List<Integer> getVideoIds() {
        return videoIds;
    }
}
