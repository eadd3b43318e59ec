/*
 * Gson maps the renewal answer onto three levels: the account and tip, a list of services, and for
 * each service a list of prices with a name, price and image address.
 */
package com.syvenor.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Renewal offers of the subscription screen.
 */
public class RenewalBean {
    @SerializedName("account")
    private String account;
    @SerializedName("tip")
    private String tip;
    /**
     * Any list is null when its key is absent from the JSON, so check before iterating.
     */
    @SerializedName("service_list")
    private List<ServiceListDTO> serviceList;

    public String getAccount() {
        return account;
    }

    public String getTip() {
        return tip;
    }

    public List<ServiceListDTO> getServiceList() {
        return serviceList;
    }

    /**
     * Static nested classes need no outer instance, which lets Gson create them directly.
     */
    public static class ServiceListDTO {
        @SerializedName("price_list")
        private List<PriceListDTO> priceList;

        public List<PriceListDTO> getPriceList() {
            return priceList;
        }

        public static class PriceListDTO {
            @SerializedName("name")
            private String name;
            /**
             * The price stays as text, so it is shown as sent and not parsed.
             */
            @SerializedName("price")
            private String price;
            @SerializedName("img_url")
            private String imgUrl;

            public String getName() {
                return name;
            }

            public String getPrice() {
                return price;
            }

            public String getImgUrl() {
                return imgUrl;
            }
        }
    }
}
