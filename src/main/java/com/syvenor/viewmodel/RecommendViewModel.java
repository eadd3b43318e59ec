/*
 * Supplies the recommend page with a random top video, a recent-history list mixing play and live
 * records, cached tag video rows and a hot-channel list. Random and tag data come synchronously
 * from ApiDataCacheUtils, and the history list is built on a background thread. Hot channels race
 * a network request against a 3-second timer that falls back to the list saved in PrefsManager.
 * Each load method replaces its MutableLiveData and LiveData view before posting, so observers
 * must attach after the call; recordHistory, liveHistory and hotChannels keep the last loaded raw
 * data.
 */
package com.syvenor.viewmodel;

import android.content.Context;
import android.os.CountDownTimer;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvenor.bean.LiveChannelBean;
import com.syvenor.bean.MainRecordBean;
import com.syvenor.bean.TagVideoListBean;
import com.syvenor.bean.VideoInfoBean;
import com.syvenor.data.ApiRepository;
import com.syvenor.data.DataCallback;
import com.syvenor.data.db.TagVideo;
import com.syvenor.data.db.entity.CmsLiveChannel;
import com.syvenor.record.entity.LiveHistory;
import com.syvenor.record.entity.RecordEntity;
import com.syvenor.utils.ApiDataCacheUtils;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.utils.bean.BaseModel;
import com.syvenor.utils.SettingsManager;
import com.syvenor.utils.PrefsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 *  功能：推荐页的 ViewModel
 *  1. 加载推荐视频
 *  2. 加载主记录列表
 *  3. 加载标签视频列表
 *  4. 加载热门频道列表
 */
public class RecommendViewModel extends BaseViewModel {
    // 推荐视频
    public MutableLiveData<VideoInfoBean> randomVideoData;
    public LiveData<VideoInfoBean> randomVideoLive;
    // 主记录列表
    public MutableLiveData<List<MainRecordBean>> mainRecordData;
    public LiveData<List<MainRecordBean>> mainRecordLive;
    // 标签视频列表
    public MutableLiveData<List<TagVideo>> tagVideoData;
    public LiveData<List<TagVideo>> tagVideoLive;
    // 热门频道列表
    public MutableLiveData<List<CmsLiveChannel>> hotChannelData;
    public LiveData<List<CmsLiveChannel>> hotChannelLive;
    // 播放记录列表
    public List<RecordEntity> recordHistory;
    // 直播历史记录
    public List<LiveHistory> liveHistory;
    // 热门频道列表
    public List<CmsLiveChannel> hotChannels;

    public static MutableLiveData<List<CmsLiveChannel>> getHotChannelData(RecommendViewModel recommendViewModel) {
        return recommendViewModel.hotChannelData;
    }

    /**
     * 加载推荐视频
     */
    public void loadRandomVideo() {
        // 初始化推荐视频数据
        randomVideoData = new MutableLiveData<>();
        randomVideoLive = randomVideoData;
        // 50% 概率获取 type = 2 或 3 的 TOP 视频
        Random random = new Random();
        // nextInt() can be negative, so an odd value gives a remainder of 1 or -1 and picks 3 (for
        // example, -7 % 2 is -1); an even value picks 2.
        int type = (random.nextInt() % 2 != 0) ? 3 : 2; // 随机选择 type 2 或 3
        List<VideoInfoBean> videoList = ApiDataCacheUtils.getInstance().getTopList(type);
        // An empty or missing cache posts nothing, leaving randomVideoLive without a value.
        if (videoList != null && !videoList.isEmpty()) {
            int randomIndex = new Random().nextInt(videoList.size());
            randomVideoData.postValue(videoList.get(randomIndex));
        }
    }

    /**
     * 加载主记录列表
     *
     * @param context 上下文
     */
    public void loadMainRecords(Context context) {
        mainRecordData = new MutableLiveData<>();
        mainRecordLive = mainRecordData;
        // 在新线程中构建主记录列表
        new Thread(() -> buildMainRecords(context)).start();
    }

