package com.syvenor.data.db.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A tag (genre), row of cms_tags. The tag queries of CmsSqlQueries name the columns tag_id and
 * tag_title, so those names are read too.
 */
public class CmsTags implements Serializable {
    @SerializedName(value = "id", alternate = {"tag_id"})
    private int id;
    @SerializedName(value = "title", alternate = {"tag_title"})
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
