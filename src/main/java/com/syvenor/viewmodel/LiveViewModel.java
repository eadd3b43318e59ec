/*
 * Backs the live-TV page: each load method creates a new MutableLiveData with its LiveData view,
 * then starts an asynchronous load through LiveManager or ApiRepository whose callback posts the
 * result. Channel lists from LiveManager are posted as given, or as an empty list when null or
 * empty. EPG and tag responses from ApiRepository are converted from their untyped payload with
 * Gson round trips. Because the fields are replaced on each call, observers must attach after
 * calling the load method, and the static getters return null before the matching load has run.
 */
package com.syvenor.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvenor.bean.LiveChannelBean;
import com.syvenor.bean.LiveEpgBean;
import com.syvenor.bean.TagLive;
import com.syvenor.data.ApiRepository;
import com.syvenor.data.DataCallback;
import com.syvenor.data.db.bean.GroupInfo;
import com.syvenor.data.db.entity.CmsLiveChannel;
import com.syvenor.utils.LiveManager;
import com.syvenor.utils.bean.BaseModel;
import com.syvenor.utils.VideoLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *  功能：直播页的 ViewModel
 *  1. 加载直播列表
 *  2. 加载标签列表
 *  3. 搜索直播频道
 *  4. 根据分类查询
 *  5. 加载 EPG 信息
 */
public class LiveViewModel extends BaseViewModel {
    // 标签列表
    public MutableLiveData<List<TagLive>> tagData;
    public LiveData<List<TagLive>> tagLive;
    // 频道列表
    public MutableLiveData<List<CmsLiveChannel>> channelData;
    public LiveData<List<CmsLiveChannel>> channelLive;
    // EPG 信息
    public MutableLiveData<List<LiveEpgBean>> epgData;
    public LiveData<List<LiveEpgBean>> epgLive;
    // 根据分类查询的频道列表
    public MutableLiveData<List<CmsLiveChannel>> channelsByGenreData;
    public LiveData<List<CmsLiveChannel>> channelsByGenreLive;
    // 查询结果
    public MutableLiveData<List<CmsLiveChannel>> searchData;
    public LiveData<List<CmsLiveChannel>> searchLive;
    // 频道分组列表
    public MutableLiveData<List<GroupInfo>> groupData;

    /**
     * 获取标签数据
     */
    public static MutableLiveData<List<TagLive>> getTagData(LiveViewModel liveViewModel) {
        // Static accessors let the anonymous callbacks reach the current field, read at call time.
        return liveViewModel.tagData;
    }

    /**
     * 获取频道列表
     */
    public static MutableLiveData<List<CmsLiveChannel>> getChannelData(LiveViewModel liveViewModel) {
        return liveViewModel.channelData;
    }

    /**
     * 获取频道 EPG 信息
     */
    public static MutableLiveData<List<LiveEpgBean>> getEpgData(LiveViewModel liveViewModel) {
        return liveViewModel.epgData;
    }

    /**
     * 获取根据分类查询的频道列表
     */
    public static MutableLiveData<List<CmsLiveChannel>> getGenreChannelData(LiveViewModel liveViewModel) {
        return liveViewModel.channelsByGenreData;
    }

    /**
     * 获取查询结果
     */
    public static MutableLiveData<List<CmsLiveChannel>> getSearchData(LiveViewModel liveViewModel) {
        return liveViewModel.searchData;
    }

    /**
     * 加载频道分组列表（重新拉取分类和频道，每个分组带频道数）
     */
    public void loadGroups() {
        groupData = new MutableLiveData<>();
        // Posts the groups exactly as the listener receives them, without the empty-list
        // substitution used by the other loads.
        LiveManager.getInstance().reloadChannels(new LiveManager.LiveChangeListener() {
            @Override
            public void onDataLoaded(List groups) {
                groupData.postValue(groups);
            }
        });
    }

    /**
     * 加载所有频道列表
     */
    public void loadChannels() {
        channelData = new MutableLiveData<>();
        channelLive = channelData;
        // Uses the callback's all-channels hook, while the genre and search loads override
        // onChannelsLoaded.
        LiveManager.getInstance().loadAllChannels(new LiveManager.LiveListCallback() {
            @Override
            public void onAllChannelsLoaded(List channels) {
                // Null becomes an empty list, so this load does not post null.
                if (channels == null || channels.isEmpty()) {
                    channelData.postValue(new ArrayList<>());
                } else {
                    channelData.postValue(channels);
                }
            }
        });
    }

