/*
 * Holds one audio track's title, index, language, disposition and handler name. The constructor
 * sets them all together and setters can change them later. It implements SortProvider by handing
 * out the title, and Serializable, which its String and int fields allow.
 */
package com.syvenor.bean;

import com.syvenor.utils.SortProvider;

import java.io.Serializable;

public class AudioBean implements SortProvider, Serializable {
    private String title;
    private int index;
    private String language;
    private int disposition;
    private String handlerName;

    public AudioBean(String title, int index, String language, int disposition, String handlerName) {
        this.title = title;
        this.index = index;
        this.language = language;
        this.disposition = disposition;
        this.handlerName = handlerName;
    }

    public int getDisposition() {
        return disposition;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public int getIndex() {
        return index;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * The SortProvider value is the title itself, so a null title yields null here and two tracks
     * with equal titles give equal values.
     */
    @Override
    public String getProvideSort() {
        return getTitle();
    }

    public String getTitle() {
        return title;
    }

    public void setDisposition(int disposition) {
        this.disposition = disposition;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
