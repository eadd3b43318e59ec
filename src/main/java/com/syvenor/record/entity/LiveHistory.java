/*
 * Holds one live-history row as a plain mutable bean: a constructor taking every column, and a
 * getter and setter per field with no checks. Room annotations map each field to its snake_case
 * column, and LiveFavorite inherits all of it for its own table.
 */
package com.syvenor.record.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A live channel the role (profile) watched, in table live_history. The channel fields are copied from
 * CmsLiveChannel; columns and constructor order are those of LiveRecordDaoImpl.
 */
@Entity(tableName = "live_history")
public class LiveHistory {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private Integer id;
    @ColumnInfo(name = "channel_id")
    private Integer channelId;
    @ColumnInfo(name = "tvg_name")
    private String tvgName;
    @ColumnInfo(name = "tvg_logo")
    private String tvgLogo;
    @ColumnInfo(name = "group_id")
    private Integer groupId;
    @ColumnInfo(name = "group_title")
    private String groupTitle;
    @ColumnInfo(name = "extra")
    private String extra;
    @ColumnInfo(name = "region")
    private String region;
    @ColumnInfo(name = "url")
    private String url;
    /**
     * Stored as INTEGER, apart from the text column update_date.
     */
    @ColumnInfo(name = "updated_at")
    private Integer updatedAt;
    @ColumnInfo(name = "role_id")
    private String roleId;
    @ColumnInfo(name = "update_date")
    private String updateDate;

    /**
     * Parameters follow the column order of the live_history table, from id to update_date; with
     * so many adjacent Integer and String parameters, a swapped pair still compiles.
     */
    public LiveHistory(Integer id, Integer channelId, String tvgName, String tvgLogo, Integer groupId, String groupTitle, String extra, String region, String url, Integer updatedAt, String roleId, String updateDate) {
        this.id = id;
        this.channelId = channelId;
        this.tvgName = tvgName;
        this.tvgLogo = tvgLogo;
        this.groupId = groupId;
        this.groupTitle = groupTitle;
        this.extra = extra;
        this.region = region;
        this.url = url;
        this.updatedAt = updatedAt;
        this.roleId = roleId;
        this.updateDate = updateDate;
    }

    /**
     * Every field is boxed and may be null; unboxing a null Integer from a getter into an int
     * throws NullPointerException.
     */
    public Integer getId() {
        return id;
    }

    /**
     * Setters change only this object, not any stored row.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getChannelId() {
        return channelId;
    }

    public void setChannelId(Integer channelId) {
        this.channelId = channelId;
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

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    /**
     * Any string is accepted; nothing here checks its format.
     */
    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }
}
