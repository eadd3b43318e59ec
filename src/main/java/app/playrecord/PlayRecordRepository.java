/*
 * Keeps playback records, live-channel favorites and live history in a database reached through
 * two DAOs, and runs every DAO call it schedules on one background thread. Callers get the shared
 * instance and call init() once to open the database and DAOs, then use the public methods. Write
 * methods queue a task and return at once. Read methods submit a task and block on its Future,
 * then either return the result or hand it to the registered RecordListener. Because the executor
 * has a single thread, queued tasks run one at a time in submission order.
 */
package app.playrecord;

import android.content.Context;

import com.syvenor.data.db.entity.CmsLiveChannel;
import com.syvenor.record.PlayRecordDatabase;
import com.syvenor.record.entity.LiveFavorite;
import com.syvenor.record.entity.LiveHistory;
import com.syvenor.record.entity.RecordEntity;
import com.syvenor.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PlayRecordRepository {
    /**
     * Written only inside the synchronized block in getInstance; volatile makes the fully
     * constructed object visible to threads that read it without taking the lock.
     */
    public static volatile PlayRecordRepository instance;
    public final Context appContext;
    /**
     * database, liveDao and recordDao stay null until init() runs, so any DAO-backed call made
     * earlier fails with a NullPointerException.
     */
    public PlayRecordDatabase database;
    /**
     * One worker thread serializes writes and reads queued from any thread, so a read submitted
     * after a write sees that write's result.
     */
    public final ExecutorService executor;
    public LiveRecordDao liveDao;
    /**
     * Each callback method copies this into a local before waiting, so a setListener call made
     * during the wait does not change who receives that result.
     */
    public RecordListener listener;
    public RecordDao recordDao;

    public PlayRecordRepository(Context context) {
        // Only the application context is kept, so the long-lived singleton never references the
        // caller's own context.
        this.appContext = context.getApplicationContext();
        this.executor = Executors.newSingleThreadExecutor();
    }

    public static PlayRecordRepository getInstance(Context context) {
        // Double-checked locking: the unlocked check skips synchronization once the instance
        // exists, and the second check inside the lock stops two racing first callers from each
        // building one. The context passed on later calls is ignored.
        if (instance == null) {
            synchronized (PlayRecordRepository.class) {
                if (instance == null) {
                    instance = new PlayRecordRepository(context);
                }
            }
        }
        return instance;
    }

    /**
     * Must run before any DAO-backed method; calling it again reassigns the fields from
     * PlayRecordDatabase.getInstance.
     */
    public void init() {
        this.database = PlayRecordDatabase.getInstance(this.appContext);
        this.recordDao = this.database.recordDao();
        this.liveDao = this.database.liveRecordDao();
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    // Removes all stored live history entries in the background.
    public void importHistories() {
        // getHistories blocks this thread until the read task finishes, so the full list exists
        // before the delete task is queued behind it.
        final List<LiveHistory> histories = getHistories();
        this.executor.execute(() -> insertHistories(histories));
    }

    public void favoriteChannel(final CmsLiveChannel channel) {
        this.executor.execute(() -> insertFavorite(channel));
    }

    public void saveLiveHistory(final LiveHistory history) {
        this.executor.execute(() -> insertOrUpdateHistory(history));
    }

    public void saveRecord(final RecordEntity record) {
        this.executor.execute(() -> insertOrUpdateRecord(record));
    }

    /**
     * Blocks the caller until the lookup and everything queued before it have run. An interrupt or
     * a failed lookup is reported as false; for example, a null channelId fails to unbox inside
     * the task and surfaces here as an exception.
     */
    public boolean isFavorite(final Integer channelId, final String roleId) {
        Future<LiveFavorite> future = this.executor.submit(() -> findFavorite(channelId, roleId));
        try {
            return future.get() != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void removeFavoriteAsync(final Integer channelId, final String roleId) {
        this.executor.execute(() -> removeFavorite(channelId, roleId));
    }

    public void removeHistoryAsync(final Integer id) {
        this.executor.execute(() -> removeHistory(id));
    }

    public void removeRecordAsync(final Integer id) {
        this.executor.execute(() -> removeRecord(id));
    }

    public List<CmsLiveChannel> getFavoriteChannels() {
        // Rebuilds each stored favorite as a CmsLiveChannel by copying its id, name, logo, group,
        // region, URL and update time. On any failure the caller gets an empty list rather than
        // null.
        Future<List<LiveFavorite>> future = this.executor.submit(() -> loadFavorites());
        try {
            List<LiveFavorite> itemList = future.get();
            List<CmsLiveChannel> channels = new ArrayList<>();
            for (LiveFavorite item : itemList) {
                CmsLiveChannel channel = new CmsLiveChannel();
                channel.setId(item.getChannelId());
                channel.setTvgName(item.getTvgName());
                channel.setTvgLogo(item.getTvgLogo());
                channel.setGroupId(item.getGroupId());
                channel.setGroupTitle(item.getGroupTitle());
                channel.setRegion(item.getRegion());
                channel.setUrl(item.getUrl());
                channel.setUpdatedAt(item.getUpdatedAt());
                channels.add(channel);
            }
            return channels;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public List<LiveHistory> getHistories() {
        // loadHistories already replaces null with an empty list, so this returns a non-null list
        // in every path.
        Future<List<LiveHistory>> future = this.executor.submit(() -> loadHistories());
        try {
            return future.get();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }

    public List<CmsLiveChannel> getHistoryChannels() {
        // Does the same conversion as getFavoriteChannels, but the mapping runs on the worker
        // thread inside loadHistoryChannels.
        Future<List<CmsLiveChannel>> future = this.executor.submit(() -> loadHistoryChannels());
        try {
            return future.get();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }

    public void getRecords(final String keyword) {
        // The task is queued even when no listener is set, and its result is then never read. With
        // a listener, the caller blocks and onSearchResults runs on the calling thread, not the
        // worker. If the wait fails, the exception is printed and the listener is not called.
        Future<List<RecordEntity>> future = this.executor.submit(() -> loadRecords(keyword));
        RecordListener recordListener = this.listener;
        if (recordListener != null) {
            try {
                recordListener.onSearchResults(future.get());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public List<RecordEntity> getAllRecords() {
        // loadAllRecords never returns null, so a null only arises if waiting itself fails, which
        // yields an empty list instead.
        Future<List<RecordEntity>> future = this.executor.submit(() -> loadAllRecords());
        try {
            return future.get();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }

    public void fetchRecords(final int videoId, final String roleId) {
        // Uses the same blocking pattern as getRecords and delivers the list to onRecordsLoaded.
        Future<List<RecordEntity>> future = this.executor.submit(() -> loadRecordList(videoId, roleId));
        RecordListener recordListener = this.listener;
        if (recordListener != null) {
            try {
                recordListener.onRecordsLoaded(future.get());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public List<RecordEntity> findRecords(final Integer videoId, final String roleId) {
        // Runs the query directly on the calling thread, bypassing the executor and its ordering.
        // A null videoId throws a NullPointerException when unboxed.
        return this.recordDao.findRecords(videoId.intValue(), roleId);
    }

    public void fetchRecord(final int videoId, final String roleId) {
        // onRecordLoaded always receives a non-null entity, since loadRecord substitutes an
        // all-null RecordEntity when nothing is found.
        Future<RecordEntity> future = this.executor.submit(() -> loadRecord(videoId, roleId));
        RecordListener recordListener = this.listener;
        if (recordListener != null) {
            try {
                recordListener.onRecordLoaded(future.get());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public RecordEntity findRecord(final Integer videoId, final String roleId) {
        // This is also synchronous, and unlike fetchRecord it has no empty-entity fallback; the
        // DAO's result is returned as is.
        return this.recordDao.findRecord(videoId.intValue(), roleId);
    }

    // Deletes each of the given live history entries.
    public final void insertHistories(List<LiveHistory> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (LiveHistory item : list) {
            this.liveDao.deleteHistory(item);
        }
    }

    public final LiveFavorite findFavorite(Integer channelId, String roleId) {
        // This is the worker-side half of isFavorite and unboxes channelId, so a null id fails the
        // task.
        return this.liveDao.findFavorite(channelId.intValue(), roleId);
    }

    public final void deleteFavorite(LiveFavorite favorite) {
        this.liveDao.deleteFavorite(favorite);
    }

    public final void deleteHistory(LiveHistory history) {
        this.liveDao.deleteHistory(history);
    }

    public final void deleteRecord(RecordEntity record) {
        this.recordDao.deleteRecord(record);
    }

    public final void removeFavorite(Integer channelId, String roleId) {
        // The lookup happens outside the transaction and only the delete runs inside it. A missing
        // favorite makes the call a silent no-op.
        final LiveFavorite item = this.liveDao.findFavorite(channelId.intValue(), roleId);
        if (item == null) {
            return;
        }
        this.database.runInTransaction(() -> deleteFavorite(item));
    }

    public final void removeHistory(Integer id) {
        // Looks up by history row id, unlike removeFavorite, which matches on channel and role.
        // When nothing matches, nothing is deleted.
        final LiveHistory item = this.liveDao.findHistoryById(id.intValue());
        if (item == null) {
            return;
        }
        this.database.runInTransaction(() -> deleteHistory(item));
    }

    public final void removeRecord(Integer id) {
        // Follows the same lookup-then-transactional-delete pattern as removeHistory, against the
        // record DAO.
        final RecordEntity item = this.recordDao.findRecordById(id.intValue());
        if (item == null) {
            return;
        }
        this.database.runInTransaction(() -> deleteRecord(item));
    }

    public final List<LiveFavorite> loadFavorites() {
        try {
            // Passes an empty keyword to the DAO. A null result or any exception yields a fresh
            // empty list, so callers never see null.
            List<LiveFavorite> all = this.liveDao.getAllFavorites("");
            if (all != null) {
                return all;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }

    public final List<LiveHistory> loadHistories() {
        try {
            List<LiveHistory> all = this.liveDao.getAllHistories("");
            if (all != null) {
                return all;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }

    public final List<CmsLiveChannel> loadHistoryChannels() {
        try {
            // Each history row becomes a CmsLiveChannel with the same eight fields
            // getFavoriteChannels copies. A null from the DAO, or an exception partway through the
            // loop, yields an empty list and discards any channels already built.
            List<LiveHistory> histories = this.liveDao.getAllHistories("");
            if (histories == null) {
                return new ArrayList();
            }
            List<CmsLiveChannel> channels = new ArrayList<>();
            for (LiveHistory item : histories) {
                CmsLiveChannel channel = new CmsLiveChannel();
                channel.setId(item.getChannelId());
                channel.setTvgName(item.getTvgName());
                channel.setTvgLogo(item.getTvgLogo());
                channel.setGroupId(item.getGroupId());
                channel.setGroupTitle(item.getGroupTitle());
                channel.setRegion(item.getRegion());
                channel.setUrl(item.getUrl());
                channel.setUpdatedAt(item.getUpdatedAt());
                channels.add(channel);
            }
            return channels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }

    public final List<RecordEntity> loadRecords(String keyword) {
        try {
            // This is a null-safe wrapper around searchRecords, and the keyword is passed through
            // unchanged.
            List<RecordEntity> records = this.recordDao.searchRecords(keyword);
            if (records != null) {
                return records;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public final List<RecordEntity> loadAllRecords() {
        try {
            // Identical to loadRecords called with an empty keyword.
            List<RecordEntity> records = this.recordDao.searchRecords("");
            if (records != null) {
                return records;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public final List<RecordEntity> loadRecordList(int videoId, String roleId) {
        try {
            List<RecordEntity> records = this.recordDao.findRecords(videoId, roleId);
            if (records != null) {
                return records;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    // Falls back to an empty entity when no record is stored.
    public final RecordEntity loadRecord(int videoId, String roleId) {
        // A thrown exception also reaches the fallback below, so the caller cannot tell a failed
        // query from a missing row; the fifteen nulls fill every constructor argument.
        try {
            RecordEntity record = this.recordDao.findRecord(videoId, roleId);
            if (record != null) {
                return record;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new RecordEntity(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    }

    public final void insertFavorite(CmsLiveChannel channel) {
        // Checks for a favorite with this channel id and an empty role id, and inserts only when
        // none is found, so repeated calls for one channel add a single row. The timestamp is
        // whole seconds: 1,700,000,000,999 ms becomes 1,700,000,000 after integer division, which
        // fits in an int.
        LiveFavorite item = this.liveDao.findFavorite(channel.getId().intValue(), "");
        if (item == null) {
            LiveFavorite favorite = new LiveFavorite(null, channel.getId(), channel.getTvgName(), channel.getTvgLogo(), channel.getGroupId(), channel.getGroupTitle(), channel.getExtra(), channel.getRegion(), channel.getUrl(), (int) (System.currentTimeMillis() / 1000L), "", DeviceInfo.getCurrentDateTimeUtc());
            this.liveDao.insertFavorite(favorite);
        }
    }

    public final void insertOrUpdateHistory(LiveHistory history) {
        // Matches on channel id and role id, and with no match the given object is inserted
        // unchanged. Otherwise the stored row keeps its own id and role and takes the incoming
        // name, logo, group, region, URL and both update fields before being written back.
        LiveHistory currentHistory = this.liveDao.findHistory(history.getChannelId().intValue(), history.getRoleId());
        if (currentHistory == null) {
            this.liveDao.insertHistory(history);
            return;
        }
        currentHistory.setUpdatedAt(history.getUpdatedAt());
        currentHistory.setTvgName(history.getTvgName());
        currentHistory.setTvgLogo(history.getTvgLogo());
        currentHistory.setGroupId(history.getGroupId());
        currentHistory.setGroupTitle(history.getGroupTitle());
        currentHistory.setRegion(history.getRegion());
        currentHistory.setUrl(history.getUrl());
        currentHistory.setChannelId(history.getChannelId());
        currentHistory.setUpdateDate(history.getUpdateDate());
        this.liveDao.updateHistory(currentHistory);
    }

    public final void insertOrUpdateRecord(RecordEntity record) {
        // Matches on video id and role id. An existing row keeps every field not copied below,
        // including its ids, and takes title, play time, update date, subtitle delay, picture,
        // source type, imdbId and the decode flag from the incoming record.
        RecordEntity current = this.recordDao.findRecord(record.getVideoId(), record.getRoleId());
        if (current == null) {
            this.recordDao.insertRecord(record);
            return;
        }
        current.setTitle(record.getTitle());
        current.setPlayTime(record.getPlayTime());
        current.setUpdateDate(record.getUpdateDate());
        current.setSubtitleDelay(record.getSubtitleDelay());
        current.setVideoPic(record.getVideoPic());
        current.setSourceType(record.getSourceType());
        current.setImdbId(record.getImdbId());
        current.setHardwareDecode(record.getHardwareDecode());
        this.recordDao.updateRecord(current);
    }
}
