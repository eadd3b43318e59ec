/*
 * Backs the detail page with LiveData for video info, a searched or released video list, episode
 * sources and an episode's video list. Network loads go through ApiRepository callbacks. These
 * callbacks turn the untyped payload into typed beans with a Gson toJson/fromJson round trip and
 * post the result. Episode lists are built on a background thread from play records and
 * PreVideoLoadUtils, which also holds the current video info for other code to read. videoInfoData
 * and listData exist from construction, while sourceData and episodeVideoData are replaced on each
 * load, so observers must attach to the new LiveData after calling the matching load method.
 */
package com.syvenor.viewmodel;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.playrecord.PlayRecordRepository;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvenor.bean.EpisodeCollectionBean;
import com.syvenor.bean.EpisodeTitleCollectionBean;
import com.syvenor.bean.SeasonCollectionBean;
import com.syvenor.bean.VideoInfoBean;
import com.syvenor.data.ApiRepository;
import com.syvenor.data.DataCallback;
import com.syvenor.data.db.VideoJoin;
import com.syvenor.data.db.entity.CmsVideoSource;
import com.syvenor.record.entity.RecordEntity;
import com.syvenor.utils.PreVideoLoadUtils;
import com.syvenor.utils.bean.BaseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *  功能：详情页的 ViewModel
 *  1. 加载视频信息
 *  2. 加载剧集信息
 *  3. 搜索或加载视频列表
 *  4. 加载视频源
 */
public class DetailViewModel extends BaseViewModel {
    public final MutableLiveData<VideoInfoBean> videoInfoData;
    public LiveData<VideoInfoBean> videoInfoLive;
    public final MutableLiveData<List<VideoJoin>> listData;
    public LiveData<List<VideoJoin>> listLive;
    /**
     * Null until loadVideoSources runs; each call replaces both this and sourceLive.
     */
    public MutableLiveData<List<CmsVideoSource>> sourceData;
    public LiveData<List<CmsVideoSource>> sourceLive;
    /**
     * Carried across loads: each episode load passes the current value into PreVideoLoadUtils and
     * keeps the one returned, which the season lookup then reads.
     */
    public EpisodeCollectionBean episodeCollection = new EpisodeCollectionBean();
    /**
     * Replaced by every loadEpisodes call; loadEpisodeVideos posts only to the instance that is
     * still current when it finishes.
     */
    public MutableLiveData episodeVideoData;
    public LiveData episodeVideoLive;
    /**
     * Set only while a loadEpisodes worker holds the lock on this view model, so loadEpisodeVideos
     * knows which LiveData that call created; null otherwise.
     */
    private MutableLiveData episodeTarget;

    public DetailViewModel() {
        // 视频信息
        videoInfoData = new MutableLiveData<>();
        videoInfoLive = videoInfoData;
        // 搜索或推荐视频列表
        listData = new MutableLiveData<>();
        listLive = listData;
    }

    /**
     * 获取视频信息
     */
    public static MutableLiveData<VideoInfoBean> getVideoInfoLiveData(DetailViewModel detailViewModel) {
        // Static accessors like this one read the field at the moment the callback runs.
        return detailViewModel.videoInfoData;
    }

    /**
     * 获取视频列表
     */
    public static MutableLiveData<List<VideoJoin>> getListLiveData(DetailViewModel detailViewModel) {
        return detailViewModel.listData;
    }

    /**
     * 获取视频源
     */
    public static MutableLiveData<List<CmsVideoSource>> getSourcesLiveData(DetailViewModel videoViewModel) {
        // Returns null before loadVideoSources has run.
        return videoViewModel.sourceData;
    }

    /**
     * 获取剧集列表
     *
     * @param isContinue 是否根据播放记录加载
     */
    public void loadEpisodes(Context context, int collectId, int titleId, boolean isContinue) {
        // A fresh LiveData per call lets the caller observe just this load's result.
        MutableLiveData target = new MutableLiveData();
        episodeVideoData = target;
        episodeVideoLive = target;
        new Thread(() -> {
            // The lock serializes concurrent episode loads, since they all read and replace
            // episodeCollection and episodeTarget.
            synchronized (DetailViewModel.this) {
                episodeTarget = target;
                try {
                    loadEpisodeVideos(isContinue, context, collectId, titleId);
                } finally {
                    // Cleared in finally so that a later direct call to loadEpisodeVideos falls
                    // back to episodeVideoData even if this load threw.
                    episodeTarget = null;
                }
            }
        }).start();
    }

