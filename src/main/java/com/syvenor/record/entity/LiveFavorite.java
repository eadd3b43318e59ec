package com.syvenor.record.entity;

import androidx.room.Entity;

/**
 * A live channel the role (profile) marked as favourite, in table live_favorite: the same twelve
 * columns as LiveHistory, in the constructor order of LiveRecordDaoImpl.
 */
@Entity(tableName = "live_favorite")
public class LiveFavorite extends LiveHistory {

    public LiveFavorite(Integer id, Integer channelId, String tvgName, String tvgLogo, Integer groupId, String groupTitle, String extra, String region, String url, Integer updatedAt, String roleId, String updateDate) {
        super(id, channelId, tvgName, tvgLogo, groupId, groupTitle, extra, region, url, updatedAt, roleId, updateDate);
    }
}