    /**
     * 加载标签视频列表
     *
     * @param pageIndex 页面索引
     * @param pageSize 页面大小
     */
    public void loadTagVideos(int pageIndex,int pageSize) {
        tagVideoData = new MutableLiveData<>();
        tagVideoLive = tagVideoData;
        // 从缓存中获取标签视频列表（每页 pageSize 条）
        List<TagVideoListBean> tagVideoList = ApiDataCacheUtils.getInstance().getTagListPage(pageIndex,pageSize);
        // The page is taken from the cache as it stands at this call. Each row's tag id, title and
        // video list become one TagVideo, and an empty page posts an empty list. fetchTagList is
        // called only after posting, so it cannot change what this call posted.
        if (tagVideoList != null && !tagVideoList.isEmpty()) {
            // 将标签视频列表转换为 TagVideo 列表
            List<TagVideo> list = new ArrayList<>();
            for (TagVideoListBean tagVideoListBean : tagVideoList) {
                list.add(new TagVideo(tagVideoListBean.getTag().getId(),
                        tagVideoListBean.getTag().getTitle(), tagVideoListBean.getVideoList()));
            }
            tagVideoData.postValue(list);
        } else {
            tagVideoData.postValue(new ArrayList<>());
        }
        // 获取标签列表
        ApiDataCacheUtils.getInstance().fetchTagList(pageIndex,pageSize);
    }

