/*
 * Gson model of the filter config, holding four lists with one per filter. Network entries carry
 * an int id, a value and a logo. Region, order and year entries each carry a label and a value,
 * with the same shape but separate classes.
 */
package com.syvenor.data.db.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Filter options of the category screens (config categories_config).
 */
public class VideoCategory {
    /**
     * Each list is null, not empty, when its key is absent from the config, so callers must check
     * before iterating.
     */
    @SerializedName("network")
    private List<NetworkDTO> network;
    @SerializedName("region")
    private List<RegionDTO> region;
    @SerializedName("order")
    private List<OrderDTO> order;
    @SerializedName("year")
    private List<YearDTO> year;

    public List<NetworkDTO> getNetwork() {
        return network;
    }

    public List<RegionDTO> getRegion() {
        return region;
    }

    public List<OrderDTO> getOrder() {
        return order;
    }

    public List<YearDTO> getYear() {
        return year;
    }

    /**
     * id is a primitive int, so an entry without an id reads as 0.
     */
    public static class NetworkDTO {
        @SerializedName("id")
        private int id;
        @SerializedName("value")
        private String value;
        @SerializedName("logo")
        private String logo;

        public int getId() {
            return id;
        }

        public String getValue() {
            return value;
        }

        public String getLogo() {
            return logo;
        }
    }

    /**
     * Label and value are both strings, and any matching against them is by string equality.
     */
    public static class RegionDTO {
        @SerializedName("label")
        private String label;
        @SerializedName("value")
        private String value;

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }
    }

    public static class OrderDTO {
        @SerializedName("label")
        private String label;
        @SerializedName("value")
        private String value;

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }
    }

    public static class YearDTO {
        @SerializedName("label")
        private String label;
        @SerializedName("value")
        private String value;

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }
    }
}
