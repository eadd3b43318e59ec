/*
 * Declares the live-channel favorite and history storage operations the repository calls: lookups
 * by channel and role or by id, keyword listing, and insert, update and delete. Favorites have no
 * update.
 */
package app.playrecord;

import com.syvenor.record.entity.LiveFavorite;
import com.syvenor.record.entity.LiveHistory;

import java.util.List;

public interface LiveRecordDao {
    void deleteFavorite(LiveFavorite liveFavorite);

    void deleteHistory(LiveHistory liveHistory);

    LiveFavorite findFavorite(int channelId, String roleId);

    LiveHistory findHistory(int channelId, String roleId);

    LiveHistory findHistoryById(int id);

    List getAllFavorites(String keyword);

    List getAllHistories(String keyword);

    void insertFavorite(LiveFavorite liveFavorite);

    void insertHistory(LiveHistory liveHistory);

    void updateHistory(LiveHistory liveHistory);
}
