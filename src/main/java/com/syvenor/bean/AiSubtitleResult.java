package com.syvenor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Progress of a subtitle translation task.
 */
public class AiSubtitleResult {
    /** Percent done. */
    @SerializedName("progress")
    private int progress;
    /** Address of the finished subtitle. */
    @SerializedName("turbo_url")
    private String turboUrl;

    public int getProgress() {
        return progress;
    }

    public String getTurboUrl() {
        return turboUrl;
    }
}
