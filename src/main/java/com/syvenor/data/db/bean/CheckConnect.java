package com.syvenor.data.db.bean;

import com.google.gson.annotations.SerializedName;
import com.syvenor.bean.CheckResultBean;

/**
 * Answer of the app check request: code 200 and the check result.
 */
public class CheckConnect {
    @SerializedName("code")
    private Integer code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private CheckResultBean data;

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public CheckResultBean getData() {
        return data;
    }
}