    /**
     * 加载频道的 EPG 信息
     *
     * @param channelId 频道 ID
     */
    public void loadEpg(int channelId) {
        epgData = new MutableLiveData<>();
        epgLive = epgData;
        ApiRepository.getInstance().getTodayEpg(channelId, new DataCallback<BaseModel>() {
            @Override
            public void onError(String err) {
                getEpgData(LiveViewModel.this).postValue(new ArrayList<>());
            }

            @Override
            public void onSuccess(BaseModel data) {
                // Only code 200 is handled; other codes and parse failures post nothing, unlike
                // onError, which posts an empty list.
                if (data.getCode() == 200) {
                    try {
                        Map<String, Object> map = new Gson().fromJson(
                                new Gson().toJson(data.getData()), new TypeToken<Map<String, Object>>() {
                                }.getType());
                        // The payload is an object whose "list" entry holds the programmes; a
                        // missing entry posts an empty list.
                        Object listObj = map != null ? map.get("list") : null;
                        if (listObj != null) {
                            List<LiveEpgBean> list = new Gson().fromJson(new Gson().toJson(listObj),
                                    new TypeToken<List<LiveEpgBean>>() {
                                    }.getType());
                            getEpgData(LiveViewModel.this).postValue(list);
                        } else {
                            getEpgData(LiveViewModel.this).postValue(new ArrayList<>());
                        }
                    } catch (Exception e) {
                        VideoLog.error("getChannelEpg error: " + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 根据分类 ID 加载频道列表
     *
     * @param categoryId 分类 ID
     */
    public void loadChannelsByGenre(int categoryId) {
        channelsByGenreData = new MutableLiveData<>();
        channelsByGenreLive = channelsByGenreData;
        // Channels for one category id, with the same null-to-empty rule as loadChannels.
        LiveManager.getInstance().loadChannelsByCategory(categoryId, new LiveManager.LiveListCallback() {
            @Override
            public void onChannelsLoaded(List channels) {
                if (channels == null || channels.isEmpty()) {
                    getGenreChannelData(LiveViewModel.this).postValue(new ArrayList<>());
                } else {
                    getGenreChannelData(LiveViewModel.this).postValue(channels);
                }
            }
        });
    }

    /**
     * 加载标签列表
     */
    public void loadTags() {
        tagData = new MutableLiveData<>();
        tagLive = tagData;
        ApiRepository.getInstance().getLiveChannelProperties(new DataCallback<BaseModel>() {
            @Override
            public void onError(String err) {
                getTagData(LiveViewModel.this).postValue(new ArrayList<>());
            }

            @Override
            public void onSuccess(BaseModel data) {
                // Code 200 with a null payload and non-200 codes both post an empty list.
                if (data.getCode() == 200) {
                    if (data.getData() == null) {
                        getTagData(LiveViewModel.this).postValue(new ArrayList<>());
                        return;
                    }
                    // 解析分类列表
                    List<Object> objList = new Gson().fromJson(new Gson().toJson(data.getData()),
                            new TypeToken<List<Object>>() {
                            }.getType());
                    List<TagLive> resultList = new ArrayList<>();
                    // The payload is an array of objects, each with a "category" name and a
                    // "channels" array; each element is converted to a map and its channels to
                    // LiveChannelBean.
                    for (Object obj : objList) {
                        Map<String, Object> map = new Gson().fromJson(new Gson().toJson(obj),
                                new TypeToken<Map<String, Object>>() {
                                }.getType());
                        // 分类名称
                        String category = (String) map.get("category");
                        // 频道列表
                        List<LiveChannelBean> liveChannelBeans = new Gson().fromJson(
                                new Gson().toJson(map.get("channels")), new TypeToken<List<LiveChannelBean>>() {
                                }.getType());
                        if (liveChannelBeans == null || liveChannelBeans.isEmpty()) {
                            // Categories without channels are skipped before an id is assigned, so
                            // ids stay consecutive.
                            continue;
                        }
                        List<CmsLiveChannel> liveChannels = new ArrayList<>();
                        for (LiveChannelBean bean : liveChannelBeans) {
                            CmsLiveChannel channel = new CmsLiveChannel();
                            channel.setId(bean.getId());
                            channel.setTvgName(bean.getName());
                            channel.setTvgLogo(bean.getLogo());
                            channel.setGroupId(bean.getCategoryId());
                            // Each LiveChannelBean becomes a CmsLiveChannel whose group id is the
                            // category id and whose play URL is the turbo URL.
                            channel.setUrl(bean.getTurboUrl());
                            liveChannels.add(channel);
                        }
                        // The id is the 1-based position among kept categories: with A (3
                        // channels), B (none) and C (2 channels), A gets 1 and C gets 2.
                        resultList.add(new TagLive(resultList.size() + 1, category, liveChannels));
                    }
                    getTagData(LiveViewModel.this).postValue(resultList);
                } else {
                    getTagData(LiveViewModel.this).postValue(new ArrayList<>());
                }
            }
        });
    }

    /**
     * 搜索频道列表
     */
    public void searchChannels(String query) {
        searchData = new MutableLiveData<>();
        searchLive = searchData;
        // Matching happens in LiveManager; this callback only swaps null or empty results for an
        // empty list.
        LiveManager.getInstance().searchChannels(query, new LiveManager.LiveListCallback() {
            @Override
            public void onChannelsLoaded(List channels) {
                if (channels == null || channels.isEmpty()) {
                    getSearchData(LiveViewModel.this).postValue(new ArrayList<>());
                } else {
                    getSearchData(LiveViewModel.this).postValue(channels);
                }
            }
        });
    }
}
