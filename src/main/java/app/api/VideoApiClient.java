/*
 * Bridges app code and a DataRepository that is set up with this object as its DartApi receiver.
 * Each request method stores a DataCallback in pendingCallbacks under a fixed string key, builds
 * its arguments, and calls the repository. The matching on* method later gets a JSON reply and
 * looks up the callback by the same key. It parses the reply into a BaseResult, converts the data
 * payload into the expected type, and posts a static dispatch helper to mainHandler so the
 * callback runs on the main thread. It then removes the key. Request and reply are linked only by
 * that key string, so the strings used in put and get must be identical.
 */
package app.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvenor.MyApplication;
import com.syvenor.bean.LanguageConfig;
import com.syvenor.data.ApiRepository;
import com.syvenor.data.DataCallback;
import com.syvenor.data.db.ParamStruct;
import com.syvenor.data.db.TagVideo;
import com.syvenor.data.db.VideoJoin;
import com.syvenor.data.db.bean.CheckUpdateBean;
import com.syvenor.data.db.bean.KidTopic;
import com.syvenor.bean.BaseResult;
import com.syvenor.data.db.bean.VideoCategory;
import com.syvenor.bean.VideoInfoBean;
import com.syvenor.data.db.entity.CmsCategory;
import com.syvenor.data.db.entity.CmsCredits;
import com.syvenor.data.db.entity.CmsTags;
import com.syvenor.data.db.DataRepository;
import com.syvenor.utils.ApiDataCacheUtils;
import com.syvenor.utils.AppContextHolder;
import com.syvenor.utils.DeviceInfo;
import com.syvenor.utils.PrefsManager;

import listener.ApiListener;
import bridge.DartApi;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements DartApi, so the same object both issues requests and receives their replies. All
 * mutable per-request state lives in pendingCallbacks; the other fields are fixed after
 * construction, apart from listener.
 */
public class VideoApiClient implements DartApi {

    /**
     * Written once under the class lock in getInstance. Because the field is volatile, threads
     * that read it outside the lock see a fully constructed client rather than a partly
     * initialised one.
     */
    public static volatile VideoApiClient instance;
    /**
     * Taken from DataRepository's shared instance during construction, with this client passed to
     * setup. Every request method calls into this object.
     */
    public final DataRepository repository;
    /**
     * Shared Gson used to parse each reply and to convert untyped payloads into typed beans by
     * serializing them and reading them back. initSdk builds its own Gson instead, with the same
     * default settings.
     */
    public final Gson gson = new Gson();
    /**
     * Holds at most one callback per operation key. Request methods put and reply methods get and
     * then remove, possibly on different threads, which is why the map is wrapped as synchronized.
     * If the key strings in put and get differ even slightly, the reply finds no callback and is
     * dropped.
     */
    public final Map<String, DataCallback<?>> pendingCallbacks = Collections.synchronizedMap(new HashMap<>());
    /**
     * Bound to the main looper, so every dispatch posted here runs on the Android main thread,
     * whichever thread delivered the reply.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read at call time by updateApp and updateDataVersion and handed to the repository as it is
     * then. It stays null until setListener is called, and a later setListener does not change
     * what requests already started were given.
     */
    public ApiListener listener;

    public void setListener(ApiListener listener) {
        this.listener = listener;
    }