    /**
     * 加载热门频道列表
     */
    public void loadHotChannels() {
        // hotChannels is reset below so the timer and the response can tell whether the other has
        // already filled it.
        hotChannelData = new MutableLiveData<>();
        hotChannelLive = hotChannelData;
        // 重置缓存
        hotChannels = null;
        // 设置计时器，3 秒（3000ms）准备数据，1 秒间隔计时回调
        CountDownTimer timer = new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                // 定时回调（3秒）如果没有数据就从本地获取
                if (hotChannels == null || hotChannels.isEmpty()) {
                    // The timer fills hotChannels only when the response has not, reading the list
                    // saved under "sp_live_channel_hot".
                    hotChannels = PrefsManager.getInstance().getList("sp_live_channel_hot", CmsLiveChannel.class);
                    getHotChannelData(RecommendViewModel.this).postValue(hotChannels);
                }
            }
        };
        // CountDownTimer delivers its callbacks through a Handler on the creating thread, so call
        // this on a thread with a Looper, such as the main thread. Started before the request so
        // that onFinish fires after 3 seconds unless a response has cancelled it.
        timer.start();
        ApiRepository.getInstance().getLiveChannelHotList(new DataCallback<BaseModel>() {
            @Override
            public void onError(String err) {
                // 取消定时
                timer.cancel();
                // 从本地获取热门频道列表
                hotChannels = PrefsManager.getInstance().getList("sp_live_channel_hot", CmsLiveChannel.class);
                // Errors fall back to the saved list at once instead of waiting for the timer.
                getHotChannelData(RecommendViewModel.this).postValue(hotChannels);
            }

            @Override
            public void onSuccess(BaseModel data) {
                // 取消定时
                timer.cancel();
                if (data.getCode() == 200) {
                    if (data.getData() == null) {
                        // Code 200 with no payload falls back to local storage, because the timer
                        // is already cancelled.
                        hotChannels = PrefsManager.getInstance().getList("sp_live_channel_hot", CmsLiveChannel.class);
                        getHotChannelData(RecommendViewModel.this).postValue(hotChannels);
                        return;
                    }
                    // 解析响应数据
                    List<LiveChannelBean> liveChannelBeans = new Gson().fromJson(
                            new Gson().toJson(data.getData()), new TypeToken<List<LiveChannelBean>>() {
                            }.getType());
                    // 已有数据就不重复设置
                    if (hotChannels != null && !hotChannels.isEmpty()) {
                        // Reached when hotChannels is already non-empty, as after the timer posted
                        // the saved list; the fresh response is then neither posted nor saved.
                        return;
                    }

                    if (liveChannelBeans != null && !liveChannelBeans.isEmpty()) {
                        // 将加载的热门频道列表转换为 CmsLiveChannel 列表
                        hotChannels = new ArrayList<>();
                        for (LiveChannelBean bean : liveChannelBeans) {
                            CmsLiveChannel channel = new CmsLiveChannel();
                            channel.setId(bean.getId());
                            channel.setTvgName(bean.getName());
                            channel.setTvgLogo(bean.getLogo());
                            channel.setGroupId(bean.getCategoryId());
                            // Same bean-to-channel mapping as the live tags: category id becomes
                            // group id and the turbo URL becomes the play URL.
                            channel.setUrl(bean.getTurboUrl());
                            hotChannels.add(channel);
                        }
                        // 保存到本地
                        PrefsManager.getInstance().putList("sp_live_channel_hot", hotChannels);
                    } else {
                        // 列表为空，从本地获取热门频道列表
                        hotChannels = PrefsManager.getInstance().getList("sp_live_channel_hot", CmsLiveChannel.class);
                    }
                } else {
                    hotChannels = PrefsManager.getInstance().getList("sp_live_channel_hot", CmsLiveChannel.class);
                }
                // Posts the converted list on a successful non-empty response and the saved list
                // otherwise; the converted list is also saved, so later fallbacks find it.
                getHotChannelData(RecommendViewModel.this).postValue(hotChannels);
            }
        });
    }

    /**
     * 构建主记录列表
     *
     * @param context 上下文
     */
    public final void buildMainRecords(Context context) {
        // 加载播放记录列表数据
        recordHistory = CommonUtils.loadLiveHistoryAsync(context);
        // Runs on the worker thread when started by loadMainRecords and posts with postValue. Each
        // play record becomes type 2 with its play and total time.
        List<MainRecordBean> list = new ArrayList<>();
        // 将播放记录列表数据转换为主记录列表数据
        if (recordHistory != null && !recordHistory.isEmpty()) {
            for (RecordEntity r : recordHistory) {
                list.add(new MainRecordBean(r.getId(), r.getTitle(), r.getVideoPic(), r.getUpdateDate(),
                        r.getPlayTime(), r.getTotalTime(), 2));
            }
        }
        // 如果是机顶盒，并且渠道是netfly，则不加载直播记录数据
        if (!(SettingsManager.getInstance().isTv && ScreenUtils2.getChannelName().equals("netfly"))) {
            // 加载直播记录列表数据
            liveHistory = CommonUtils.loadLiveHistorySync(context);
            // 将直播记录列表数据转换为主记录列表数据
            if (liveHistory != null && !liveHistory.isEmpty()) {
                // Live history is skipped on TV devices whose channel name is "netfly"; otherwise
                // liveHistory is reloaded on each call, and each entry becomes type 1 with zero
                // times.
                for (LiveHistory l : liveHistory) {
                    list.add(new MainRecordBean(l.getId(), l.getTvgName(), l.getTvgLogo(), l.getUpdateDate(), 0, 0, 1));
                }
            }
        }
        // 根据更新时间排序
        Collections.sort(list, (t1, t2) -> compareByUpdateDate(t1, t2));
        // 最多取 20 条记录数据
        mainRecordData.postValue(list.subList(0, Math.min(list.size(), 20)));
    }

    /**
     * 根据更新时间排序，降序
     *
     * @param t1 第一个记录
     * @param t2 第二个记录
     * @return 比较结果
     */
    public static int compareByUpdateDate(MainRecordBean t1, MainRecordBean t2) {
        // Arguments are swapped for descending order: for dates 5 and 9 the call returns
        // 9.compareTo(5), which is positive, so the record dated 9 sorts first. buildMainRecords
        // sorts the merged list this way and posts its first 20, so 15 play records and 10 live
        // records yield the 20 newest.
        return t2.getUpdateDate().compareTo(t1.getUpdateDate());
    }
}
