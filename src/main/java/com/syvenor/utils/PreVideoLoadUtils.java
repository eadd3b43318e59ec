/*
 * Keeps one shared IjkVideoView prepared ahead of playback and loads episode lists for a series,
 * all through a lazily created singleton. preparePlayer asks ApiProxy for the URL and play id
 * behind a play key, creates a view if none is reachable, and passes both to setupPlayer, which
 * reconfigures the view. release stops that view and hands the play id back to ApiProxy.
 * fetchEpisodes and loadEpisodesCached call ApiRepository and block the calling thread on a latch
 * until the callback fires. They merge the response and saved play records into the given
 * EpisodeCollectionBean and return that same object.
 */
package com.syvenor.utils;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvenor.MyApplication;
import com.syvenor.bean.EpisodeCollectionBean;
import com.syvenor.bean.EpisodeTitleCollectionBean;
import com.syvenor.bean.SeasonCollectionBean;
import com.syvenor.bean.VideoInfoBean;
import com.syvenor.data.ApiProxy;
import com.syvenor.data.ApiRepository;
import com.syvenor.data.DataCallback;
import com.syvenor.data.db.bean.SeriesBean;
import com.syvenor.record.entity.RecordEntity;
import com.syvenor.utils.bean.BaseModel;

import app.playrecord.PlayRecordRepository;

import com.annimon.stream.Stream;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import tv.danmaku.ijk.media.player.MediaSource;
import tv.danmaku.ijk.media.player.ui.IjkVideoView;

/*
 * 功能描述说明           : 视频预加载工具类
 */
public class PreVideoLoadUtils {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    public volatile static PreVideoLoadUtils instance;
    /**
     * The view is held weakly. A view created by preparePlayer is also held strongly until
     * release(). Every read goes through get() and checks for null.
     */
    public WeakReference<IjkVideoView> playerRef;
    /**
     * Strong reference that stops a view created by preparePlayer from being collected while only
     * playerRef points at it. release drops it.
     */
    private IjkVideoView preloadedView;
    /**
     * Last play key passed to preparePlayer. It starts empty and release does not reset it.
     */
    public String playKey = "";

    /**
     * Play id returned by ApiProxy for the current key. release sends it back to ApiProxy and sets
     * it to null, so callers of getPlayId must expect null as well as an empty string.
     */
    public String playId = "";
    public VideoInfoBean videoInfo;

