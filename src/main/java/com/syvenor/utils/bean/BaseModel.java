/*
 * Gson maps each reply into code, data and msg, with T as the payload type. A missing code reads
 * 0, and missing data or msg reads null.
 */
package com.syvenor.utils.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of the server's answers (code, data, msg).
 */
public class BaseModel<T> {
    /** 200 is success. */
    @SerializedName("code")
    private int code;
    @SerializedName("data")
    private T data;
    @SerializedName("msg")
    private String msg;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }
}