    /**
     * 搜索或加载视频列表
     *
     * @param context    上下文
     * @param query      搜索关键词
     * @param page       页码
     */
    public void searchOrLoadVideos(Context context, List articleIds,
                                   int page, String query, List tagIds) {
        // A non-null query selects search. Otherwise the released-video list is requested with one
        // filter. A non-empty tagIds is sent and articleIds dropped, so tagIds [4] with articleIds
        // [1,2] sends only the tags. An empty or null tagIds sends articleIds with null tags.
        if (query != null) {
            // 搜索视频列表
            ApiRepository.getInstance().search(query, new DataCallback<BaseModel>() {
                @Override
                public void onError(String err) {
                    // Failures leave listData untouched, so observers keep the previous list.
                    postErrorQuietly(context, err);
                }

                @Override
                public void onSuccess(BaseModel data) {
                    if (data != null && data.getData() != null) {
                        // Here the payload is read as a JSON array of videos; a null payload posts
                        // an empty list instead.
                        List<VideoJoin> list = new Gson().fromJson(new Gson().toJson(data.getData()),
                                new TypeToken<List<VideoJoin>>() {
                                }.getType());
                        getListLiveData(DetailViewModel.this).postValue(list);
                    } else {
                        getListLiveData(DetailViewModel.this).postValue(new ArrayList<>());
                    }
                }
            });
        } else {
            // 加载推荐视频列表，tagIds 非空时不传 articleIds
            ApiRepository.getInstance().getReleasedVideos(
                    tagIds != null && !tagIds.isEmpty() ? null : articleIds, page,
                    tagIds == null || tagIds.isEmpty() ? null : tagIds,
                    new DataCallback<BaseModel>() {
                        @Override
                        public void onError(String err) {
                            postErrorQuietly(context, err);
                        }

                        @Override
                        public void onSuccess(BaseModel data) {
                            if (data != null && data.getData() != null) {
                                // Here the payload is an object whose "list" entry holds the
                                // videos; a missing, null or empty map posts an empty list, so
                                // each successful response gives observers a list.
                                Map map = new Gson().fromJson(new Gson().toJson(data.getData()), Map.class);
                                if (map != null && !map.isEmpty() && map.containsKey("list")
                                        && map.get("list") != null) {
                                    List<VideoJoin> list = new Gson().fromJson(new Gson().toJson(map.get("list")),
                                            new TypeToken<List<VideoJoin>>() {
                                            }.getType());
                                    getListLiveData(DetailViewModel.this).postValue(list);
                                } else {
                                    getListLiveData(DetailViewModel.this).postValue(new ArrayList<>());
                                }
                            } else {
                                getListLiveData(DetailViewModel.this).postValue(new ArrayList<>());
                            }
                        }
                    });
        }
    }

    /**
     * 加载视频信息
     */
    public void loadVideoInfo(Activity activity, int videoId, int sourceId) {
        // Returns before touching shared state when the activity is finishing or destroyed, so no
        // request is made for a closing page.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        // 重置视频信息缓存
        PreVideoLoadUtils.getInstance().videoInfo = null;
        ApiRepository.getInstance().getVideoInfo(videoId, sourceId, new DataCallback<BaseModel>() {
            @Override
            public void onError(String err) {
                postErrorQuietly(activity, err);
            }

            @Override
            public void onSuccess(BaseModel data) {
                // With no payload (a refused request) nothing is set: the shared videoInfo stays
                // null, as cleared above, videoInfoData keeps its old value, and the error is
                // posted as for a failed request.
                if (data != null && data.getData() != null) {
                    VideoInfoBean videoInfo = new Gson().fromJson(new Gson().toJson(data.getData()), VideoInfoBean.class);
                    // Stored in the shared holder as well as posted, so code outside this view
                    // model can read the same bean.
                    PreVideoLoadUtils.getInstance().videoInfo = videoInfo;
                    getVideoInfoLiveData(DetailViewModel.this).postValue(videoInfo);
                } else {
                    postErrorQuietly(activity, data == null ? null : data.getMsg());
                }
            }
        });
    }

