/*
 * Mutable selection state for a series. It holds the list of seasons plus which season, which
 * episode page and which episode are chosen, all changed through setters.
 */
package com.syvenor.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Seasons of a series with the selected season, episode page and episode.
 */
public class EpisodeCollectionBean {
    /**
     * Starts as an empty list rather than null, so getSeasonCollections can be iterated before any
     * setter runs; setSeasonCollections can still put null in.
     */
    private List<SeasonCollectionBean> seasonCollections = new ArrayList<>();
    /**
     * Boxed, so it stays null until a season is set; unboxing it before then throws a
     * NullPointerException.
     */
    private Integer seasonNumber;
    private int episodeTitleIndex;
    private int episodeIndex;
    /**
     * Unlike seasonCollections, this list starts null.
     */
    private List<String> episodeTitles;

    public List<SeasonCollectionBean> getSeasonCollections() {
        return seasonCollections;
    }

    public void setSeasonCollections(List<SeasonCollectionBean> seasonCollections) {
        this.seasonCollections = seasonCollections;
    }

    public Integer getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(Integer seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public int getEpisodeTitleIndex() {
        return episodeTitleIndex;
    }

    public void setEpisodeTitleIndex(int episodeTitleIndex) {
        this.episodeTitleIndex = episodeTitleIndex;
    }

    public int getEpisodeIndex() {
        return episodeIndex;
    }

    public void setEpisodeIndex(int episodeIndex) {
        this.episodeIndex = episodeIndex;
    }

    public List<String> getEpisodeTitles() {
        return episodeTitles;
    }

    public void setEpisodeTitles(List<String> episodeTitles) {
        this.episodeTitles = episodeTitles;
    }

}
