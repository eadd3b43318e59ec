/*
 * Gson fills this from the channel list JSON, binding each field to the key in its SerializedName;
 * there are no setters or constructor.
 */
package com.syvenor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A live channel as the channel list request returns it.
 */
public class LiveChannelBean {
    /**
     * Id and category id are boxed, so a key missing from the JSON leaves them null instead of 0.
     */
    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;
    @SerializedName("logo")
    private String logo;
    @SerializedName("category_id")
    private Integer categoryId;
    @SerializedName("turbo_url")
    private String turboUrl;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getTurboUrl() {
        return turboUrl;
    }
}
