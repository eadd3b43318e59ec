/*
 * Channel group model that Gson reads by its JSON names and code also builds through the two
 * constructors. clone copies all four fields into a new instance.
 */
package com.syvenor.data.db.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A live channel group (also the favourites, recent and search pseudo groups) with its channel count.
 */
public class GroupInfo {
    @SerializedName("id")
    private int id;
    @SerializedName("group_name")
    private String groupName;
    @SerializedName("group_logo")
    private String groupLogo;
    @SerializedName("total")
    private int total;

    /**
     * Sets only the count, so id stays 0 and the name and logo stay null.
     */
    public GroupInfo(int total) {
        this.total = total;
    }

    public GroupInfo(int id, String groupName, int total) {
        this.id = id;
        this.groupName = groupName;
        this.total = total;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupLogo() {
        return groupLogo;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Builds the copy through the constructor instead of super.clone, so Cloneable is not needed.
     * groupLogo is set afterwards because no constructor takes it.
     */
    @Override
    public GroupInfo clone() {
        GroupInfo copy = new GroupInfo(id, groupName, total);
        copy.groupLogo = groupLogo;
        return copy;
    }
}
