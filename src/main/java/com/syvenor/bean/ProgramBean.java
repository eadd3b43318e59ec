/*
 * Immutable data for one watch-next programme: its identity, type, text and two image addresses,
 * set once in the constructor and only read afterwards.
 */
package com.syvenor.bean;

/**
 * A programme published to the launcher's watch-next row.
 */
public class ProgramBean {
    /**
     * id and sourceType are boxed Integers, so either may be null; callers that unbox them need to
     * check first.
     */
    private Integer id;
    private Integer sourceType;
    private String title;
    private String description;
    private String posterUrl;
    private String backdropPath;

    public ProgramBean(Integer id, Integer sourceType, String title, String description, String posterUrl, String backdropPath) {
        this.id = id;
        this.sourceType = sourceType;
        this.title = title;
        this.description = description;
        this.posterUrl = posterUrl;
        this.backdropPath = backdropPath;
    }

    public Integer getId() {
        return id;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getBackdropPath() {
        return backdropPath;
    }
}
