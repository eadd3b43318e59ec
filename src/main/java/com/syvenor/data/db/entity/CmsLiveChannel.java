/*
 * Models one live channel that Gson fills from a query row or from the saved copy, and that can
 * also be rebuilt from a Parcel. The Parcel constructor and writeToParcel must list the nine
 * fields in the same order. The three Integer fields travel with writeValue and readValue so that
 * a null survives the trip; the strings use writeString, which also carries null. The public
 * no-argument constructor and the setters let code build or change a channel by hand.
 */
package com.syvenor.data.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A live TV channel, row of cms_live_channel. Parcelable because it travels as the "channel" extra
 * to the live player; Gson names are the column names (also used for the prefs copy).
 */
public class CmsLiveChannel implements Parcelable, Serializable {
    @SerializedName("id")
    private Integer id;
    @SerializedName("tvg_name")
    private String tvgName;
    @SerializedName("tvg_logo")
    private String tvgLogo;
    @SerializedName("group_id")
    private Integer groupId;
    @SerializedName("group_title")
    private String groupTitle;
    /** Free text; the live screens also keep the current EPG title here. */
    @SerializedName("extra")
    private String extra;
    @SerializedName("region")
    private String region;
    @SerializedName("url")
    private String url;
    @SerializedName("updated_at")
    private Integer updatedAt;

    /**
     * Used when a channel is built field by field with the setters, since the Parcel constructor
     * is protected. Gson can also create instances through it.
     */
    public CmsLiveChannel() {
    }

    protected CmsLiveChannel(Parcel in) {
        // readValue returns what writeValue stored, tagged with its type. A null id therefore
        // comes back as null, where readInt would have to give a number.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        tvgName = in.readString();
        tvgLogo = in.readString();
        groupId = (Integer) in.readValue(Integer.class.getClassLoader());
        groupTitle = in.readString();
        extra = in.readString();
        region = in.readString();
        url = in.readString();
        updatedAt = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android finds this static field by name when it rebuilds a channel from an extra.
     */
    public static final Creator<CmsLiveChannel> CREATOR = new Creator<CmsLiveChannel>() {
        @Override
        public CmsLiveChannel createFromParcel(Parcel in) {
            return new CmsLiveChannel(in);
        }

        @Override
        public CmsLiveChannel[] newArray(int size) {
            return new CmsLiveChannel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in the Parcel constructor field for field. Inserting
        // a new field in only one place misreads every field after it.
        dest.writeValue(id);
        dest.writeString(tvgName);
        dest.writeString(tvgLogo);
        dest.writeValue(groupId);
        dest.writeString(groupTitle);
        dest.writeString(extra);
        dest.writeString(region);
        dest.writeString(url);
        // updatedAt is written last, so it is also read last. A new field should go at the same
        // place on both sides.
        dest.writeValue(updatedAt);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTvgName() {
        return tvgName;
    }

    public void setTvgName(String tvgName) {
        this.tvgName = tvgName;
    }

    public String getTvgLogo() {
        return tvgLogo;
    }

    public void setTvgLogo(String tvgLogo) {
        this.tvgLogo = tvgLogo;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Integer updatedAt) {
        this.updatedAt = updatedAt;
    }
}
