/*
 * Describes one offline download as a Room row, keyed by an id that Room can generate on insert.
 * The all-field constructor rebuilds a row from its columns. The setters cover only the fields
 * that can change after the row is built: id, downloadId, filePath, fileName, status, progress,
 * totalBytes and currentBytes. The video, episode, url, artwork, title, duration, role and
 * creation time stay as the constructor set them.
 */
package com.syvenor.download;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A video or episode saved for offline play, row of download_file. The columns and their order are
 * those of DownloadFileDaoImpl; its constructor takes createdAt before roleId, as the DAO's readers call it.
 */
@Entity(tableName = "download_file")
public class DownloadFile {
    /**
     * With autoGenerate on an Integer key, a null id on insert lets Room assign the next row id. A
     * non-null id is written as given.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private Integer id;
    @ColumnInfo(name = "video_id")
    private Integer videoId;
    @ColumnInfo(name = "episode_id")
    private Integer episodeId;
    /** Id of the transfer task. */
    @ColumnInfo(name = "download_id")
    private String downloadId;
    @ColumnInfo(name = "download_url")
    private String downloadUrl;
    @ColumnInfo(name = "file_path")
    private String filePath;
    @ColumnInfo(name = "file_name")
    private String fileName;
    /** 42 waiting, 43 connecting, 44 downloading, 45 paused, 46 finished, 47 failed. */
    @ColumnInfo(name = "status")
    private Integer status;
    @ColumnInfo(name = "source_type")
    private Integer sourceType;
    /** Percent done. */
    @ColumnInfo(name = "progress")
    private Integer progress;
    /**
     * The byte counts are kept apart from progress. Nothing in this class derives the percent from
     * them; the caller sets each one.
     */
    @ColumnInfo(name = "total_bytes")
    private Integer totalBytes;
    @ColumnInfo(name = "current_bytes")
    private Integer currentBytes;
    @ColumnInfo(name = "backdrop_path")
    private String backdropPath;
    @ColumnInfo(name = "episode_pic")
    private String episodePic;
    @ColumnInfo(name = "episode_runtime")
    private Integer episodeRuntime;
    @ColumnInfo(name = "title")
    private String title;
    @ColumnInfo(name = "duration")
    private String duration;
    /** Role (profile) that added the download. */
    @ColumnInfo(name = "role_id")
    private String roleId;
    /** Epoch seconds. */
    @ColumnInfo(name = "created_at")
    private Integer createdAt;

    /**
     * Parameters follow the column order except that createdAt comes before roleId. The two differ
     * in type (Integer and String), so passing them swapped does not compile.
     */
    public DownloadFile(Integer id, Integer videoId, Integer episodeId, String downloadId, String downloadUrl, String filePath, String fileName, Integer status, Integer sourceType, Integer progress, Integer totalBytes, Integer currentBytes, String backdropPath, String episodePic, Integer episodeRuntime, String title, String duration, Integer createdAt, String roleId) {
        this.id = id;
        this.videoId = videoId;
        this.episodeId = episodeId;
        this.downloadId = downloadId;
        this.downloadUrl = downloadUrl;
        this.filePath = filePath;
        this.fileName = fileName;
        this.status = status;
        this.sourceType = sourceType;
        this.progress = progress;
        this.totalBytes = totalBytes;
        this.currentBytes = currentBytes;
        this.backdropPath = backdropPath;
        this.episodePic = episodePic;
        this.episodeRuntime = episodeRuntime;
        this.title = title;
        this.duration = duration;
        this.createdAt = createdAt;
        this.roleId = roleId;
    }

    public Integer getId() {
        return id;
    }

    /**
     * Changes the primary key. Room's update and delete find the row by this value, so it must
     * match the stored id.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getVideoId() {
        return videoId;
    }

    public Integer getEpisodeId() {
        return episodeId;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Takes one of the codes listed on the field. Nothing here checks that the value lies between
     * 42 and 47.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    public Integer getProgress() {
        return progress;
    }

    /**
     * The value is stored as given, with no clamping to the range 0 to 100.
     */
    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public Integer getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(Integer totalBytes) {
        this.totalBytes = totalBytes;
    }

    public Integer getCurrentBytes() {
        return currentBytes;
    }

    /**
     * currentBytes and totalBytes are set separately. Nothing here keeps currentBytes at or below
     * totalBytes.
     */
    public void setCurrentBytes(Integer currentBytes) {
        this.currentBytes = currentBytes;
    }

    public String getBackdropPath() {
        return backdropPath;
    }

    public String getEpisodePic() {
        return episodePic;
    }

    public Integer getEpisodeRuntime() {
        return episodeRuntime;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getRoleId() {
        return roleId;
    }

    public Integer getCreatedAt() {
        return createdAt;
    }
}