    public static PreVideoLoadUtils getInstance() {
        if (instance == null) {
            synchronized (PreVideoLoadUtils.class) {
                if (instance == null) {
                    instance = new PreVideoLoadUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Passed unchanged to decode() on every setupPlayer call, so a change affects only players
     * configured afterwards.
     */
    public int decodeType = 1;

    public void release() {
        // The view may already have been collected. In that case stop and release are skipped and
        // playerRef stays in place, but the play id is still released below.
        IjkVideoView player = playerRef != null ? playerRef.get() : null;
        if (player != null) {
            //释放播放器的资源
            player.stop();
            player.release();
            if (playerRef != null) {
                playerRef.clear();
                playerRef = null;
            }
        }
        // An empty id on a fresh instance, or null after an earlier release, never reaches
        // ApiProxy, so a second call to release does not release the id again.
        if (playId != null && !playId.isEmpty()) {
            ApiProxy.getInstance(MyApplication.getAppContext()).releasePlay(playId);
        }
        playId = null;
        // With playerRef also gone, dropping this strong reference lets the view be garbage
        // collected.
        preloadedView = null;

    }

    /**
     * Blocks the caller until getEpisodeDetail answers. A null collection returns null before any
     * request is made. On success or failure the passed-in collection itself is returned, with
     * whatever fields the response updated.
     */
    public EpisodeCollectionBean fetchEpisodes(Context context, EpisodeCollectionBean episodeCollection, int videoId, int index) {
        CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<EpisodeCollectionBean> resultRef = new AtomicReference<>();
        if (episodeCollection == null) {
            return null;
        }
        ApiRepository.getInstance().getEpisodeDetail(videoId, index, new DataCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel data) {
                if (data != null && data.getData() != null) {

                    // The payload is round-tripped through JSON into an untyped Map, where Gson
                    // turns every JSON number into a Double; that is why page is cast to Double.
                    Map<String, Object> res = new Gson().fromJson(new Gson().toJson(data.getData()), Map.class);
                    if (res != null && !res.isEmpty()) {
                        if (res.containsKey("list") && res.get("list") != null) {
                            int playIndex = 0;
                            if (res.get("page") != null) {
                                // page is 1-based while title indices are 0-based: page 3 gives
                                // playIndex 2, the third episode range.
                                playIndex = ((Double) res.get("page")).intValue() - 1;
                            }
                            Map<String, Object> stringObjectMap = new Gson().fromJson(new Gson().toJson(res.get("list")), new TypeToken<Map<String, Object>>() {
                            }.getType());

                            List<SeriesBean> currentEpisodeList = new Gson().fromJson(new Gson().toJson(stringObjectMap.get("episodes")), new TypeToken<List<SeriesBean>>() {
                            }.getType());
                            List<String> currentTitles = new Gson().fromJson(new Gson().toJson(stringObjectMap.get("episode_ranges")), new TypeToken<List<String>>() {
                            }.getType());

                            // Picks the episode whose video id equals the index argument, or the
                            // first episode of the page if none matches. Its position in the page
                            // becomes the episode index.
                            SeriesBean seriesBean = Stream.of(currentEpisodeList).filter(s -> Objects.equals(s.getVideoId(), index)).findFirst().orElse(currentEpisodeList.get(0));
                            int videoIndex = currentEpisodeList.indexOf(seriesBean);
                            episodeCollection.setEpisodeIndex(videoIndex);
                            episodeCollection.setEpisodeTitleIndex(playIndex);
                            episodeCollection.setEpisodeTitles(currentTitles);

                            // Records are looked up by series id and then matched to each episode
                            // by video id. Each episode on this page that has a saved record gets
                            // its played time and total time copied in.
                            List<RecordEntity> records = PlayRecordRepository.getInstance(context).findRecords(videoId, "");

                            if (records != null && !records.isEmpty()) {
                                for (int i = 0; i < currentEpisodeList.size(); i++) {
                                    int finalI = i;
                                    RecordEntity recordEntity = Stream.of(records).filter(s -> {
                                        return Objects.equals(s.getVideoId(), currentEpisodeList.get(finalI).getVideoId())
                                                && Objects.equals(s.getSeriesId(), videoId);
                                    }).findFirst().orElse(null);
                                    if (recordEntity != null) {
                                        //更新本次进入存在的记录
                                        currentEpisodeList.get(i).setCurrentDuration(recordEntity.getPlayTime());
                                        currentEpisodeList.get(i).setRuntime(recordEntity.getTotalTime());
                                    }

                                }
                            }

                            // Only the season matching the first episode's season number is
                            // rebuilt. Its title collections are replaced with one entry per
                            // range, and only the range at playIndex receives the episodes; the
                            // others start empty.
                            for (int i = 0; i < episodeCollection.getSeasonCollections().size(); i++) {
                                SeasonCollectionBean seasonCollectionBean = episodeCollection.getSeasonCollections().get(i);
                                if (Objects.equals(currentEpisodeList.get(0).getSeason_number(), seasonCollectionBean.getSeasonNumber())) {

                                    seasonCollectionBean.setTitleCollections(new ArrayList<>());

                                    for (int n = 0; n < currentTitles.size(); n++) {
                                        EpisodeTitleCollectionBean episodeTitleCollectionBean = new EpisodeTitleCollectionBean();
                                        episodeTitleCollectionBean.setTitle(currentTitles.get(n));
                                        episodeTitleCollectionBean.setVideoList(new ArrayList<>());
                                        if (n == playIndex) {
                                            episodeTitleCollectionBean.getVideoList().addAll(currentEpisodeList);
                                        }
                                        seasonCollectionBean.getTitleCollections().add(episodeTitleCollectionBean);
                                    }
                                    break;
                                }
                            }
                            // Set after the loop so that a later loadEpisodesCached call looks up
                            // the season this page came from.
                            episodeCollection.setSeasonNumber(currentEpisodeList.get(0).getSeason_number());
                        }
                    }
                }
                // Both callbacks store the same input object, so the result differs from the input
                // only in the fields updated above.
                resultRef.set(episodeCollection);
                latch.countDown();
            }

            @Override
            public void onError(String errorMessage) {
                //请求失败也要释放锁
                resultRef.set(episodeCollection);
                latch.countDown();
            }
        });
        try {
            // If the wait is interrupted, the exception is caught below and the method returns the
            // collection as it stands.
            latch.await();
            return resultRef.get(); // 直接返回结果
        } catch (Exception e) {
            e.printStackTrace();
        }
        return episodeCollection; // 失败时返回原数据
    }

    /**
     * index is a 1-based episode range number. A cached range is used without a request when the
     * current season already holds a non-empty video list for it. Otherwise the range is fetched
     * and merged, blocking the caller the same way as fetchEpisodes.
     */
    public EpisodeCollectionBean loadEpisodesCached(Context context, EpisodeCollectionBean episodeCollection, int videoId, int index) {
        if (episodeCollection == null || episodeCollection.getSeasonCollections() == null || episodeCollection.getSeasonCollections().isEmpty()) {
            return null;
        }

        for (int i = 0; i < episodeCollection.getSeasonCollections().size(); i++) {
            SeasonCollectionBean seasonCollectionBean = episodeCollection.getSeasonCollections().get(i);
            if (seasonCollectionBean.getSeasonNumber() == episodeCollection.getSeasonNumber()) {
                // With index 2 the cache needs at least two title collections and reads the one at
                // position 1. Too few collections, or an empty video list, falls through to the
                // request.
                if (seasonCollectionBean.getTitleCollections() == null || seasonCollectionBean.getTitleCollections().isEmpty() || seasonCollectionBean.getTitleCollections().size() < index) {

                } else {
                    EpisodeTitleCollectionBean episodeTitleCollectionBean = seasonCollectionBean.getTitleCollections().get(index - 1);
                    if (episodeTitleCollectionBean.getVideoList() == null || episodeTitleCollectionBean.getVideoList().isEmpty()) {

                    } else {
                        // On a cache hit the episode index resets to 0, and the titles are rebuilt
                        // from the stored collections rather than from a response.
                        episodeCollection.setEpisodeIndex(0);
                        episodeCollection.setEpisodeTitles(Stream.of(seasonCollectionBean.getTitleCollections()).map(s -> s.getTitle()).toList());
                        episodeCollection.setEpisodeTitleIndex(index - 1);
                        return episodeCollection;
                    }
                }
                // Stops after the matching season whether or not it had a cached range.
                break;
            }
        }
        // 从API获取数据
        CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<EpisodeCollectionBean> resultRef = new AtomicReference<>();

        // Requested with the collection's current season number, whereas fetchEpisodes passes only
        // the video id and index.
        ApiRepository.getInstance().getVideoEpisodes(videoId, episodeCollection.getSeasonNumber(), index, new DataCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel data) {
                // 处理数据
                if (data != null && data.getData() != null) {

                    Map<String, Object> res = new Gson().fromJson(new Gson().toJson(data.getData()), Map.class);
                    if (res != null && !res.isEmpty()) {
                        if (res.containsKey("list") && res.get("list") != null) {

                            Map<String, Object> stringObjectMap = new Gson().fromJson(new Gson().toJson(res.get("list")), new TypeToken<Map<String, Object>>() {
                            }.getType());

                            List<SeriesBean> currentEpisodeList = new Gson().fromJson(new Gson().toJson(stringObjectMap.get("episodes")), new TypeToken<List<SeriesBean>>() {
                            }.getType());
                            List<String> currentTitles = new Gson().fromJson(new Gson().toJson(stringObjectMap.get("episode_ranges")), new TypeToken<List<String>>() {
                            }.getType());

                            // Here the title index is taken from index - 1 instead of from a page
                            // field in the response.
                            episodeCollection.setEpisodeIndex(0);
                            episodeCollection.setEpisodeTitles(currentTitles);
                            episodeCollection.setEpisodeTitleIndex(index - 1);

                            List<RecordEntity> records = PlayRecordRepository.getInstance(context).findRecords(videoId, "");

                            if (records != null && !records.isEmpty()) {
                                for (int i = 0; i < currentEpisodeList.size(); i++) {
                                    int finalI = i;
                                    RecordEntity recordEntity = Stream.of(records).filter(s -> {
                                        return Objects.equals(s.getVideoId(), currentEpisodeList.get(finalI).getVideoId())
                                                && Objects.equals(s.getSeriesId(), videoId);
                                    }).findFirst().orElse(null);
                                    if (recordEntity != null) {
                                        //更新本次进入存在的记录
                                        currentEpisodeList.get(i).setCurrentDuration(recordEntity.getPlayTime() != null ? recordEntity.getPlayTime() : 0);
                                        currentEpisodeList.get(i).setRuntime(recordEntity.getTotalTime() != null ? recordEntity.getTotalTime() : 0);
                                    }

                                }
                            }

                            for (int i = 0; i < episodeCollection.getSeasonCollections().size(); i++) {
                                SeasonCollectionBean seasonCollectionBean = episodeCollection.getSeasonCollections().get(i);
                                if (Objects.equals(currentEpisodeList.get(0).getSeason_number(), seasonCollectionBean.getSeasonNumber())) {
                                    // If the season has no collections yet, they are built as in
                                    // fetchEpisodes. Otherwise existing collections keep their
                                    // contents and only the requested range's list is replaced, so
                                    // ranges fetched earlier stay cached.
                                    if (seasonCollectionBean.getTitleCollections() == null || seasonCollectionBean.getTitleCollections().isEmpty()) {
                                        seasonCollectionBean.setTitleCollections(new ArrayList<>());
                                        for (int n = 0; n < currentTitles.size(); n++) {

                                            EpisodeTitleCollectionBean episodeTitleCollectionBean = new EpisodeTitleCollectionBean();
                                            episodeTitleCollectionBean.setTitle(currentTitles.get(n));
                                            episodeTitleCollectionBean.setVideoList(new ArrayList<>());
                                            if (n == index - 1) {
                                                episodeTitleCollectionBean.getVideoList().addAll(currentEpisodeList);
                                            }
                                            seasonCollectionBean.getTitleCollections().add(episodeTitleCollectionBean);
                                        }
                                    } else {
                                        // Relies on the stored collections being at least as many
                                        // as the returned titles, because get(n) is called for
                                        // each title.
                                        for (int n = 0; n < currentTitles.size(); n++) {

                                            EpisodeTitleCollectionBean episodeTitleCollectionBean = seasonCollectionBean.getTitleCollections().get(n);
                                            if (n == index - 1) {
                                                // The list is cleared before the episodes are added,
                                                // so a range fetched again does not hold the same
                                                // episodes twice.
                                                episodeTitleCollectionBean.getVideoList().clear();
                                                episodeTitleCollectionBean.getVideoList().addAll(currentEpisodeList);
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                resultRef.set(episodeCollection);
                latch.countDown();
            }

            @Override
            public void onError(String errorMessage) {
                //请求失败也要释放锁
                resultRef.set(episodeCollection);
                latch.countDown();
            }
        });

        try {
            latch.await();
            return resultRef.get(); // 直接返回结果
        } catch (Exception e) {
            e.printStackTrace();
        }
        return episodeCollection; // 失败时返回原数据
    }


    public String getPlayKey() {
        return playKey;
    }

    public IjkVideoView getPlayerView() {
        return playerRef == null ? null : playerRef.get();
    }

    public String getPlayId() {
        return playId;
    }

    /**
     * 准备并预加载媒体资源
     *
     * @param playKeyS      播放key
     * @param startPosition 起始位置
     */
    public void preparePlayer(String playKeyS, int startPosition) {
        // A new view is created only when none is held or the old one was collected, and it is
        // then held strongly until release().
        if (playerRef == null || playerRef.get() == null) {
            // Built with the application context, so the held view is not tied to any Activity.
            IjkVideoView ijkVideoView = new IjkVideoView(MyApplication.getAppContext());
            preloadedView = ijkVideoView;
            playerRef = new WeakReference<>(ijkVideoView);
        }
        this.playKey = playKeyS;
        ApiProxy apiProxy = ApiProxy.getInstance(MyApplication.getAppContext());
        // The first argument is passed as null. The returned map is read for its url and play_id
        // entries.
        Map<String, String> m = apiProxy.getPlayInfo(null, playKeyS);
        String url = m.get("url");
        playId = m.get("play_id");
        VideoLog.debug("preparePlayer: playUrl = " + url);
        // Reads through playerRef again; for a newly created view, the strong preloadedView
        // reference set above keeps this from being null.
        setupPlayer(playerRef.get(), url, startPosition);
    }


    /**
     * Also accepts a view supplied by a caller, which then becomes the view playerRef points at.
     * preloadedView is not changed, so such a view is held only weakly. A null view returns
     * without any effect.
     */
    public void setupPlayer(IjkVideoView videoPlayer, String playUrl, int position) {
        if (videoPlayer == null) {
            return;
        }
        // 清除之前的弱引用
        if (playerRef != null && playerRef.get() != null) {
            playerRef.clear(); // 清理之前的弱引用
        }

        playerRef = new WeakReference<>(videoPlayer);

        //释放播放器的资源
        videoPlayer.stop();
        // Stopping and releasing first clears any earlier media from a reused view before the new
        // source is set.
        videoPlayer.release();

        videoPlayer.setPlayer(1);
        videoPlayer.decode(decodeType);
        // Resize mode comes from the stored preference key and defaults to 0 when it is unset.
        videoPlayer.setResizeMode(PrefsManager.getInstance().getInt("sp_vod_video_ratio", 0));
        // position is the start offset, passed to the player together with the audio language from
        // CommonUtils.
        videoPlayer.setMediaSource(new MediaSource(new HashMap<>(), Uri.parse(playUrl)), position, CommonUtils.getAudioLanguage());
    }

}
