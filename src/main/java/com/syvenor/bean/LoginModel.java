/*
 * Gson model for a login response. The top-level keys account, expire, ftv_user, is_new, success
 * and token map onto fields, and ftv_user is read into the nested FtvUserDTO. Values are kept as
 * received: expire and the user's time fields stay strings and are not parsed here.
 */
package com.syvenor.bean;

import com.google.gson.annotations.SerializedName;

public class LoginModel {

    @SerializedName("account")
    private String account;
    @SerializedName("expire")
    private String expire;
    @SerializedName("ftv_user")
    private FtvUserDTO ftvUser;
    /**
     * Boolean is boxed, so isNew and success are null when their keys are absent, and unboxing
     * them in a condition then throws NullPointerException.
     */
    @SerializedName("is_new")
    private Boolean isNew;
    @SerializedName("success")
    private Boolean success;
    @SerializedName("token")
    private String token;

    public String getAccount() {
        return account;
    }

    public String getExpire() {
        return expire;
    }

    public FtvUserDTO getFtvUser() {
        return ftvUser;
    }

    public Boolean getIsNew() {
        return isNew;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getToken() {
        return token;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public void setFtvUser(FtvUserDTO ftvUser) {
        this.ftvUser = ftvUser;
    }

    public void setIsNew(Boolean isNew) {
        this.isNew = isNew;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Static, so Gson can create it without an outer LoginModel instance. Its JSON keys are
     * camelCase, unlike the snake_case keys of the outer class.
     */
    public static class FtvUserDTO {
        @SerializedName("basicTime")
        private String basicTime;
        /**
         * iotUserId is boxed as well and is null when its key is missing.
         */
        @SerializedName("iotUserId")
        private Integer iotUserId;
        @SerializedName("status")
        private String status;
        @SerializedName("vipTime")
        private String vipTime;

        public String getBasicTime() {
            return basicTime;
        }

        public Integer getIotUserId() {
            return iotUserId;
        }

        public String getStatus() {
            return status;
        }

        public String getVipTime() {
            return vipTime;
        }

        public void setBasicTime(String basicTime) {
            this.basicTime = basicTime;
        }

        public void setIotUserId(Integer iotUserId) {
            this.iotUserId = iotUserId;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setVipTime(String vipTime) {
            this.vipTime = vipTime;
        }
    }
}
