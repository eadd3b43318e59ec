/*
 * One season's number and its episode pages, both settable after construction;
 * EpisodeCollectionBean keeps a list of these.
 */
package com.syvenor.bean;

import java.util.List;

/**
 * A season: its number and its episodes grouped in pages.
 */
public class SeasonCollectionBean {
    private Integer seasonNumber;
    private List<EpisodeTitleCollectionBean> titleCollections;

    /**
     * The no-argument constructor leaves both fields null until the setters run.
     */
    public SeasonCollectionBean() {
    }

    /**
     * The list is stored by reference, not copied.
     */
    public SeasonCollectionBean(Integer seasonNumber, List<EpisodeTitleCollectionBean> titleCollections) {
        this.seasonNumber = seasonNumber;
        this.titleCollections = titleCollections;
    }

    public Integer getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(Integer seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public List<EpisodeTitleCollectionBean> getTitleCollections() {
        return titleCollections;
    }

    public void setTitleCollections(List<EpisodeTitleCollectionBean> titleCollections) {
        this.titleCollections = titleCollections;
    }
}
