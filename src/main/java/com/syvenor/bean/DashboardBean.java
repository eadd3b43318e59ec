/*
 * Holds one dashboard tile's display data. The constructor sets it once and getters only read it
 * back, since there are no setters, so a changed tile needs a new instance.
 */
package com.syvenor.bean;

/**
 * A tile of the dashboard.
 */
public class DashboardBean {
    private String title;
    /** 6 live, 2 movie, 3 series, 5 kids. */
    private int sourceType;
    private int iconResId;
    private int backgroundResId;
    private int count;
    private long lastUpdateTime;

    /**
     * Stores every argument as given with no checks; sourceType is meant to be one of the codes
     * listed above, but any int is accepted.
     */
    public DashboardBean(String title, int sourceType, int iconResId, int backgroundResId, int count, long lastUpdateTime) {
        this.title = title;
        this.sourceType = sourceType;
        this.iconResId = iconResId;
        this.backgroundResId = backgroundResId;
        this.count = count;
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getTitle() {
        return title;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public int getCount() {
        return count;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
}
