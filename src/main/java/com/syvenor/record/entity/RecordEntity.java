/*
 * Holds one play-record row as a mutable bean of boxed fields, built either through the full
 * constructor with every value or through make for a row not yet inserted. Field annotations tie
 * each field to its column, while the constructor keeps its own parameter order, so callers must
 * follow the constructor and not the table.
 */
package com.syvenor.record.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One watched video (movie or episode) in table play_record, per role (profile). The column list
 * and order are those of PlayRecordDaoImpl; the constructor order is the one its readers use.
 */
@Entity(tableName = "play_record")
public class RecordEntity {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private Integer id;
    @ColumnInfo(name = "video_id")
    private Integer videoId;
    @ColumnInfo(name = "series_id")
    private Integer seriesId;
    @ColumnInfo(name = "title")
    private String title;
    /** Position reached, as the player reports it. */
    @ColumnInfo(name = "play_time")
    private Integer playTime;
    @ColumnInfo(name = "source_type")
    private Integer sourceType;
    /** Text date; rows are ordered by it as text. */
    @ColumnInfo(name = "update_date")
    private String updateDate;
    @ColumnInfo(name = "total_time")
    private Integer totalTime;
    @ColumnInfo(name = "season_number")
    private Integer seasonNumber;
    @ColumnInfo(name = "episode_number")
    private Integer episodeNumber;
    @ColumnInfo(name = "video_pic")
    private String videoPic;
    @ColumnInfo(name = "role_id")
    private String roleId;
    @ColumnInfo(name = "imdb_id")
    private String imdbId;
    /**
     * Double maps to the REAL column subtitle_delay.
     */
    @ColumnInfo(name = "subtitle_delay")
    private Double subtitleDelay;
    @ColumnInfo(name = "hardware_decode")
    private Integer hardwareDecode;

    /**
     * Parameter order differs from the columns: the second argument is title while the second
     * column is video_id, and seasonNumber and episodeNumber come after subtitleDelay although
     * their columns sit before video_pic. Adjacent Integer parameters such as seasonNumber and
     * episodeNumber still compile when swapped.
     */
    public RecordEntity(Integer id, String title, Integer videoId, Integer seriesId, Integer playTime,
                        String updateDate, Integer totalTime, String videoPic, String roleId,
                        Integer sourceType, String imdbId, Double subtitleDelay, Integer seasonNumber,
                        Integer episodeNumber, Integer hardwareDecode) {
        this.id = id;
        this.title = title;
        this.videoId = videoId;
        this.seriesId = seriesId;
        this.playTime = playTime;
        this.updateDate = updateDate;
        this.totalTime = totalTime;
        this.videoPic = videoPic;
        this.roleId = roleId;
        this.sourceType = sourceType;
        this.imdbId = imdbId;
        this.subtitleDelay = subtitleDelay;
        this.seasonNumber = seasonNumber;
        this.episodeNumber = episodeNumber;
        this.hardwareDecode = hardwareDecode;
    }

    /**
     * A new record without id; the database gives the id on insert.
     */
    public static RecordEntity make(String title, Integer videoId, Integer seriesId, Integer playTime,
                                    String updateDate, Integer totalTime, String videoPic, String roleId,
                                    Integer sourceType, String imdbId, Double subtitleDelay,
                                    Integer seasonNumber, Integer episodeNumber, Integer hardwareDecode) {
        // Passes null as id and every other argument unchanged, in the constructor's order.
        return new RecordEntity(null, title, videoId, seriesId, playTime, updateDate, totalTime, videoPic,
                roleId, sourceType, imdbId, subtitleDelay, seasonNumber, episodeNumber, hardwareDecode);
    }

    public Integer getId() {
        return id;
    }

    /**
     * Only this object changes; any stored row keeps the id it had.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getVideoId() {
        return videoId;
    }

    public void setVideoId(Integer videoId) {
        this.videoId = videoId;
    }

    public Integer getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(Integer seriesId) {
        this.seriesId = seriesId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Boxed getters may return null; assigning null to an int unboxes it and throws
     * NullPointerException.
     */
    public Integer getPlayTime() {
        return playTime;
    }

    public void setPlayTime(Integer playTime) {
        this.playTime = playTime;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    public void setSourceType(Integer sourceType) {
        this.sourceType = sourceType;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * No rule here ties totalTime to playTime; both are kept as given.
     */
    public Integer getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(Integer totalTime) {
        this.totalTime = totalTime;
    }

    public Integer getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(Integer seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    /**
     * Season and episode numbers are independent nullable values; nothing here checks them against
     * seriesId.
     */
    public Integer getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(Integer episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public String getVideoPic() {
        return videoPic;
    }

    public void setVideoPic(String videoPic) {
        this.videoPic = videoPic;
    }

    /**
     * The role id is a String, unlike the Integer ids, and goes to a TEXT column.
     */
    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getImdbId() {
        return imdbId;
    }

    public void setImdbId(String imdbId) {
        this.imdbId = imdbId;
    }

    /**
     * Double keeps fractional delays; unboxing a null into a double throws just as the Integer
     * getters do.
     */
    public Double getSubtitleDelay() {
        return subtitleDelay;
    }

    public void setSubtitleDelay(Double subtitleDelay) {
        this.subtitleDelay = subtitleDelay;
    }

    public Integer getHardwareDecode() {
        return hardwareDecode;
    }

    /**
     * Stored as INTEGER; this class gives its values no meaning or range.
     */
    public void setHardwareDecode(Integer hardwareDecode) {
        this.hardwareDecode = hardwareDecode;
    }
}
