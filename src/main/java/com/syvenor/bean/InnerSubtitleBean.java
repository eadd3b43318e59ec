/*
 * Immutable name, address and type of a subtitle file. It is Serializable so it can be passed as a
 * serialized object, which needs every field to stay serializable.
 */
package com.syvenor.bean;

import java.io.Serializable;

/**
 * The file behind a subtitle track.
 */
public class InnerSubtitleBean implements Serializable {
    private String name;
    private String url;
    private String type;

    public InnerSubtitleBean(String name, String url, String type) {
        this.name = name;
        this.url = url;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }
}
