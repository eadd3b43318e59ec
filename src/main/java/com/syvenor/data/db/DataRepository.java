/*
 * Connects a DartApi callback to a DatabaseManager by running each request on a fixed pool of
 * three threads. Most public methods hand one DatabaseManager call to executor.execute. On the
 * pool thread, the returned String then goes to the DartApi method of the same topic. Seven
 * getters work differently: getCurrentLanguage, getSubtitleConfig, getSubtitleAudioConfig,
 * getAudioConfig, getShowLive, fetchTotalNumbers and fetchVideoName block on submit().get() and
 * return the value to the caller. setup must be called first, because it stores the callback,
 * creates the executor and gets the DatabaseManager that every request uses.
 */
package com.syvenor.data.db;

import android.content.Context;

import com.syvenor.bean.BaseResult;

import listener.ApiListener;
import bridge.DartApi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataRepository {
    /**
     * Receives every result and every error this class reports. It is set by setup and must be
     * non-null before any request, since both the queued tasks and the catch blocks call it.
     */
    public DartApi resultCallback;
    /**
     * Three worker threads shared by all requests. setup replaces the pool, so requests made
     * afterwards go to the new pool while the old one finishes what it had already accepted.
     */
    public ExecutorService executor;
 
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    public static volatile DataRepository instance;
    /**
     * Set in setup from DatabaseManager.getInstance(context). Every task and every blocking getter
     * reads it on a pool thread.
     */
    public DatabaseManager databaseManager;

    /**
     * The first null check skips the lock once the singleton exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an object. It only constructs
     * the object; it does not call setup.
     */
    public static DataRepository getInstance() {
        if (instance == null) {
            synchronized (DataRepository.class) {
                if (instance == null) {
                    instance = new DataRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before any request. Calling it again replaces the callback at once, so tasks still
     * running on the old pool report to the new callback. It returns the static instance field
     * rather than this.
     */
    public DataRepository setup(Context context, DartApi callback) {
        this.resultCallback = callback;
        if (executor != null) {
            // shutdown stops the old pool from taking new tasks but lets queued and running ones
            // finish, and it does not wait for them.
            executor.shutdown();
        }
        executor = Executors.newFixedThreadPool(3);
        databaseManager = DatabaseManager.getInstance(context);
        return instance;
    }

    /**
     * Like every execute-based request, it returns at once and reports later from a pool thread.
     * The catch covers only a failure of execute itself, such as a null executor or a rejected
     * task. An exception thrown inside the task happens on the pool thread and does not reach this
     * onError call.
     */
    public void setLanguage(String language) {
        try {
            executor.execute(() -> {
                String result = databaseManager.setLanguage(language);
                resultCallback.onSetLanguage(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "setLanguage");
            e.printStackTrace();
        }
    }

    /**
     * With three threads, a read queued just after setLanguage can run alongside that update
     * rather than after it, and so return the earlier value. The calling thread waits until a pool
     * thread has run the read.
     */
    public String getCurrentLanguage() {
        try {
            // get() wraps any exception from the task in an ExecutionException. That, or an
            // interruption while waiting, lands in the catch, which reports it and returns null.
            String result = executor.submit(this::getLanguage).get();
            return result;
        } catch (Exception e) {
            resultCallback.onError(e, "getCurrentLanguage");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the currentLanguage field of DatabaseManager directly instead of calling a method.
     */
    private String getLanguage() {
        return databaseManager.currentLanguage;
    }

    /**
     * deviceCode, deviceId and deviceModel are passed on unchanged and in the same order. onInit
     * gets whatever String DatabaseManager.init returns.
     */
    public void init(String deviceCode, String deviceId, String deviceModel) {
        try {
            executor.execute(() -> {
                String result = databaseManager.init(deviceCode, deviceId, deviceModel);
                resultCallback.onInit(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callInit");
            e.printStackTrace();
        }
    }

    /**
     * fileName goes to DatabaseManager.getCountryCodeConfig as given; this class neither opens the
     * file nor checks the name.
     */
    public void getCountryCodeConfig(String fileName) {
        try {
            executor.execute(() -> {
                String result = databaseManager.getCountryCodeConfig(fileName);
                resultCallback.onCountryCodeConfig(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetCountryCodeConfig");
            e.printStackTrace();
        }
    }

    /**
     * Blocks like getCurrentLanguage. It returns the raw "subtitle_language" config value, not
     * wrapped by BaseResult.successResult, or null after a failure.
     */
    public String getSubtitleConfig() {
        try {
            return executor.submit(this::getSubtitleLanguage).get();
        } catch (Exception e) {
            resultCallback.onError(e, "callGetSubtitleConfig");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Whatever getConfigValue returns for "subtitle_language", null included, is what
     * getSubtitleConfig returns.
     */
    private String getSubtitleLanguage() {
        return databaseManager.getConfigValue("subtitle_language");
    }

    /**
     * Returns at once; the wrapped value arrives later through onLanguageConfig.
     */
    public void getLanguageConfig() {
        try {
            executor.execute(() -> {
                // Unlike the blocking config getters, the raw "language_config" value is wrapped
                // with BaseResult.successResult before it is sent.
                String result = BaseResult.successResult(databaseManager.getConfigValue("language_config"));
                resultCallback.onLanguageConfig(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetLanguageConfig");
            e.printStackTrace();
        }
    }

    /**
     * nameKey is forwarded as is, so how an empty or partial key matches is up to
     * DatabaseManager.searchVideos.
     */
    public void searchVideos(String nameKey) {
        try {
            executor.execute(() -> {
                String result = databaseManager.searchVideos(nameKey);
                resultCallback.onVideoSearch(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callVideoSearch");
            e.printStackTrace();
        }
    }

    /**
     * fetchVideoListCount and fetchVideoList are separate tasks on a three-thread pool. When both
     * are requested back to back, onVideoListCount and onVideoList can arrive in either order.
     */
    public void fetchVideoListCount(String mapStr) {
        try {
            executor.execute(() -> {
                String result = databaseManager.getVideoListCount(mapStr);
                resultCallback.onVideoListCount(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetVideoListCount");
            e.printStackTrace();
        }
    }

    public void fetchVideoList(String mapStr) {
        try {
            executor.execute(() -> {
                String result = databaseManager.getVideoList(mapStr);
                resultCallback.onVideoList(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetVideoList");
            e.printStackTrace();
        }
    }

    /**
     * selectedMapStr reaches DatabaseManager.getVideoSource unchanged, and the answer goes to
     * onVideoSource.
     */
    public void fetchVideoSource(String selectedMapStr) {
        try {
            executor.execute(() -> {
                String result = databaseManager.getVideoSource(selectedMapStr);
                resultCallback.onVideoSource(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetVideoSource");
            e.printStackTrace();
        }
    }

    /**
     * Takes no input: DatabaseManager.checkVersionUpdate decides what to compare, and
     * onCheckVersionUpdate receives its String.
     */
    public void checkVersionUpdate() {
        try {
            executor.execute(() -> {
                String result = databaseManager.checkVersionUpdate();
                resultCallback.onCheckVersionUpdate(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callCheckVersionUpdate");
            e.printStackTrace();
        }
    }

    /**
     * params is handed to DatabaseManager.checkAppUpdate unchanged; the result is sent to
     * onCheckAppUpdate, not onCheckVersionUpdate.
     */
    public void checkAppUpdate(String params) {
        try {
            executor.execute(() -> {
                String result = databaseManager.checkAppUpdate(params);
                resultCallback.onCheckAppUpdate(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callCheckVersionAppUpdate");
            e.printStackTrace();
        }
    }

    /**
     * callback is passed into DatabaseManager.updateDataVersion rather than called here.
     * onUpdateDataVersion runs only after that method has returned, on the same pool thread, which
     * stays busy for the whole update.
     */
    public void updateDataVersion(String params, ApiListener callback) {
        try {
            executor.execute(() -> {
                String result = databaseManager.updateDataVersion(params, callback);
                resultCallback.onUpdateDataVersion(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callUpdateDataVersion");
            e.printStackTrace();
        }
    }

    /**
     * Follows the same order as updateDataVersion. The ApiListener goes to
     * DatabaseManager.updateVersionApp, and onUpdateVersionApp gets the returned String afterwards
     * on the pool thread.
     */
    public void updateVersionApp(String params, ApiListener callback) {
        try {
            executor.execute(() -> {
                String result = databaseManager.updateVersionApp(params, callback);
                resultCallback.onUpdateVersionApp(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callUpdateVersionApp");
            e.printStackTrace();
        }
    }

    /**
     * nameKey goes unchanged to DatabaseManager.searchCredits, a different lookup from
     * searchVideos, and the result goes to onCreditsSearch.
     */
    public void searchCredits(String nameKey) {
        try {
            executor.execute(() -> {
                String result = databaseManager.searchCredits(nameKey);
                resultCallback.onCreditsSearch(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callCreditsSearch");
            e.printStackTrace();
        }
    }

    public void getActors(String params) {
        try {
            executor.execute(() -> {
                String result = databaseManager.getActors(params);
                resultCallback.onActors(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetActors");
            e.printStackTrace();
        }
    }

    public void getCategory() {
        try {
            executor.execute(() -> {
                String result = databaseManager.getCategory();
                resultCallback.onCategory(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetCategory");
            e.printStackTrace();
        }
    }

    /**
     * mode is forwarded without any check of its value.
     */
    public void getNewAndPopularList(String mode) {
        try {
            executor.execute(() -> {
                String result = databaseManager.getNewAndPopularList(mode);
                resultCallback.onNewAndPopularList(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetNewAndPopularList");
            e.printStackTrace();
        }
    }

    public void getLimitDeviceConfig() {
        try {
            executor.execute(() -> {
                String result = databaseManager.getLimitDeviceConfig();
                resultCallback.onLimitDeviceConfig(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetLimitDeviceConfig");
            e.printStackTrace();
        }
    }

    /**
     * params goes unchanged to DatabaseManager.getVideoDetail. fetchVideoDetailByImdbId below
     * looks up a detail by an IMDb id instead and reports through a different callback.
     */
    public void fetchVideoDetail(String params) {
        try {
            executor.execute(() -> {
                String result = databaseManager.getVideoDetail(params);
                resultCallback.onVideoDetail(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetVideoDetail");
            e.printStackTrace();
        }
    }

    public void fetchDisplaySubtitles(String params) {
        try {
            executor.execute(() -> {
                String result = databaseManager.getDisplaySubtitles(params);
                resultCallback.onDisplaySubtitles(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetVideoDisplaySubtitles");
            e.printStackTrace();
        }
    }

    public void getRandomVideo(String params) {
        try {
            executor.execute(() -> {
                String result = databaseManager.getRandomVideo(params);
                resultCallback.onRandomVideo(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetRandomVideo");
            e.printStackTrace();
        }
    }

    public void getRandomVideoList(String params) {
        try {
            executor.execute(() -> {
                String result = databaseManager.getRandomVideoList(params);
                resultCallback.onRandomVideoList(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetRandomVideo");
            e.printStackTrace();
        }
    }

    public void getSearchList() {
        try {
            executor.execute(() -> {
                String result = databaseManager.getSearchList();
                resultCallback.onSearchList(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetSearchList");
            e.printStackTrace();
        }
    }

    public void getRecommendList(String params) {
        try {
            executor.execute(() -> {
                String result = databaseManager.getRecommendList(params);
                resultCallback.onRecommendList(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetRecommendList");
            e.printStackTrace();
        }
    }

    public void getSimilar(String params) {
        try {
            executor.execute(() -> {
                String result = databaseManager.getSimilar(params);
                resultCallback.onSimilar(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetSimilar");
            e.printStackTrace();
        }
    }

    public void fetchVideoDetailByImdbId(String imdbId) {
        try {
            executor.execute(() -> {
                String result = databaseManager.getVideoDetailByImdbId(imdbId);
                resultCallback.onVideoDetailByImdbId(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetVideoDetailByImdbId");
            e.printStackTrace();
        }
    }
    /**
     * Blocks like getSubtitleConfig. It returns the raw "subtitle_audio" value without BaseResult
     * wrapping, or null after onError.
     */
    public String getSubtitleAudioConfig() {
        try {
            return executor.submit(this::getSubtitleAudio).get();
        } catch (Exception e) {
            resultCallback.onError(e, "callGetSubtitleAudioConfig");
            e.printStackTrace();
            return null;
        }
    }

    private String getSubtitleAudio() {
        return databaseManager.getConfigValue("subtitle_audio");
    }

    /**
     * Returns the raw, unwrapped "audio_language" value, or null once a failure has been passed to
     * onError.
     */
    public String getAudioConfig() {
        try {
            return executor.submit(this::getAudioLanguage).get();
        } catch (Exception e) {
            resultCallback.onError(e, "callGetAudioConfig");
            e.printStackTrace();
            return null;
        }
    }

    private String getAudioLanguage() {
        return databaseManager.getConfigValue("audio_language");
    }

    public void getLanguageCountryConfig() {
        try {
            executor.execute(() -> {
                // Wrapped with BaseResult.successResult, the same as the other asynchronous
                // config calls.
                String result = BaseResult.successResult(databaseManager.getConfigValue("country_language"));
                resultCallback.onLanguageCountryConfig(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetLanguageCountryConfig");
            e.printStackTrace();
        }
    }

    /**
     * Returns DatabaseManager.getShowLive's String unchanged, not wrapped in BaseResult. A null
     * result means either that getShowLive returned null or that the wait failed and onError was
     * called.
     */
    public String getShowLive() {
        try {
            return executor.submit(this::loadShowLive).get();
        } catch (Exception e) {
            resultCallback.onError(e, "callGetShowLive");
            e.printStackTrace();
            return null;
        }
    }

    private String loadShowLive() {
        return databaseManager.getShowLive();
    }

    /**
     * The caller's thread waits until a pool thread is free and DatabaseManager.getTotalNumbers
     * has returned. When all three threads are busy with long requests, this call waits behind
     * them.
     */
    public String fetchTotalNumbers() {
        try {
            return executor.submit(this::getTotalNumbers).get();
        } catch (Exception e) {
            resultCallback.onError(e, "callGetTotalNumbers");
            e.printStackTrace();
            return null;
        }
    }

    private String getTotalNumbers() {
        return databaseManager.getTotalNumbers();
    }

    public void fetchKidsPopularList() {
        try {
            executor.execute(() -> {
                String result = databaseManager.getKidsPopularList();
                resultCallback.onKidsPopularList(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetKidsPopularList");
            e.printStackTrace();
        }
    }

    /**
     * Wraps the "kids_topic" config value with BaseResult.successResult before sending it, as the
     * other asynchronous config requests do.
     */
    public void getKidsTopicConfig() {
        try {
            executor.execute(() -> {
                String result = BaseResult.successResult(databaseManager.getConfigValue("kids_topic"));
                resultCallback.onKidsTopicConfig(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetKidsTopicConfig");
            e.printStackTrace();
        }
    }

    public void getGenre(String mapStr) {
        try {
            executor.execute(() -> {
                String result = databaseManager.getGenre(mapStr);
                resultCallback.onGenre(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetGenre");
            e.printStackTrace();
        }
    }

    /**
     * params is passed unchanged to getListDetailByTmdbIds; getListByTmdbIds further down is a
     * separate lookup with its own callback.
     */
    public void getListDetailByTmdbIds(String params) {
        try {
            executor.execute(() -> {
                String result = databaseManager.getListDetailByTmdbIds(params);
                resultCallback.onListDetailByTmdbIds(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetListDetailByTmdbIds");
            e.printStackTrace();
        }
    }

    public void fetchTrendingList() {
        try {
            // A method reference to loadTrendingList, which runs the same way as the inline
            // lambdas of the other requests.
            executor.execute(this::loadTrendingList);
        } catch (Exception e) {
            resultCallback.onError(e, "callGetTrendingNowList");
            e.printStackTrace();
        }
    }

    /**
     * Runs on a pool thread, so onTrendingList is called from that thread and not from the one
     * that called fetchTrendingList.
     */
    private void loadTrendingList() {
        String result = databaseManager.getTrendingList();
        resultCallback.onTrendingList(result);
    }

    public void fetchTrendingNowList() {
        try {
            executor.execute(() -> {
                String result = databaseManager.getTrendingNowList();
                resultCallback.onTrendingNowList(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetTrendingNowList");
            e.printStackTrace();
        }
    }

    public void getKidsTopicByIds(String genresJson) {
        try {
            executor.execute(() -> {
                String result = databaseManager.getKidsTopicByIds(genresJson);
                resultCallback.onKidsTopicByIds(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetKidsTopicByIds");
            e.printStackTrace();
        }
    }

    public void getCreators(String mapStr) {
        try {
            executor.execute(() -> {
                String result = databaseManager.getCreators(mapStr);
                resultCallback.onCreators(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callCreators");
            e.printStackTrace();
        }
    }

    public void getCreditVideoList(String params) {
        try {
            executor.execute(() -> {
                String result = databaseManager.getCreditVideoList(params);
                resultCallback.onCreditVideoList(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetCreditVideoList");
            e.printStackTrace();
        }
    }

    /**
     * fetchTrendingNowList, fetchTrendingNowItems and fetchTrendingNowContent each call a
     * different DatabaseManager method and a different DartApi callback.
     */
    public void fetchTrendingNowItems() {
        try {
            executor.execute(() -> {
                String result = databaseManager.getTrendingNowItems();
                resultCallback.onTrendingNowItems(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetTrendingNowList");
            e.printStackTrace();
        }
    }

    public void fetchTrendingNowContent() {
        try {
            executor.execute(() -> {
                String result = databaseManager.getTrendingNowContent();
                resultCallback.onTrendingNowContent(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetTrendingNowList");
            e.printStackTrace();
        }
    }

    public void fetchKidsPopularListByIds(String genresJson) {
        try {
            executor.execute(() -> {
                String result = databaseManager.getKidsPopularListByIds(genresJson);
                resultCallback.onKidsPopularListByIds(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetKidsPopularList");
            e.printStackTrace();
        }
    }

    /**
     * Queues loadCategoriesConfig; the caller gets no value back.
     */
    public void fetchCategoriesConfig() {
        try {
            executor.execute(this::loadCategoriesConfig);
        } catch (Exception e) {
            resultCallback.onError(e, "callGetVideoCategoryConfig");
            e.printStackTrace();
        }
    }

    private void loadCategoriesConfig() {
        // Wrapped with BaseResult.successResult before delivery, like the other asynchronous
        // config calls.
        String result = BaseResult.successResult(databaseManager.getConfigValue("categories_config"));
        resultCallback.onCategoriesConfig(result);
    }

    public void getListByTmdbIds(String jsonStr) {
        try {
            executor.execute(() -> {
                String result = databaseManager.getListByTmdbIds(jsonStr);
                resultCallback.onListByTmdbIds(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetListByTmdbIds");
            e.printStackTrace();
        }
    }

    /**
     * getSeriesList and getSeriesListCount are independent tasks, so their callbacks may arrive in
     * either order.
     */
    public void getSeriesList(String params) {
        try {
            executor.execute(() -> {
                String result = databaseManager.getSeriesList(params);
                resultCallback.onSeriesList(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetSeriesList");
            e.printStackTrace();
        }
    }

    public void getSeriesListCount(String params) {
        try {
            executor.execute(() -> {
                String result = databaseManager.getSeriesListCount(params);
                resultCallback.onSeriesListCount(result);
            });
        } catch (Exception e) {
            resultCallback.onError(e, "callGetSeriesListCount");
            e.printStackTrace();
        }
    }

    /**
     * The lambda captures jsonStr, so the lookup runs on a pool thread with the caller's argument.
     * The caller blocks until the name comes back, or gets null after onError.
     */
    public String fetchVideoName(String jsonStr) {
        try {
            return executor.submit(() -> getVideoName(jsonStr)).get();
        } catch (Exception e) {
            resultCallback.onError(e, "callGetVideoName");
            e.printStackTrace();
            return null;
        }
    }

    private String getVideoName(String jsonStr) {
        return databaseManager.getVideoName(jsonStr);
    }
}
