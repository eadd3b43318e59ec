/*
 * Episode model that Gson fills from JSON and Android passes as a Parcel. writeToParcel and the
 * Parcel constructor must handle the same seven fields in the same order.
 */
package com.syvenor.data.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An episode of a series. Parcelable and Serializable: the episode list travels in an intent.
 */
public class SeriesBean implements Parcelable, Serializable {
    @SerializedName("video_id")
    private Integer videoId;
    @SerializedName("season_number")
    private Integer season_number;
    @SerializedName("episode_number")
    private Integer episode_number;
    @SerializedName("name")
    private String name;
    @SerializedName("cover")
    private String cover;
    /** Minutes. */
    @SerializedName("runtime")
    private Integer runtime;
    /** Watched position from the local play record. */
    @SerializedName("current_duration")
    private Integer currentDuration;

    /**
     * Reads in exactly the order writeToParcel writes. Adding or reordering a field needs the same
     * change in both places, or every later value shifts.
     */
    protected SeriesBean(Parcel in) {
        // readValue pairs with writeValue so that a null Integer comes back as null, which readInt
        // could not do.
        videoId = (Integer) in.readValue(Integer.class.getClassLoader());
        season_number = (Integer) in.readValue(Integer.class.getClassLoader());
        episode_number = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        cover = in.readString();
        runtime = (Integer) in.readValue(Integer.class.getClassLoader());
        currentDuration = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android looks up this static field to rebuild instances from a Parcel, and newArray serves
     * typed arrays.
     */
    public static final Creator<SeriesBean> CREATOR = new Creator<SeriesBean>() {
        @Override
        public SeriesBean createFromParcel(Parcel in) {
            return new SeriesBean(in);
        }

        @Override
        public SeriesBean[] newArray(int size) {
            return new SeriesBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(videoId);
        dest.writeValue(season_number);
        dest.writeValue(episode_number);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeValue(runtime);
        dest.writeValue(currentDuration);
    }

    public Integer getVideoId() {
        return videoId;
    }

    public Integer getSeason_number() {
        return season_number;
    }

    public Integer getEpisode_number() {
        return episode_number;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public Integer getRuntime() {
        return runtime;
    }

    public void setRuntime(Integer runtime) {
        this.runtime = runtime;
    }

    /** 0 while no play record has set it (the server's episodes carry none). */
    public Integer getCurrentDuration() {
        // A caller that unboxes the result therefore never hits a NullPointerException here.
        return currentDuration == null ? 0 : currentDuration;
    }

    public void setCurrentDuration(Integer currentDuration) {
        this.currentDuration = currentDuration;
    }
}
