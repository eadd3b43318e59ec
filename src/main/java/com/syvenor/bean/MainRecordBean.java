package com.syvenor.bean;

/**
 * A row of the recent list on the home screen: a play record or a live history entry.
 */
public class MainRecordBean {
    private Integer id;
    private String title;
    private String pic;
    private String updateDate;
    private Integer playTime;
    private Integer totalTime;
    /** 2 play record, 1 live history. */
    private int type;

    public MainRecordBean(Integer id, String title, String pic, String updateDate, Integer playTime, Integer totalTime, int type) {
        this.id = id;
        this.title = title;
        this.pic = pic;
        this.updateDate = updateDate;
        this.playTime = playTime;
        this.totalTime = totalTime;
        this.type = type;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public Integer getPlayTime() {
        return playTime;
    }

    public Integer getTotalTime() {
        return totalTime;
    }

    public int getType() {
        return type;
    }
}
