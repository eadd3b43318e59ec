/*
 * Gson model of one video's detail record: metadata strings, audit timestamps as Integers,
 * credits, tags, seasons, sources and episode entries, each with a plain getter and setter. Most
 * fields map to snake_case JSON keys through SerializedName. audios, categoryName, id, logo,
 * subtitles and tags have no annotation and use their field names. Nothing is computed or checked
 * here, and a field absent from the JSON stays null.
 */
package com.syvenor.bean;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.syvenor.data.db.bean.SeriesBean;
import com.syvenor.data.db.entity.CmsCredits;
import com.syvenor.data.db.entity.CmsTags;
import com.syvenor.data.db.entity.CmsVideoSource;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance needs every list element and its own fields to be serializable
 * too; otherwise writing it throws NotSerializableException.
 */
public class VideoInfoBean implements Serializable {

    /**
     * The androidx Nullable mark only informs lint and callers and adds no runtime check. Unmarked
     * getters such as getCreators can return null just the same.
     */
    @Nullable
    public List<CmsCredits> getActors() {
        return actors;
    }

    public List<String> getAudios() {
        return audios;
    }

    public String getBackdropPath() {
        return backdropPath;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCertificate() {
        return certificate;
    }

    public Integer getCreateBy() {
        return createBy;
    }

    public Integer getCreatedAt() {
        return createdAt;
    }

    public List<CmsCredits> getCreators() {
        return creators;
    }

    public Integer getDeletedAt() {
        return deletedAt;
    }

    public String getDescription() {
        return description;
    }

    public String getExtra() {
        return extra;
    }

    public Integer getId() {
        return id;
    }

    /**
     * imdbId is null when the imdb_id key is absent or null in the JSON.
     */
    @Nullable
    public String getImdbId() {
        return imdbId;
    }

    public String getLogo() {
        return logo;
    }

    public Integer getNetworkId() {
        return networkId;
    }

    public String getOriginalLanguage() {
        return originalLanguage;
    }

    public String getRegion() {
        return region;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    /**
     * runtime is a String, so any numeric use needs the caller to parse it.
     */
    @Nullable
    public String getRuntime() {
        return runtime;
    }

    /**
     * Season numbers come as boxed Integers, and the list is returned without copying.
     */
    public List<Integer> getSeasons() {
        return seasons;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    public Integer getStatus() {
        return status;
    }

    public List<String> getSubtitleType() {
        return subtitleType;
    }

    public List<String> getSubtitles() {
        return subtitles;
    }

    public List<CmsTags> getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public Integer getUpdateBy() {
        return updateBy;
    }

    public Integer getUpdatedAt() {
        return updatedAt;
    }

    public String getVideoPic() {
        return videoPic;
    }

    public List<CmsVideoSource> getVideoSources() {
        return videoSources;
    }

    /**
     * Episodes are SeriesBean entries read from the videos key.
     */
    public List<SeriesBean> getVideos() {
        return videos;
    }

    public String getVoteAverage() {
        return voteAverage;
    }

    public String getWideBackdropPath() {
        return wideBackdropPath;
    }

    /**
     * Passing null is allowed and clears the actors.
     */
    public void setActors(@Nullable List<CmsCredits> actors) {
        this.actors = actors;
    }

    public void setAudios(List<String> audios) {
        this.audios = audios;
    }

    public void setBackdropPath(String backdropPath) {
        this.backdropPath = backdropPath;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public void setCreateBy(Integer createBy) {
        this.createBy = createBy;
    }

    public void setCreatedAt(Integer createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreators(List<CmsCredits> creators) {
        this.creators = creators;
    }

    public void setDeletedAt(Integer deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImdbId(@Nullable String imdbId) {
        this.imdbId = imdbId;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setNetworkId(Integer networkId) {
        this.networkId = networkId;
    }

    public void setOriginalLanguage(String originalLanguage) {
        this.originalLanguage = originalLanguage;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public void setRuntime(@Nullable String runtime) {
        this.runtime = runtime;
    }

    public void setSeasons(List<Integer> seasons) {
        this.seasons = seasons;
    }

    public void setSourceType(Integer sourceType) {
        this.sourceType = sourceType;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setSubtitleType(List<String> subtitleType) {
        this.subtitleType = subtitleType;
    }

    public void setSubtitles(List<String> subtitles) {
        this.subtitles = subtitles;
    }

    public void setTags(List<CmsTags> tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateBy(Integer updateBy) {
        this.updateBy = updateBy;
    }

    public void setUpdatedAt(Integer updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setVideoPic(String videoPic) {
        this.videoPic = videoPic;
    }

    public void setVideoSources(List<CmsVideoSource> videoSources) {
        this.videoSources = videoSources;
    }

    public void setVideos(List<SeriesBean> videos) {
        this.videos = videos;
    }

    public void setVoteAverage(String voteAverage) {
        this.voteAverage = voteAverage;
    }

    public void setWideBackdropPath(String wideBackdropPath) {
        this.wideBackdropPath = wideBackdropPath;
    }

    /**
     * The fields follow the accessors. Each SerializedName value is the JSON key Gson uses for the
     * field below it.
     */
    @SerializedName("actors")
    private List<CmsCredits> actors;

    /**
     * No annotation, so under Gson's default naming the JSON key is the field name audios.
     */
    private List<String> audios;

    @SerializedName("backdrop_path")
    private String backdropPath;

    /**
     * Also unannotated, so its key is categoryName in camelCase, unlike the snake_case keys around
     * it.
     */
    private String categoryName;

    @SerializedName("certificate")
    private String certificate;

    @SerializedName("create_by")
    private Integer createBy;

    /**
     * created_at, updated_at and deleted_at are Integer, so each holds only values within the int
     * range.
     */
    @SerializedName("created_at")
    private Integer createdAt;
    @SerializedName("creators")
    private List<CmsCredits> creators;

    @SerializedName("deleted_at")
    private Integer deletedAt;

    @SerializedName("description")
    private String description;

    @SerializedName("extra")
    private String extra;

    /**
     * id uses the plain key id, since no SerializedName is given.
     */
    private Integer id;

    @SerializedName("imdb_id")
    private String imdbId;

    private String logo;

    @SerializedName("network_id")
    private Integer networkId;

    @SerializedName("original_language")
    private String originalLanguage;

    @SerializedName("region")
    private String region;

    @SerializedName("release_date")
    private String releaseDate;

    @SerializedName("runtime")
    private String runtime;

    @SerializedName("seasons")
    private List<Integer> seasons;

    @SerializedName("source_type")
    private Integer sourceType;

    @SerializedName("status")
    private Integer status;

    /**
     * subtitle_type and the unannotated subtitles key are separate string lists; nothing here
     * keeps them the same length.
     */
    @SerializedName("subtitle_type")
    private List<String> subtitleType;

    private List<String> subtitles;

    private List<CmsTags> tags;

    @SerializedName("title")
    private String title;

    @SerializedName("update_by")
    private Integer updateBy;

    @SerializedName("updated_at")
    private Integer updatedAt;

    @SerializedName("video_pic")
    private String videoPic;

    /**
     * The JSON key is videos_sources, with plural videos, while the field is named videoSources.
     */
    @SerializedName("videos_sources")
    private List<CmsVideoSource> videoSources;

    @SerializedName("videos")
    private List<SeriesBean> videos;

    /**
     * vote_average is a String, not a number, so sorting or averaging needs a parse by the caller.
     */
    @SerializedName("vote_average")
    private String voteAverage;

    /**
     * wide_backdrop_path and backdrop_path are distinct keys kept as separate strings.
     */
    @SerializedName("wide_backdrop_path")
    private String wideBackdropPath;

}
