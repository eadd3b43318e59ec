/*
 * Holds the support flag from JSON; a missing key leaves the Boolean null, so unboxing it directly
 * can throw.
 */
package com.syvenor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Support config answer.
 */
public class SupportConfigBean {
    @SerializedName("support")
    private Boolean support;

    public Boolean getSupport() {
        return support;
    }
}
