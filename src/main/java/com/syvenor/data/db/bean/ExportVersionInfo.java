/*
 * Gson model of the version config. A top-level object holds one AppDTO, one DbDTO for each
 * database key (the plain db key plus one per language suffix), a numeric only_mobile value and
 * the beta rules. Any key missing from the file leaves its field null, so every getter here may
 * return null.
 */
package com.syvenor.data.db.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * The version config file: latest app and content database (per language) and beta rules.
 */
public class ExportVersionInfo {
    @SerializedName("app")
    private AppDTO app;
    @SerializedName("db")
    private DbDTO db;
    @SerializedName("db_pt")
    private DbDTO dbPt;
    @SerializedName("db_es")
    private DbDTO dbEs;
    @SerializedName("db_ar")
    private DbDTO dbAr;
    @SerializedName("db_en")
    private DbDTO dbEn;
    @SerializedName("db_fr")
    private DbDTO dbFr;
    /**
     * An Integer rather than a boolean, so it can be null when absent as well as 0 or another
     * number.
     */
    @SerializedName("only_mobile")
    private Integer onlyMobile;
    @SerializedName("beta_rules")
    private BetaRulesDTO betaRules;

    public AppDTO getApp() {
        return app;
    }

    public DbDTO getDb() {
        return db;
    }

    public DbDTO getDbPt() {
        return dbPt;
    }

    public DbDTO getDbEs() {
        return dbEs;
    }

    public DbDTO getDbAr() {
        return dbAr;
    }

    public DbDTO getDbEn() {
        return dbEn;
    }

    public DbDTO getDbFr() {
        return dbFr;
    }

    public Integer getOnlyMobile() {
        return onlyMobile;
    }

    public BetaRulesDTO getBetaRules() {
        return betaRules;
    }

    public static class AppDTO {
        @SerializedName("version")
        private String version;
        @SerializedName("file")
        private String file;
        @SerializedName("release")
        private String release;
        /**
         * Numeric here, while CheckUpdateBean holds forceUpdate as a boolean, so any copy between
         * the two needs a conversion.
         */
        @SerializedName("force_update")
        private Integer forceUpdate;
        @SerializedName("min_version")
        private String minVersion;
        /**
         * Same untyped map type as CheckUpdateBean.updateContent, so it can be handed over
         * unchanged.
         */
        @SerializedName("update_content")
        private Map<String, Object> updateContent;

        public String getVersion() {
            return version;
        }

        public String getFile() {
            return file;
        }

        public String getRelease() {
            return release;
        }

        public Integer getForceUpdate() {
            return forceUpdate;
        }

        public String getMinVersion() {
            return minVersion;
        }

        public Map<String, Object> getUpdateContent() {
            return updateContent;
        }
    }

    /**
     * Same version, file, release and min_version shape as AppDTO, but without force_update or
     * update_content. One instance is filled for each db key present in the file.
     */
    public static class DbDTO {
        @SerializedName("version")
        private String version;
        @SerializedName("file")
        private String file;
        @SerializedName("release")
        private String release;
        @SerializedName("min_version")
        private String minVersion;

        public String getVersion() {
            return version;
        }

        public String getFile() {
            return file;
        }

        public String getRelease() {
            return release;
        }

        public String getMinVersion() {
            return minVersion;
        }
    }

    /**
     * Each field is null when its key is absent. android_id_last_code must be a JSON array of
     * integers for Gson to fill the int array.
     */
    public static class BetaRulesDTO {
        @SerializedName("ip_first")
        private String ipFirst;
        @SerializedName("country_code")
        private String countryCode;
        @SerializedName("android_id_last_code")
        private int[] androidIdLastCode;
        @SerializedName("android_id_includes")
        private List<String> androidIdIncludes;

        public String getIpFirst() {
            return ipFirst;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public int[] getAndroidIdLastCode() {
            return androidIdLastCode;
        }

        public List<String> getAndroidIdIncludes() {
            return androidIdIncludes;
        }
    }
}
