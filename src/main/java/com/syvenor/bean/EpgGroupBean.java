/*
 * Groups one day's programmes under a day key and a display label, all fixed at construction.
 */
package com.syvenor.bean;

import java.util.List;

/**
 * The EPG of one day, with the label shown for it.
 */
public class EpgGroupBean {
    private String isoDate;
    private String showName;
    private List<LiveEpgBean> epgList;

    /**
     * The list is stored by reference, not copied, so later changes the caller makes to it show
     * through getEpgList.
     */
    public EpgGroupBean(String isoDate, String showName, List<LiveEpgBean> epgList) {
        this.isoDate = isoDate;
        this.showName = showName;
        this.epgList = epgList;
    }

    public String getIsoDate() {
        return isoDate;
    }

    public String getShowName() {
        return showName;
    }

    public List<LiveEpgBean> getEpgList() {
        return epgList;
    }
}
