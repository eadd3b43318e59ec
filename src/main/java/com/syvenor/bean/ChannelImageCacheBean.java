package com.syvenor.bean;

/**
 * A channel logo with its dominant colour, cached in prefs channel_image_cache.
 */
public class ChannelImageCacheBean {
    private String imageUrl;
    private int color;

    public ChannelImageCacheBean(String imageUrl, int color) {
        this.imageUrl = imageUrl;
        this.color = color;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getColor() {
        return color;
    }
}
