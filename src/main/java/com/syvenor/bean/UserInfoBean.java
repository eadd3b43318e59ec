/*
 * Gson fills both ids from JSON; uid is an int that reads 0 when absent, while userId is text.
 */
package com.syvenor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The user info answer.
 */
public class UserInfoBean {
    @SerializedName("uid")
    private int uid;
    @SerializedName("user_id")
    private String userId;

    public int getUid() {
        return uid;
    }

    public String getUserId() {
        return userId;
    }
}