    /**
     * Double-checked locking. The unsynchronized null check avoids taking the lock once the
     * instance exists, and the second check inside the lock stops two racing first callers from
     * each building a client. The constructor is public, so calling new VideoApiClient() bypasses
     * this shared instance.
     */
    public static VideoApiClient getInstance() {
        if (instance == null) {
            synchronized (VideoApiClient.class) {
                if (instance == null) {
                    instance = new VideoApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Runs repository setup right away, so the application context from MyApplication must already
     * be available when the first client is built.
     */
    public VideoApiClient() {
        Context context = MyApplication.getAppContext();
        // setup receives this client along with the context, and its return value becomes the
        // repository that every request method calls. The receiver is therefore wired in before
        // any request can be issued.
        this.repository = DataRepository.getInstance().setup(context, this);
    }

    /**
     * initSdk does file system work and a config fetch, so it runs on a fresh thread. The result
     * still reaches the callback on the main thread through onInit.
     */
    public void initSdkInBackground(DataCallback<Boolean> callback) {
        // Each call starts a new thread. Two overlapping calls share the initSdk key, so the later
        // registration replaces the earlier callback, and only that later callback is found when a
        // reply arrives.
        new Thread(() -> initSdk(callback)).start();
    }

    // 初始化 SDK：准备语言参数和本地数据目录
    public final void initSdk(DataCallback<Boolean> callback) {
        // Both calls run synchronously on the current thread before any request parameter is
        // built.
        ApiRepository.getInstance().fetchConfig();
        ApiDataCacheUtils.getInstance().init();
        // A fresh ParamStruct is created for each init call. This method fills in only the
        // language and the path, then serializes it once.
        ParamStruct params = new ParamStruct();
        // The stored "sp_language" preference wins. The device locale code is used only when no
        // preference is saved. The same value goes to both the request params and AppContextHolder.
        String language = PrefsManager.getInstance().getString("sp_language", DeviceInfo.getLocaleCode());
        params.setLanguage(language);

        AppContextHolder.getInstance().setLocale(language);

        Context context = MyApplication.getAppContext();
        File filesDir = context.getFilesDir();
        // Builds the folder as an absolute path under the app's private files directory. For
        // example, if getFilesDir() is /x/files, the folder is /x/files/local.
        File dbFolder = new File(filesDir.getAbsolutePath()+"/local");
        if (!dbFolder.exists()) {
            // mkdirs also creates any missing parent folders. On later runs the existing folder is
            // reused unchanged.
            dbFolder.mkdirs();
        }

        params.setPath(dbFolder.getAbsolutePath());
        // Registered before repository.init is called, so a reply delivered while init is still
        // running already finds its callback under initSdk.
        pendingCallbacks.put("initSdk", callback);
        // Serialized with a separate default Gson. The output matches what the shared gson field
        // would produce.
        String json = new Gson().toJson(params);
        // The version string here is the same literal that checkAppVersion sends as the current
        // version. Change both together so the two requests report one version.
        repository.init(json, "netfly", "2.1.8");
    }

    public void checkAppVersion(DataCallback<CheckUpdateBean> callback) {
        // Registered before the request is sent, for the same reason as in initSdk. The key must
        // equal the one onCheckAppUpdate reads, and a repeated call replaces the earlier
        // pending callback.
        pendingCallbacks.put("checkVersionAppUpdate", callback);
        // Only the current-version field is set on this request before it is serialized.
        ParamStruct request = new ParamStruct();
        request.setCurVersion("2.1.8");
        String json = gson.toJson(request);
        repository.checkAppUpdate(json);
    }

    public void updateApp(int forceUpdate, DataCallback<Boolean> callback) {
        // Replaces any earlier pending updateVersionApp callback. forceUpdate is sent as an
        // integer field of the request, and the listener reference is handed over unchanged, even
        // when it is null.
        pendingCallbacks.put("updateVersionApp", callback);
        ParamStruct request = new ParamStruct();
        request.setForceUpdate(forceUpdate);
        String json = gson.toJson(request);
        repository.updateVersionApp(json, listener);
    }

    /** Content-database version check; answered through onCheckVersionUpdate. */
    public void checkDataVersion(DataCallback<CheckUpdateBean> callback) {
        // No request body is built for this check; the repository is called with no arguments.
        pendingCallbacks.put("checkVersionUpdate", callback);
        repository.checkVersionUpdate();
    }

    /** Content-database update (diff or full); progress and result go to listener as for updateApp. */
    public void updateDataVersion(boolean isDiffUpdate, DataCallback<Boolean> callback) {
        pendingCallbacks.put("updateDataVersion", callback);
        // The flag travels as text: true becomes "true" and false becomes "false".
        repository.updateDataVersion(String.valueOf(isDiffUpdate), listener);
    }

    /**
     * The static dispatch helpers below are the bodies of the runnables posted to mainHandler, so
     * they run on the main thread. Success helpers pass an already converted value straight
     * through and do no parsing of their own.
     */
    public static void dispatchInitSdkSuccess(DataCallback<Boolean> callback) {
        callback.onSuccess(true);
    }

    public static void dispatchInitSdkError(DataCallback<Boolean> callback) {
        // The init failure message is fixed text. Unlike the other error helpers, it does not pass
        // on the reply's own msg.
        callback.onError("Database initialization failed!");
    }

    /**
     * Receives the bean converted in onCheckAppUpdate. That bean is null when a successful reply
     * carried no data.
     */
    public static void dispatchAppUpdate(DataCallback<CheckUpdateBean> callback, CheckUpdateBean bean) {
        callback.onSuccess(bean);
    }

    /**
     * Error helpers share one rule. A null BaseResult, which occurs when the reply text was null
     * or empty, yields "Unknown error!". Otherwise the server's msg is passed on, even if that msg
     * is itself null.
     */
    public static void dispatchAppUpdateError(DataCallback<CheckUpdateBean> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    /**
     * The content-database check uses the same bean type and the same null-when-no-data rule as
     * the app check, but it has its own dispatch pair and pending key.
     */
    public static void dispatchVersionUpdate(DataCallback<CheckUpdateBean> callback, CheckUpdateBean bean) {
        callback.onSuccess(bean);
    }

    public static void dispatchVersionUpdateError(DataCallback<CheckUpdateBean> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    public static void dispatchDataVersionUpdated(DataCallback<Boolean> callback) {
        callback.onSuccess(true);
    }

    public static void dispatchDataVersionError(DataCallback<Boolean> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    /**
     * The list comes from parseList, so it is never null. A success reply whose data has no list
     * entry arrives here as an empty list, not as an error.
     */
    public static void dispatchCategories(DataCallback<List<CmsCategory>> callback, List<CmsCategory> categoryList) {
        callback.onSuccess(categoryList);
    }

    public static void dispatchCategoriesError(DataCallback<List<CmsCategory>> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    public static void dispatchGenres(DataCallback<List<CmsTags>> callback, List<CmsTags> tagList) {
        callback.onSuccess(tagList);
    }

    public static void dispatchGenresError(DataCallback<List<CmsTags>> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    /**
     * Actors, creators and credit search all deliver CmsCredits lists built the same way. They
     * differ only in the pending key their reply handler reads.
     */
    public static void dispatchActors(DataCallback<List<CmsCredits>> callback, List<CmsCredits> creditList) {
        callback.onSuccess(creditList);
    }

    public static void dispatchActorsError(DataCallback<List<CmsCredits>> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    public static void dispatchCreators(DataCallback<List<CmsCredits>> callback, List<CmsCredits> creditList) {
        callback.onSuccess(creditList);
    }

    public static void dispatchCreatorsError(DataCallback<List<CmsCredits>> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    public static void dispatchCreditsSearch(DataCallback<List<CmsCredits>> callback, List<CmsCredits> creditList) {
        callback.onSuccess(creditList);
    }

    public static void dispatchCreditsSearchError(DataCallback<List<CmsCredits>> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    /**
     * TagVideo lists for new and popular, trending now, new releases, kids, recommendations and
     * video search share this pass-through shape. Each pair is tied to its key by the on* method
     * that posts it.
     */
    public static void dispatchNewAndPopular(DataCallback<List<TagVideo>> callback, List<TagVideo> videoList) {
        callback.onSuccess(videoList);
    }

    public static void dispatchNewAndPopularError(DataCallback<List<TagVideo>> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    public static void dispatchTrendingNow(DataCallback<List<TagVideo>> callback, List<TagVideo> videoList) {
        callback.onSuccess(videoList);
    }

    public static void dispatchTrendingNowError(DataCallback<List<TagVideo>> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    public static void dispatchNewReleases(DataCallback<List<TagVideo>> callback, List<TagVideo> videoList) {
        callback.onSuccess(videoList);
    }

    public static void dispatchNewReleasesError(DataCallback<List<TagVideo>> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    public static void dispatchKidsList(DataCallback<List<TagVideo>> callback, List<TagVideo> videoList) {
        callback.onSuccess(videoList);
    }

    public static void dispatchKidsListError(DataCallback<List<TagVideo>> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    public static void dispatchRecommendations(DataCallback<List<TagVideo>> callback, List<TagVideo> videoList) {
        callback.onSuccess(videoList);
    }

    public static void dispatchRecommendationsError(DataCallback<List<TagVideo>> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    /**
     * VideoJoin lists for series, search, credit videos, similar and the video list are produced
     * by parseList. They follow the same empty-list rule.
     */
    public static void dispatchSeries(DataCallback<List<VideoJoin>> callback, List<VideoJoin> joinList) {
        callback.onSuccess(joinList);
    }

    public static void dispatchSeriesError(DataCallback<List<VideoJoin>> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    /**
     * The string form of data is parsed as a double and then cast. For example, "42.0" becomes 42
     * and "3.9" becomes 3, because the cast truncates toward zero. Values above the int range give
     * Integer.MAX_VALUE. Text that is not a number makes parseDouble throw NumberFormatException
     * inside the posted runnable, on the main thread.
     */
    public static void dispatchSeriesCount(DataCallback<Integer> callback, BaseResult publicResult) {
        callback.onSuccess((int) Double.parseDouble(publicResult.getData().toString()));
    }
    public static void dispatchSeriesCountError(DataCallback<Integer> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    public static void dispatchSearchResults(DataCallback<List<VideoJoin>> callback, List<VideoJoin> joinList) {
        callback.onSuccess(joinList);
    }

    public static void dispatchSearchResultsError(DataCallback<List<VideoJoin>> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    public static void dispatchCreditVideos(DataCallback<List<VideoJoin>> callback, List<VideoJoin> joinList) {
        callback.onSuccess(joinList);
    }

    public static void dispatchCreditVideosError(DataCallback<List<VideoJoin>> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    public static void dispatchSimilar(DataCallback<List<VideoJoin>> callback, List<VideoJoin> joinList) {
        callback.onSuccess(joinList);
    }

    public static void dispatchSimilarError(DataCallback<List<VideoJoin>> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    /**
     * The detail comes from a JSON round trip in the reply handler, so it is null when a
     * successful reply carries no data.
     */
    public static void dispatchVideoDetail(DataCallback<VideoInfoBean> callback, VideoInfoBean detail) {
        callback.onSuccess(detail);
    }

    public static void dispatchVideoDetailError(DataCallback<VideoInfoBean> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    /**
     * Random-video results follow the same null-when-no-data rule as video detail and lookup by
     * the Imdb id.
     */
    public static void dispatchRandomVideo(DataCallback<VideoInfoBean> callback, VideoInfoBean detail) {
        callback.onSuccess(detail);
    }

    public static void dispatchRandomVideoError(DataCallback<VideoInfoBean> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    public static void dispatchVideoList(DataCallback<List<VideoJoin>> callback, List<VideoJoin> joinList) {
        callback.onSuccess(joinList);
    }

    public static void dispatchVideoListError(DataCallback<List<VideoJoin>> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    /**
     * Uses the same conversion as dispatchSeriesCount, so a string form of "120.0" gives 120.
     */
    public static void dispatchVideoListCount(DataCallback<Integer> callback, BaseResult publicResult) {
        callback.onSuccess((int) Double.parseDouble(publicResult.getData().toString()));
    }

    public static void dispatchVideoListCountError(DataCallback<Integer> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    public static void dispatchVideoSearch(DataCallback<List<TagVideo>> callback, List<TagVideo> videoList) {
        callback.onSuccess(videoList);
    }

    public static void dispatchVideoSearchError(DataCallback<List<TagVideo>> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    public static void dispatchVideoDetailByImdbId(DataCallback<VideoInfoBean> callback, VideoInfoBean detail) {
        callback.onSuccess(detail);
    }

    public static void dispatchVideoDetailByImdbIdError(DataCallback<VideoInfoBean> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    /**
     * These VideoInfoBean lists come from parseList, as do the lists for TV trending, movie
     * trending and kids popular. An absent list field therefore gives an empty list.
     */
    public static void dispatchKidTopics(DataCallback<List<VideoInfoBean>> callback, List<VideoInfoBean> detailInfoList) {
        callback.onSuccess(detailInfoList);
    }

    public static void dispatchKidTopicsError(DataCallback<List<VideoInfoBean>> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    /**
     * This topic list is parsed in onKidsTopicConfig straight from the string form of data rather
     * than through parseList. It can therefore be null: data whose text is the JSON literal null
     * yields a null list.
     */
    public static void dispatchKidTopicConfig(DataCallback<List<KidTopic>> callback, List<KidTopic> topicList) {
        callback.onSuccess(topicList);
    }

    public static void dispatchKidTopicConfigError(DataCallback<List<KidTopic>> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    /**
     * TV trending, movie trending and kids popular share this pass-through shape and differ only
     * in the pending key that carries them.
     */
    public static void dispatchTvTrending(DataCallback<List<VideoInfoBean>> callback, List<VideoInfoBean> detailInfoList) {
        callback.onSuccess(detailInfoList);
    }

    public static void dispatchTvTrendingError(DataCallback<List<VideoInfoBean>> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    public static void dispatchMovieTrending(DataCallback<List<VideoInfoBean>> callback, List<VideoInfoBean> detailInfoList) {
        callback.onSuccess(detailInfoList);
    }

    public static void dispatchMovieTrendingError(DataCallback<List<VideoInfoBean>> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    public static void dispatchKidsPopular(DataCallback<List<VideoInfoBean>> callback, List<VideoInfoBean> detailInfoList) {
        callback.onSuccess(detailInfoList);
    }

    public static void dispatchKidsPopularError(DataCallback<List<VideoInfoBean>> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    /**
     * The category object is also parsed from the string form of data, so it is null when that
     * text is the JSON literal null.
     */
    public static void dispatchVideoCategoryConfig(DataCallback<VideoCategory> callback, VideoCategory category) {
        callback.onSuccess(category);
    }

    public static void dispatchVideoCategoryConfigError(DataCallback<VideoCategory> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    /**
     * Uses the same truncating conversion as the other counts; for example, "3.0" becomes 3.
     */
    public static void dispatchLimitDeviceCount(DataCallback<Integer> callback, BaseResult publicResult) {
        callback.onSuccess((int) Double.parseDouble(publicResult.getData().toString()));
    }

    public static void dispatchLimitDeviceError(DataCallback<Integer> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    /**
     * Each LanguageConfig here already has its language code set from the map key it was read from
     * in onLanguageConfig.
     */
    public static void dispatchLanguages(DataCallback<List<LanguageConfig>> callback, List<LanguageConfig> configList) {
        callback.onSuccess(configList);
    }

    public static void dispatchLanguagesError(DataCallback<List<LanguageConfig>> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    /**
     * Subtitle entries are plain strings taken from the list field of data by parseList.
     */
    public static void dispatchSubtitles(DataCallback<List<String>> callback, List<String> subtitleList) {
        callback.onSuccess(subtitleList);
    }

    public static void dispatchSubtitlesError(DataCallback<List<String>> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    public static void dispatchCountryCode(DataCallback<String> callback, BaseResult publicResult) {
        // data is known to be non-null here, because onCountryCodeConfig checks it before posting. Any
        // other value type is delivered through its toString form.
        callback.onSuccess(publicResult.getData().toString());
    }

    public static void dispatchCountryCodeError(DataCallback<String> callback, BaseResult publicResult) {
        callback.onError(publicResult != null ? publicResult.getMsg() : "Unknown error!");
    }

    @Override
    public void onInit(String jsonData) {
        // Unlike most reply handlers, this one parses before looking up the callback. A reply with
        // no waiting caller is still parsed and then dropped.
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        DataCallback<?> rawCallback = pendingCallbacks.get("initSdk");
        @SuppressWarnings("unchecked")
        DataCallback<Boolean> callback = (DataCallback<Boolean>) rawCallback;
        // With no registered callback the reply is ignored and nothing is removed. Every reply
        // handler below follows this rule.
        if (callback == null) return;

        // Success requires a parsed result and the exact code "0000". Any other code, or a null
        // result, takes the error path. All the handlers below use the same test.
        if (result != null && result.getCode().equals("0000")) {
            mainHandler.post(() -> dispatchInitSdkSuccess(callback));
        } else {
            mainHandler.post(() -> dispatchInitSdkError(callback));
        }
        // Removal happens after posting. The posted runnable already holds its own reference to
        // the callback, so delivery does not depend on the map entry.
        pendingCallbacks.remove("initSdk");
    }

    @Override
    public void onCheckAppUpdate(String jsonData) {
        DataCallback<?> rawCallback = pendingCallbacks.get("checkVersionAppUpdate");
        @SuppressWarnings("unchecked")
        DataCallback<CheckUpdateBean> callback = (DataCallback<CheckUpdateBean>) rawCallback;
        if (callback == null) return;
        // This handler and most of the later ones look up the callback first and parse only when a
        // caller is waiting.
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        if (result != null && result.getCode().equals("0000")) {
            // data arrives as an untyped value. Serializing it back to JSON and reading that JSON
            // as CheckUpdateBean maps its fields onto the bean. A null data serializes to "null"
            // and yields a null bean.
            CheckUpdateBean bean = gson.fromJson(gson.toJson(result.getData()), CheckUpdateBean.class);
            mainHandler.post(() -> dispatchAppUpdate(callback, bean));
        } else {
            mainHandler.post(() -> dispatchAppUpdateError(callback, result));
        }
        pendingCallbacks.remove("checkVersionAppUpdate");
    }

    @Override
    public void onCheckVersionUpdate(String jsonData) {
        DataCallback<?> rawCallback = pendingCallbacks.get("checkVersionUpdate");
        @SuppressWarnings("unchecked")
        DataCallback<CheckUpdateBean> callback = (DataCallback<CheckUpdateBean>) rawCallback;
        if (callback == null) return;
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        if (result != null && result.getCode().equals("0000")) {
            // Uses the same round trip into the same bean type as onCheckAppUpdate, here for the
            // content-database check.
            CheckUpdateBean bean = gson.fromJson(gson.toJson(result.getData()), CheckUpdateBean.class);
            mainHandler.post(() -> dispatchVersionUpdate(callback, bean));
        } else {
            mainHandler.post(() -> dispatchVersionUpdateError(callback, result));
        }
        pendingCallbacks.remove("checkVersionUpdate");
    }

    @Override
    public void onUpdateDataVersion(String jsonData) {
        DataCallback<?> rawCallback = pendingCallbacks.get("updateDataVersion");
        @SuppressWarnings("unchecked")
        DataCallback<Boolean> callback = (DataCallback<Boolean>) rawCallback;
        if (callback == null) return;
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        if (result != null && result.getCode().equals("0000")) {
            // Success carries no payload, so the callback receives only true.
            mainHandler.post(() -> dispatchDataVersionUpdated(callback));
        } else {
            mainHandler.post(() -> dispatchDataVersionError(callback, result));
        }
        pendingCallbacks.remove("updateDataVersion");
    }

    @Override
    public void onCategory(String jsonData) {
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        // Reads the getCategoryList key. A request must register under exactly this string for its
        // reply to be delivered.
        DataCallback<?> rawCallback = pendingCallbacks.get("getCategoryList");
        @SuppressWarnings("unchecked")
        DataCallback<List<CmsCategory>> callback = (DataCallback<List<CmsCategory>>) rawCallback;
        if (callback == null) return;

        if (result != null && result.getCode().equals("0000")) {
            // parseList takes the list field out of map-shaped data. Any other shape yields an
            // empty list rather than an error.
            List<CmsCategory> list = parseList(result.getData(), CmsCategory.class);
            mainHandler.post(() -> dispatchCategories(callback, list));
        } else {
            mainHandler.post(() -> dispatchCategoriesError(callback, result));
        }
        pendingCallbacks.remove("getCategoryList");
    }

    @Override
    public void onGenre(String jsonData) {
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        DataCallback<?> rawCallback = pendingCallbacks.get("getGenreList");
        @SuppressWarnings("unchecked")
        DataCallback<List<CmsTags>> callback = (DataCallback<List<CmsTags>>) rawCallback;
        if (callback == null) return;

        if (result != null && result.getCode().equals("0000")) {
            List<CmsTags> list = parseList(result.getData(), CmsTags.class);
            mainHandler.post(() -> dispatchGenres(callback, list));
        } else {
            mainHandler.post(() -> dispatchGenresError(callback, result));
        }
        pendingCallbacks.remove("getGenreList");
    }

    @Override
    public void onActors(String jsonData) {
        // Keys are per operation, not per request. Two outstanding getActors requests share one
        // slot, and the first reply consumes whichever callback was stored last.
        DataCallback<?> rawCallback = pendingCallbacks.get("getActors");
        @SuppressWarnings("unchecked")
        DataCallback<List<CmsCredits>> callback = (DataCallback<List<CmsCredits>>) rawCallback;
        if (callback == null) return;

        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        if (result != null && result.getCode().equals("0000")) {
            List<CmsCredits> list = parseList(result.getData(), CmsCredits.class);
            mainHandler.post(() -> dispatchActors(callback, list));
        } else {
            mainHandler.post(() -> dispatchActorsError(callback, result));
        }
        pendingCallbacks.remove("getActors");
    }

    @Override
    public void onCreators(String jsonData) {
        DataCallback<?> rawCallback = pendingCallbacks.get("getCreators");
        @SuppressWarnings("unchecked")
        DataCallback<List<CmsCredits>> callback = (DataCallback<List<CmsCredits>>) rawCallback;
        if (callback == null) return;

        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        if (result != null && result.getCode().equals("0000")) {
            List<CmsCredits> list = parseList(result.getData(), CmsCredits.class);
            mainHandler.post(() -> dispatchCreators(callback, list));
        } else {
            mainHandler.post(() -> dispatchCreatorsError(callback, result));
        }
        pendingCallbacks.remove("getCreators");
    }

    @Override
    public void onNewAndPopularList(String jsonData) {
        DataCallback<?> rawCallback = pendingCallbacks.get("getNewAndPopularList");
        @SuppressWarnings("unchecked")
        DataCallback<List<TagVideo>> callback = (DataCallback<List<TagVideo>>) rawCallback;
        if (callback == null) return;
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        if (result != null && result.getCode().equals("0000")) {
            List<TagVideo> list = parseList(result.getData(), TagVideo.class);
            mainHandler.post(() -> dispatchNewAndPopular(callback, list));
        } else {
            mainHandler.post(() -> dispatchNewAndPopularError(callback, result));
        }
        pendingCallbacks.remove("getNewAndPopularList");
    }

    @Override
    public void onTrendingNowList(String jsonData) {
        DataCallback<?> rawCallback = pendingCallbacks.get("getTrendingNowList");
        @SuppressWarnings("unchecked")
        DataCallback<List<TagVideo>> callback = (DataCallback<List<TagVideo>>) rawCallback;
        if (callback == null) return;
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        if (result != null && result.getCode().equals("0000")) {
            List<TagVideo> list = parseList(result.getData(), TagVideo.class);
            mainHandler.post(() -> dispatchTrendingNow(callback, list));
        } else {
            mainHandler.post(() -> dispatchTrendingNowError(callback, result));
        }
        pendingCallbacks.remove("getTrendingNowList");
    }

    @Override
    public void onTrendingList(String jsonData) {
        // The key read here is getNewReleaseList, and delivery goes through the new-release
        // dispatchers.
        DataCallback<?> rawCallback = pendingCallbacks.get("getNewReleaseList");
        @SuppressWarnings("unchecked")
        DataCallback<List<TagVideo>> callback = (DataCallback<List<TagVideo>>) rawCallback;
        if (callback == null) return;
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        if (result != null && result.getCode().equals("0000")) {
            List<TagVideo> list = parseList(result.getData(), TagVideo.class);
            mainHandler.post(() -> dispatchNewReleases(callback, list));
        } else {
            mainHandler.post(() -> dispatchNewReleasesError(callback, result));
        }
        pendingCallbacks.remove("getNewReleaseList");
    }

    @Override
    public void onKidsPopularListByIds(String jsonData) {
        // Reads the getKidsList key, which is not derived from this method's name.
        DataCallback<?> rawCallback = pendingCallbacks.get("getKidsList");
        @SuppressWarnings("unchecked")
        DataCallback<List<TagVideo>> callback = (DataCallback<List<TagVideo>>) rawCallback;
        if (callback == null) return;
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        if (result != null && result.getCode().equals("0000")) {
            List<TagVideo> list = parseList(result.getData(), TagVideo.class);
            mainHandler.post(() -> dispatchKidsList(callback, list));
        } else {
            mainHandler.post(() -> dispatchKidsListError(callback, result));
        }
        pendingCallbacks.remove("getKidsList");
    }

    @Override
    public void onRecommendList(String jsonData) {
        DataCallback<?> rawCallback = pendingCallbacks.get("getRecommendList");
        @SuppressWarnings("unchecked")
        DataCallback<List<TagVideo>> callback = (DataCallback<List<TagVideo>>) rawCallback;
        if (callback == null) return;
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        if (result != null && result.getCode().equals("0000")) {
            List<TagVideo> list = parseList(result.getData(), TagVideo.class);
            mainHandler.post(() -> dispatchRecommendations(callback, list));
        } else {
            mainHandler.post(() -> dispatchRecommendationsError(callback, result));
        }
        pendingCallbacks.remove("getRecommendList");
    }

    @Override
    public void onSeriesList(String jsonData) {
        DataCallback<?> rawCallback = pendingCallbacks.get("getSeriesList");
        @SuppressWarnings("unchecked")
        DataCallback<List<VideoJoin>> callback = (DataCallback<List<VideoJoin>>) rawCallback;
        if (callback == null) return;
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        if (result != null && result.getCode().equals("0000")) {
            List<VideoJoin> list = parseList(result.getData(), VideoJoin.class);
            mainHandler.post(() -> dispatchSeries(callback, list));
        } else {
            mainHandler.post(() -> dispatchSeriesError(callback, result));
        }
        pendingCallbacks.remove("getSeriesList");
    }

    @Override
    public void onSeriesListCount(String jsonData) {
        DataCallback<?> rawCallback = pendingCallbacks.get("getSeriesListCount");
        @SuppressWarnings("unchecked")
        DataCallback<Integer> callback = (DataCallback<Integer>) rawCallback;
        if (callback == null) return;
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        // The extra data check sends a success without data to the error path, where the server's
        // msg is reported, so the count conversion never sees a missing value.
        if (result != null && result.getCode().equals("0000") && result.getData() != null) {
            mainHandler.post(() -> dispatchSeriesCount(callback, result));
        } else {
            mainHandler.post(() -> dispatchSeriesCountError(callback, result));
        }
        pendingCallbacks.remove("getSeriesListCount");
    }

    @Override
    public void onSearchList(String jsonData) {
        DataCallback<?> rawCallback = pendingCallbacks.get("getSearchList");
        @SuppressWarnings("unchecked")
        DataCallback<List<VideoJoin>> callback = (DataCallback<List<VideoJoin>>) rawCallback;
        if (callback == null) return;
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        if (result != null && result.getCode().equals("0000")) {
            List<VideoJoin> list = parseList(result.getData(), VideoJoin.class);
            mainHandler.post(() -> dispatchSearchResults(callback, list));
        } else {
            mainHandler.post(() -> dispatchSearchResultsError(callback, result));
        }
        pendingCallbacks.remove("getSearchList");
    }

    @Override
    public void onCreditVideoList(String jsonData) {
        DataCallback<?> rawCallback = pendingCallbacks.get("getCreditVideoList");
        @SuppressWarnings("unchecked")
        DataCallback<List<VideoJoin>> callback = (DataCallback<List<VideoJoin>>) rawCallback;
        if (callback == null) return;
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        if (result != null && result.getCode().equals("0000")) {
            List<VideoJoin> list = parseList(result.getData(), VideoJoin.class);
            mainHandler.post(() -> dispatchCreditVideos(callback, list));
        } else {
            mainHandler.post(() -> dispatchCreditVideosError(callback, result));
        }
        pendingCallbacks.remove("getCreditVideoList");
    }

    @Override
    public void onSimilar(String jsonData) {
        DataCallback<?> rawCallback = pendingCallbacks.get("getSimilarList");
        @SuppressWarnings("unchecked")
        DataCallback<List<VideoJoin>> callback = (DataCallback<List<VideoJoin>>) rawCallback;
        if (callback == null) return;
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        if (result != null && result.getCode().equals("0000")) {
            List<VideoJoin> list = parseList(result.getData(), VideoJoin.class);
            mainHandler.post(() -> dispatchSimilar(callback, list));
        } else {
            mainHandler.post(() -> dispatchSimilarError(callback, result));
        }
        pendingCallbacks.remove("getSimilarList");
    }

    @Override
    public void onVideoDetail(String jsonData) {
        DataCallback<?> rawCallback = pendingCallbacks.get("getVideoDetail");
        @SuppressWarnings("unchecked")
        DataCallback<VideoInfoBean> callback = (DataCallback<VideoInfoBean>) rawCallback;
        if (callback == null) return;
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        if (result != null && result.getCode().equals("0000")) {
            // Uses the same JSON round trip as for CheckUpdateBean, producing one VideoInfoBean
            // from map-shaped data.
            VideoInfoBean detail = gson.fromJson(gson.toJson(result.getData()), VideoInfoBean.class);
            mainHandler.post(() -> dispatchVideoDetail(callback, detail));
        } else {
            mainHandler.post(() -> dispatchVideoDetailError(callback, result));
        }
        pendingCallbacks.remove("getVideoDetail");
    }

    @Override
    public void onRandomVideo(String jsonData) {
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        DataCallback<?> rawCallback = pendingCallbacks.get("getRandomVideo");
        @SuppressWarnings("unchecked")
        DataCallback<VideoInfoBean> callback = (DataCallback<VideoInfoBean>) rawCallback;
        if (callback == null) return;

        if (result != null && result.getCode().equals("0000")) {
            // The same round trip as in onVideoDetail. A success without data delivers a null
            // VideoInfoBean.
            VideoInfoBean detail = gson.fromJson(gson.toJson(result.getData()), VideoInfoBean.class);
            mainHandler.post(() -> dispatchRandomVideo(callback, detail));
        } else {
            mainHandler.post(() -> dispatchRandomVideoError(callback, result));
        }
        pendingCallbacks.remove("getRandomVideo");
    }

    @Override
    public void onVideoList(String jsonData) {
        DataCallback<?> rawCallback = pendingCallbacks.get("getVideoList");
        @SuppressWarnings("unchecked")
        DataCallback<List<VideoJoin>> callback = (DataCallback<List<VideoJoin>>) rawCallback;
        if (callback == null) return;
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        if (result != null && result.getCode().equals("0000")) {
            List<VideoJoin> list = parseList(result.getData(), VideoJoin.class);
            mainHandler.post(() -> dispatchVideoList(callback, list));
        } else {
            mainHandler.post(() -> dispatchVideoListError(callback, result));
        }
        pendingCallbacks.remove("getVideoList");
    }

    @Override
    public void onVideoListCount(String jsonData) {
        DataCallback<?> rawCallback = pendingCallbacks.get("getVideoListCount");
        @SuppressWarnings("unchecked")
        DataCallback<Integer> callback = (DataCallback<Integer>) rawCallback;
        if (callback == null) return;
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        // As in onSeriesListCount, missing data is routed to the error path before the count
        // conversion runs.
        if (result != null && result.getCode().equals("0000") && result.getData() != null) {
            mainHandler.post(() -> dispatchVideoListCount(callback, result));
        } else {
            mainHandler.post(() -> dispatchVideoListCountError(callback, result));
        }
        pendingCallbacks.remove("getVideoListCount");
    }

    @Override
    public void onVideoSearch(String jsonData) {
        // The key videoSearch has no get prefix, unlike most keys in this class, so it must be
        // matched exactly as written.
        DataCallback<?> rawCallback = pendingCallbacks.get("videoSearch");
        @SuppressWarnings("unchecked")
        DataCallback<List<TagVideo>> callback = (DataCallback<List<TagVideo>>) rawCallback;
        if (callback == null) return;
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        if (result != null && result.getCode().equals("0000")) {
            List<TagVideo> list = parseList(result.getData(), TagVideo.class);
            mainHandler.post(() -> dispatchVideoSearch(callback, list));
        } else {
            mainHandler.post(() -> dispatchVideoSearchError(callback, result));
        }
        pendingCallbacks.remove("videoSearch");
    }

    @Override
    public void onVideoDetailByImdbId(String jsonData) {
        DataCallback<?> rawCallback = pendingCallbacks.get("getVideoDetailByImdbId");
        @SuppressWarnings("unchecked")
        DataCallback<VideoInfoBean> callback = (DataCallback<VideoInfoBean>) rawCallback;
        if (callback == null) return;
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        if (result != null && result.getCode().equals("0000")) {
            VideoInfoBean detail = gson.fromJson(gson.toJson(result.getData()), VideoInfoBean.class);
            mainHandler.post(() -> dispatchVideoDetailByImdbId(callback, detail));
        } else {
            mainHandler.post(() -> dispatchVideoDetailByImdbIdError(callback, result));
        }
        pendingCallbacks.remove("getVideoDetailByImdbId");
    }

    @Override
    public void onCreditsSearch(String jsonData) {
        DataCallback<?> rawCallback = pendingCallbacks.get("creditsSearch");
        @SuppressWarnings("unchecked")
        DataCallback<List<CmsCredits>> callback = (DataCallback<List<CmsCredits>>) rawCallback;
        if (callback == null) return;
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        if (result != null && result.getCode().equals("0000")) {
            List<CmsCredits> list = parseList(result.getData(), CmsCredits.class);
            mainHandler.post(() -> dispatchCreditsSearch(callback, list));
        } else {
            mainHandler.post(() -> dispatchCreditsSearchError(callback, result));
        }
        pendingCallbacks.remove("creditsSearch");
    }

    @Override
    public void onKidsTopicByIds(String jsonData) {
        // Reads getKidTopicByIds, with a singular Topic, which differs from the handler name.
        DataCallback<?> rawCallback = pendingCallbacks.get("getKidTopicByIds");
        @SuppressWarnings("unchecked")
        DataCallback<List<VideoInfoBean>> callback = (DataCallback<List<VideoInfoBean>>) rawCallback;
        if (callback == null) return;
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        if (result != null && result.getCode().equals("0000")) {
            List<VideoInfoBean> list = parseList(result.getData(), VideoInfoBean.class);
            mainHandler.post(() -> dispatchKidTopics(callback, list));
        } else {
            mainHandler.post(() -> dispatchKidTopicsError(callback, result));
        }
        pendingCallbacks.remove("getKidTopicByIds");
    }

    @Override
    public void onKidsTopicConfig(String jsonData) {
        DataCallback<?> rawCallback = pendingCallbacks.get("getKidTopicConfig");
        @SuppressWarnings("unchecked")
        DataCallback<List<KidTopic>> callback = (DataCallback<List<KidTopic>>) rawCallback;
        if (callback == null) return;
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        if (result != null && result.getCode().equals("0000")) {
            // Unlike parseList, this reads the string form of data directly as a JSON array of
            // KidTopic, with no list field lookup. For example, text holding an array of two
            // objects yields a two-element list.
            List<KidTopic> list = gson.fromJson(result.getData().toString(), TypeToken.getParameterized(List.class, KidTopic.class).getType());
            mainHandler.post(() -> dispatchKidTopicConfig(callback, list));
        } else {
            mainHandler.post(() -> dispatchKidTopicConfigError(callback, result));
        }
        pendingCallbacks.remove("getKidTopicConfig");
    }

    @Override
    public void onTrendingNowContent(String jsonData) {
        // The TV trending reply is matched under getTvTrendingNowList.
        DataCallback<?> rawCallback = pendingCallbacks.get("getTvTrendingNowList");
        @SuppressWarnings("unchecked")
        DataCallback<List<VideoInfoBean>> callback = (DataCallback<List<VideoInfoBean>>) rawCallback;
        if (callback == null) return;
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        if (result != null && result.getCode().equals("0000")) {
            List<VideoInfoBean> list = parseList(result.getData(), VideoInfoBean.class);
            mainHandler.post(() -> dispatchTvTrending(callback, list));
        } else {
            mainHandler.post(() -> dispatchTvTrendingError(callback, result));
        }
        pendingCallbacks.remove("getTvTrendingNowList");
    }

    @Override
    public void onTrendingNowItems(String jsonData) {
        // The movie trending reply is matched under getMovieTrendingNowList.
        DataCallback<?> rawCallback = pendingCallbacks.get("getMovieTrendingNowList");
        @SuppressWarnings("unchecked")
        DataCallback<List<VideoInfoBean>> callback = (DataCallback<List<VideoInfoBean>>) rawCallback;
        if (callback == null) return;
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        if (result != null && result.getCode().equals("0000")) {
            List<VideoInfoBean> list = parseList(result.getData(), VideoInfoBean.class);
            mainHandler.post(() -> dispatchMovieTrending(callback, list));
        } else {
            mainHandler.post(() -> dispatchMovieTrendingError(callback, result));
        }
        pendingCallbacks.remove("getMovieTrendingNowList");
    }

    @Override
    public void onKidsPopularList(String jsonData) {
        DataCallback<?> rawCallback = pendingCallbacks.get("getKidsPopularList");
        @SuppressWarnings("unchecked")
        DataCallback<List<VideoInfoBean>> callback = (DataCallback<List<VideoInfoBean>>) rawCallback;
        if (callback == null) return;
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        if (result != null && result.getCode().equals("0000")) {
            List<VideoInfoBean> list = parseList(result.getData(), VideoInfoBean.class);
            mainHandler.post(() -> dispatchKidsPopular(callback, list));
        } else {
            mainHandler.post(() -> dispatchKidsPopularError(callback, result));
        }
        pendingCallbacks.remove("getKidsPopularList");
    }

    @Override
    public void onCountryCodeConfig(String jsonData) {
        DataCallback<?> rawCallback = pendingCallbacks.get("getCountryCode");
        @SuppressWarnings("unchecked")
        DataCallback<String> callback = (DataCallback<String>) rawCallback;
        if (callback == null) return;
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        if (result != null && result.getCode().equals("0000") && result.getData() != null) {
            mainHandler.post(() -> dispatchCountryCode(callback, result));
        } else {
            mainHandler.post(() -> dispatchCountryCodeError(callback, result));
        }
        pendingCallbacks.remove("getCountryCode");
    }

    @Override
    public void onCategoriesConfig(String jsonData) {
        DataCallback<?> rawCallback = pendingCallbacks.get("getVideoCategoryConfig");
        @SuppressWarnings("unchecked")
        DataCallback<VideoCategory> callback = (DataCallback<VideoCategory>) rawCallback;
        if (callback == null) return;
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        if (result != null && result.getCode().equals("0000")) {
            // Parsed from the string form of data as a single object, so data must hold the text
            // of a JSON object. parseList is not used here.
            VideoCategory category = gson.fromJson(result.getData().toString(), VideoCategory.class);
            mainHandler.post(() -> dispatchVideoCategoryConfig(callback, category));
        } else {
            mainHandler.post(() -> dispatchVideoCategoryConfigError(callback, result));
        }
        pendingCallbacks.remove("getVideoCategoryConfig");
    }

    @Override
    public void onLimitDeviceConfig(String jsonData) {
        DataCallback<?> rawCallback = pendingCallbacks.get("getLimitDeviceCount");
        @SuppressWarnings("unchecked")
        DataCallback<Integer> callback = (DataCallback<Integer>) rawCallback;
        if (callback == null) return;
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        // Only the code is tested here before posting. dispatchLimitDeviceCount then converts the
        // string form of data into an int.
        if (result != null && result.getCode().equals("0000")) {
            mainHandler.post(() -> dispatchLimitDeviceCount(callback, result));
        } else {
            mainHandler.post(() -> dispatchLimitDeviceError(callback, result));
        }
        pendingCallbacks.remove("getLimitDeviceCount");
    }

    @Override
    public void onLanguageConfig(String jsonData) {
        DataCallback<?> rawCallback = pendingCallbacks.get("getLanguageConfig");
        @SuppressWarnings("unchecked")
        DataCallback<List<LanguageConfig>> callback = (DataCallback<List<LanguageConfig>>) rawCallback;
        if (callback == null) return;
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        if (result != null && result.getCode().equals("0000")) {
            // The string form of data is read as a JSON object whose keys are language codes. Each
            // value is re-serialized, read as a LanguageConfig, and then given its key as the
            // language code. For example, an object with keys en and fr yields two configs with
            // those codes, in the map's iteration order.
            Map<String, Object> map = gson.fromJson(result.getData().toString(), Map.class);
            List<LanguageConfig> list = new ArrayList<>();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                LanguageConfig config = gson.fromJson(gson.toJson(entry.getValue()), LanguageConfig.class);
                config.setLanguageCode(entry.getKey());
                list.add(config);
            }
            mainHandler.post(() -> dispatchLanguages(callback, list));
        } else {
            mainHandler.post(() -> dispatchLanguagesError(callback, result));
        }
        pendingCallbacks.remove("getLanguageConfig");
    }

    @Override
    public void onDisplaySubtitles(String jsonData) {
        DataCallback<?> rawCallback = pendingCallbacks.get("getVideoDisplaySubtitles");
        @SuppressWarnings("unchecked")
        DataCallback<List<String>> callback = (DataCallback<List<String>>) rawCallback;
        if (callback == null) return;
        BaseResult result = gson.fromJson(jsonData, BaseResult.class);
        if (result != null && result.getCode().equals("0000")) {
            List<String> list = parseList(result.getData(), String.class);
            mainHandler.post(() -> dispatchSubtitles(callback, list));
        } else {
            mainHandler.post(() -> dispatchSubtitlesError(callback, result));
        }
        pendingCallbacks.remove("getVideoDisplaySubtitles");
    }


    /**
     * The reply methods from here on have empty bodies and leave pendingCallbacks unchanged.
     */
    @Override
    public void onSetLanguage(String jsonData) {
    }



    @Override
    public void onVideoSource(String jsonData) {
    }



    @Override
    public void onUpdateVersionApp(String jsonData) {
    }



    @Override
    public void onLanguageCountryConfig(String jsonData) {
    }



    @Override
    public void onError(Exception e, String jsonData) {
    }

    @Override
    public void onRandomVideoList(String jsonData) {
    }

    @Override
    public void onListDetailByTmdbIds(String jsonData) {
    }

    @Override
    public void onListByTmdbIds(String jsonData) {
    }

    // =======================================================
    //  公共工具方法
    // =======================================================

    /**
     * 从 BaseResult.data 中提取并反序列化 List<T>
     */
    public <T> List<T> parseList(Object data, Class<T> clazz) {
        // Only map-shaped data is accepted, and only its list entry is used. Null data, a bare
        // JSON array or a string all fall through to an empty list.
        if (data instanceof Map) {
            Map<?, ?> dataMap = (Map<?, ?>) data;
            Object listObj = dataMap.get("list");
            if (listObj instanceof List) {
                // The list is serialized back to JSON and read with a List-of-clazz type token,
                // which turns the generic maps inside it into typed objects. For example, data
                // holding a list of two objects, read with CmsTags.class, yields a two-element
                // List of CmsTags.
                String json = gson.toJson(listObj);
                Type listType = TypeToken.getParameterized(List.class, clazz).getType();
                return gson.fromJson(json, listType);
            }
        }
        // A new mutable list is returned on each fallback, so callers never share one empty
        // instance and may add to it.
        return new ArrayList<>();
    }
}
