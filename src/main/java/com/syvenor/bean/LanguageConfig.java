package com.syvenor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A language offered in the language config.
 */
public class LanguageConfig {
    /** Key of the entry in the language config. */
    private String languageCode;
    @SerializedName("full_name")
    private String fullName;

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getFullName() {
        return fullName;
    }
}
