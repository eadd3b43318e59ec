package com.syvenor.data.db.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A content category, row of cms_category. The home screen also builds its own tabs with a title
 * and a source type.
 */
public class CmsCategory {
    @SerializedName("id")
    private Integer id;
    @SerializedName("title")
    private String title;
    @SerializedName("source_type")
    private Integer sourceType;

    public CmsCategory() {
    }

    public CmsCategory(String title) {
        this.title = title;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    public void setSourceType(Integer sourceType) {
        this.sourceType = sourceType;
    }
}
