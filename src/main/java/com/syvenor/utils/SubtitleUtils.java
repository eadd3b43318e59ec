/*
 * Loads subtitle lists for videos from ApiRepository and delivers them as CmsSubtitle objects
 * through a callback, using a lazily created singleton. loadSubtitles registers the video id and
 * starts the request on a cached thread pool. A failed request is retried every second on the main
 * thread for as long as the id stays registered, and removeLoadedVideoId ends those retries.
 */
package com.syvenor.utils;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvenor.MyApplication;
import com.syvenor.data.ApiRepository;
import com.syvenor.data.DataCallback;
import com.syvenor.data.db.entity.CmsSubtitle;
import com.syvenor.utils.bean.BaseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SubtitleUtils {

    public static volatile SubtitleUtils instance;

    public static SubtitleUtils getInstance() {
        if (instance == null) {
            synchronized (SubtitleUtils.class) {
                if (instance == null) {
                    instance = new SubtitleUtils();
                }
            }
        }
        return instance;
    }

    public interface SubtitleCallback {
        void onSubtitlesLoaded(List<CmsSubtitle> subtitles);
    }

    // 记录当前已加载的视频ID
    public final List<Integer> loadedVideoIds = new ArrayList<>();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * 预加载视频字幕
     */
    public void loadSubtitles(int videoId, SubtitleCallback callback) {

        // An id is added at most once, so a single removeLoadedVideoId call is enough to
        // unregister it.
        if (!loadedVideoIds.contains(videoId)) {
            loadedVideoIds.add(videoId);
        }

        // Each call runs on a shared thread pool that reuses idle threads, so the request starts
        // off the calling thread.
        executor.execute(() -> loadSubtitlesNow(videoId, callback));

    }

    public final void loadSubtitlesNow(int videoId, SubtitleCallback callback) {
        fetchSubtitles(videoId, callback);
    }


    public void fetchSubtitles(int videoId, SubtitleCallback callback) {
        ApiRepository.getInstance().getSubtitles(videoId, new DataCallback<BaseModel>() {


            @Override
            public void onError(String msg) {
                // The retry runs from a main-looper Handler after 1000 ms, so retried requests
                // start on the main thread rather than on the executor.
                new Handler(MyApplication.getAppContext().getMainLooper()).postDelayed(() -> {
                    if (loadedVideoIds.contains(videoId)) {
                        //重试
                        fetchSubtitles(videoId, callback);
                    }
                }, 1000);
            }

            @Override
            public void onSuccess(BaseModel data) {
                if (data != null && data.getData() != null) {
                    try {
                        List<Map<String, Object>> result = new Gson().fromJson(new Gson().toJson(data.getData()), new TypeToken<List<Map<String, Object>>>() {
                        }.getType());
                        List<CmsSubtitle> convertedSubtitles = new ArrayList<>();
                        // 将Map列表转换为CmsSubtitle
                        for (Map<String, Object> map : result) {
                            // A non-string value under any of these keys throws
                            // ClassCastException, which the catch below turns into an empty list.
                            String name = (String) map.get("name");
                            String url = (String) map.get("url");
                            String type = (String) map.get("type");

                            // Entries missing name, url or type are skipped, so the rest of the
                            // list is still delivered.
                            if (name != null && url != null && type != null) {
                                CmsSubtitle cmsSubtitle = new CmsSubtitle(null, videoId, name, url, type, null, null, null);
                                convertedSubtitles.add(cmsSubtitle);
                            }
                        }

                        // Every success path gives the callback a list, never null, and the list
                        // is empty when nothing usable came back.
                        if (convertedSubtitles.isEmpty()) {
                            if (callback != null) {
                                callback.onSubtitlesLoaded(new ArrayList<>());
                            }
                        } else {
                            if (callback != null) {
                                callback.onSubtitlesLoaded(convertedSubtitles);
                            }
                        }
                    } catch (Exception e) {
                        VideoLog.error("parse subtitles error: " + e + ", videoId: " + videoId);
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onSubtitlesLoaded(new ArrayList<>());
                        }
                    }

                } else {
                    if (callback != null) {
                        callback.onSubtitlesLoaded(new ArrayList<>());
                    }
                }
            }
        });
    }

    public void removeLoadedVideoId(int videoId) {
        if (loadedVideoIds.isEmpty()) {
            return;
        }
        for (Integer id : loadedVideoIds) {
            if (id == videoId) {
                // id is an Integer, so this calls remove(Object) and removes that value, not the
                // element at position videoId. The break leaves the loop right after the list
                // changes.
                loadedVideoIds.remove(id);
                break;
            }
        }
    }

}
