package com.syvenor.data.db.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Outside ids of a video or series, row of cms_external_ids (cms_id is the video or series id).
 */
public class CmsExternalIds {
    @SerializedName("id")
    private Integer id;
    @SerializedName("cms_id")
    private Integer cmsId;
    @SerializedName("source_type")
    private Integer sourceType;
    @SerializedName("tmdb_id")
    private Integer tmdbId;
    @SerializedName("imdb_id")
    private String imdbId;

    public Integer getId() {
        return id;
    }

    public Integer getCmsId() {
        return cmsId;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    public Integer getTmdbId() {
        return tmdbId;
    }

    public String getImdbId() {
        return imdbId;
    }
}
