/*
 * Holds a subtitle's title, index and an InnerSubtitleBean. Like AudioBean, it gives its title as
 * its SortProvider value, so both kinds can be passed wherever a SortProvider is taken.
 */
package com.syvenor.bean;

import com.syvenor.utils.SortProvider;

import java.io.Serializable;

public class SubtitleBean implements SortProvider, Serializable {
    private String title;
    private int index;
    /**
     * Stored as given by the constructor or setter; null is accepted.
     */
    private InnerSubtitleBean innerSubtitleBean;

    public SubtitleBean(String title, int index, InnerSubtitleBean innerSubtitleBean) {
        this.title = title;
        this.index = index;
        this.innerSubtitleBean = innerSubtitleBean;
    }

    public int getIndex() {
        return index;
    }

    public InnerSubtitleBean getInnerSubtitleBean() {
        return innerSubtitleBean;
    }

    /**
     * Returns the title unchanged, null included.
     */
    @Override
    public String getProvideSort() {
        return getTitle();
    }

    public String getTitle() {
        return title;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setInnerSubtitleBean(InnerSubtitleBean innerSubtitleBean) {
        this.innerSubtitleBean = innerSubtitleBean;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
