/*
 * Gson model for a response with the keys active, channel, code, expired_at, is_free_trial and
 * now_ts, mapped onto camelCase fields through SerializedName.
 */
package com.syvenor.bean;

import com.google.gson.annotations.SerializedName;

public class CheckResultBean {

    /**
     * The numeric fields are boxed Integers, so a key missing from the JSON leaves null. Callers
     * must check for null before unboxing into int.
     */
    @SerializedName("active")
    private Integer active;
    @SerializedName("channel")
    private String channel;
    @SerializedName("code")
    private String code;
    /**
     * expired_at and now_ts are kept exactly as received; nothing in this class compares or
     * converts them.
     */
    @SerializedName("expired_at")
    private Integer expiredAt;
    @SerializedName("is_free_trial")
    private Integer isFreeTrial;
    @SerializedName("now_ts")
    private Integer nowTs;

    public Integer getActive() {
        return active;
    }

    public String getChannel() {
        return channel;
    }

    public String getCode() {
        return code;
    }

    public Integer getExpiredAt() {
        return expiredAt;
    }

    public Integer getIsFreeTrial() {
        return isFreeTrial;
    }

    public Integer getNowTs() {
        return nowTs;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setExpiredAt(Integer expiredAt) {
        this.expiredAt = expiredAt;
    }

    public void setIsFreeTrial(Integer isFreeTrial) {
        this.isFreeTrial = isFreeTrial;
    }

    public void setNowTs(Integer nowTs) {
        this.nowTs = nowTs;
    }
}