    /**
     * 加载视频源列表
     */
    public void loadVideoSources(int releaseId, int episodeId) {
        // Each call replaces the LiveData; the callbacks read the field when the response arrives,
        // so they post into whichever instance the latest call created.
        sourceData = new MutableLiveData<>();
        sourceLive = sourceData;
        ApiRepository.getInstance().getEpisodeVideoSource(releaseId, episodeId,
                new DataCallback<BaseModel>() {
                    @Override
                    public void onError(String err) {
                        // Errors post an empty list, so an observer gets a list whether the
                        // request fails or succeeds.
                        getSourcesLiveData(DetailViewModel.this).postValue(new ArrayList<>());
                    }

                    @Override
                    public void onSuccess(BaseModel data) {
                        if (data != null && data.getData() != null) {
                            List<CmsVideoSource> list = new Gson().fromJson(new Gson().toJson(data.getData()),
                                    new TypeToken<List<CmsVideoSource>>() {
                                    }.getType());
                            getSourcesLiveData(DetailViewModel.this).postValue(list);
                        } else {
                            getSourcesLiveData(DetailViewModel.this).postValue(new ArrayList<>());
                        }
                    }
                });
    }

    /**
     * 加载剧集视频
     *
     * @param isContinue 是否根据播放记录加载
     * @param context    上下文
     */
    public final void loadEpisodeVideos(boolean isContinue, Context context, int collectId, int titleId) {
        // When run from loadEpisodes, the worker's own LiveData is used. On a direct call
        // episodeTarget is null, and the current episodeVideoData is used.
        MutableLiveData target = episodeTarget != null ? episodeTarget : episodeVideoData;
        if (isContinue) {
            // 根据 collectId 查找播放记录列表数据
            List<RecordEntity> records = PlayRecordRepository.getInstance(context).findRecords(collectId, "");
            if (records != null && !records.isEmpty()) {
                // 取第一条记录
                RecordEntity rec = records.get(0);
                // A first record without a video id leaves episodeCollection unchanged;
                // fetchEpisodes gets that record's series id, not collectId.
                if (rec != null && rec.getVideoId() != null) {
                    episodeCollection = PreVideoLoadUtils.getInstance().fetchEpisodes(context, episodeCollection, rec.getSeriesId(), rec.getVideoId());
                }
            } else {
                // 没有找到播放记录 -- 加载传入合集 ID 剧集列表
                episodeCollection = PreVideoLoadUtils.getInstance()
                        .loadEpisodesCached(context, episodeCollection, collectId, titleId);
            }
        } else {
            // 加载传入合集 ID 剧集列表
            episodeCollection = PreVideoLoadUtils.getInstance()
                    .loadEpisodesCached(context, episodeCollection, collectId, titleId);
        }
        // 查找选中季数
        for (int i = 0; i < episodeCollection.getSeasonCollections().size(); ++i) {
            SeasonCollectionBean s = episodeCollection.getSeasonCollections().get(i);
            // Only the first season whose number equals the collection's selected season is
            // examined; the break ends the loop after it whether or not anything was posted.
            if (s.getSeasonNumber() != episodeCollection.getSeasonNumber()) {
                continue;
            }
            // The selected title index must be below this season's title count; with 3 titles and
            // index 3, nothing is posted.
            if (s.getTitleCollections() != null && !s.getTitleCollections().isEmpty()
                    && s.getTitleCollections().size() > episodeCollection.getEpisodeTitleIndex()) {
                // 根据 EpisodeTitleIndex 拿具体集
                EpisodeTitleCollectionBean t = s.getTitleCollections().get(episodeCollection.getEpisodeTitleIndex());
                // The identity check drops the result when a newer loadEpisodes call has replaced
                // episodeVideoData, so only the latest load posts; an empty video list also posts
                // nothing.
                if (t.getVideoList() != null && !t.getVideoList().isEmpty() && target == episodeVideoData) {
                    target.postValue(t.getVideoList());
                }
            }
            break;
        }
    }
}
