/*
 * Connects the Flutter UI to the native video, download, play-record and update code over one
 * "common" method channel and five event channels. onMethodCall stores each call's reply handle by
 * method name, then either answers at once or starts native work whose callbacks later answer
 * through replyResult or push on the method stream. The two repositories and the channel handler
 * are set up in setupChannels, so calls cannot arrive before they exist. Each event channel keeps
 * its sink in an EventSinkHolder that is set while Flutter listens and null otherwise, and every
 * sender checks that sink before it emits.
 */
package app.bridge;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvenor.MyApplication;
import com.syvenor.bean.BaseResult;
import com.syvenor.data.ApiRepository;
import com.syvenor.data.ApiProxy;
import com.syvenor.data.db.DatabaseFileManager;
import com.syvenor.data.db.DatabaseManager;
import com.syvenor.data.db.ParamStruct;
import com.syvenor.data.db.entity.CmsExternalIds;
import com.syvenor.data.db.entity.CmsLiveChannel;
import com.syvenor.data.db.DataRepository;
import com.syvenor.mobile.AirplayGuideActivity;
import com.syvenor.mobile.FeedbackActivity;
import com.syvenor.mobile.FeedbackPopActivity;
import com.syvenor.mobile.VideoDetailActivity;
import com.syvenor.mobile.view.MobileLogActivity;
import com.syvenor.record.entity.RecordEntity;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.utils.PlaybackSpeedUtils;
import com.syvenor.utils.FirestoreLogger;
import com.syvenor.utils.AnalyticsReporter;
import com.syvenor.utils.ApkInstallUtils;
import com.syvenor.utils.ConcurrentMapLookup;
import com.syvenor.utils.LogUploader;
import com.syvenor.utils.NetworkUtils;
import com.syvenor.utils.DeviceInfo;
import com.syvenor.utils.WatchNextManager;
import com.syvenor.utils.HttpClientHelper;
import com.syvenor.utils.PrefsManager;
import com.syvenor.utils.AppContextHolder;
import com.syvenor.utils.IdenticonGenerator;
import com.syvenor.utils.AppLogUtils;
import com.syvenor.utils.CommonParams;

import listener.ApiListener;
import bridge.DartApi;

import app.download.db.DownloadStore;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.playrecord.PlayRecordRepository;
import app.playrecord.RecordListener;

import com.google.android.gms.tasks.Task;
import event.MessageEvent;

/**
 * Bridge between the Flutter side and native code. Calls arrive in onMethodCall, and results
 * return in one of three ways. Some are answered at once through the call's result. Some are
 * answered later by a repository callback through replyResult. The rest are pushed on the
 * "com.syvenor/method" event stream tagged with the method name.
 */
public class VideoCloudPlugin implements DartApi, RecordListener, ApiListener, MethodChannel.MethodCallHandler {
    public final Context appContext;
    public PlayRecordRepository recordStore;
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built object.
     */
    public static volatile VideoCloudPlugin instance;

    public MethodChannel channel;
    public EventSinkHolder sink = new EventSinkHolder();
    public DataRepository repository;
    /**
     * Each holder below backs one event channel registered in setupChannels; a null eventSink
     * inside means nothing is listening on it.
     */
    public final EventSinkHolder updateDataVersionSink = new EventSinkHolder();
    public final EventSinkHolder updateAppVersionSink = new EventSinkHolder();
    public final EventSinkHolder downloadSink = new EventSinkHolder();
    public final EventSinkHolder messageSink = new EventSinkHolder();
    /**
     * Pending replies keyed by method name. onMethodCall puts the reply here, and replyResult
     * takes it out once a repository callback answers. Synchronized because callbacks may run on
     * other threads than the one that stores the entry.
     */
    public final Map<String, MethodChannel.Result> results = Collections.synchronizedMap(new HashMap<>());

    /**
     * Checks once without the lock for speed, then again under the lock, so two racing callers
     * still end up sharing one instance.
     */
    public static VideoCloudPlugin getInstance(Context context) {
        if (instance == null) {
            synchronized (VideoCloudPlugin.class) {
                if (instance == null) {
                    instance = new VideoCloudPlugin(context);
                }
            }
        }
        return instance;
    }

    public VideoCloudPlugin(Context context) {
        this.appContext = context;
    }

    private void dispatchData(String method, String arguments) {
        sendToMethodChannel(method, arguments);
    }

    /**
     * Posts to the main looper because channel.invokeMethod must run on the platform thread, while
     * this is also called from the catch blocks of replyResult and sendToMethodChannel, which may
     * run on any thread.
     */
    public void postReportError(final String message, final String method) {
        new Handler(Looper.getMainLooper()).post(() -> {
            reportError(message, method);
        });
    }

    private void reportError(String message, String method) {
        // Needs setupChannels to have run first, because channel stays null until then.
        channel.invokeMethod("reportError", BaseResult.successError(message, method));
    }

    private void sendUpdateDataVersion(Object o) {
        // Reads the sink into a local once, so a cancel that clears the holder between the check
        // and the call cannot cause a null call.
        EventChannel.EventSink eventSink = updateDataVersionSink.eventSink;
        if (eventSink != null) {
            eventSink.success(o);
        }
    }

    private void sendUpdateDataVersionError(String e) {
        EventChannel.EventSink eventSink = updateDataVersionSink.eventSink;
        if (eventSink != null) {
            // Both update streams send the same error code, so on the Flutter side the stream
            // tells the two apart, not the code.
            eventSink.error("10001", e, null);
        }
    }

    private void sendUpdateAppVersionError(String e) {
        EventChannel.EventSink eventSink = updateAppVersionSink.eventSink;
        if (eventSink != null) {
            eventSink.error("10001", e, null);
        }
    }

    private void sendUpdateAppVersion(Object o) {
        EventChannel.EventSink eventSink = updateAppVersionSink.eventSink;
        if (eventSink != null) {
            eventSink.success(o);
        }
    }

    @Override
    public void onApkReady(String filePath) {
        ApkInstallUtils.install(appContext, filePath);
    }

    // Sends to the method stream; while Flutter is not listening yet, retries after a short delay
    public final void sendToMethodChannel(String type, String data) {
        try {
            // Only a non-null sink is posted to at once. The map built below carries the method
            // name and the payload, so one stream can serve many calls.
            if (sink.eventSink != null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    Map<String, String> map = new HashMap<>();
                    map.put("method", type);
                    map.put("data", data);
                    sendToMethodSink(map);
                });
            } else {
                // No listener yet, so the same message is sent again through dispatchData after
                // 500 ms. This repeats every 500 ms until Flutter starts listening, and then
                // arrives in the order it was posted.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    dispatchData(type, data);
                }, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
            getInstance(appContext).postReportError(e.getMessage(), type);
        }
    }


    @Override
    public void onInit(String data) {
        // Answers the pending VideoInit call first, then applies the repository's current language
        // to the app's locale and saves it under sp_language for later launches.
        replyResult("VideoInit", data);
        AppContextHolder.getInstance().setLocale(repository.getCurrentLanguage());
        PrefsManager.getInstance().putString("sp_language", repository.getCurrentLanguage());
    }

    @Override
    public void onSetLanguage(String data) {
        // Same order as onInit: reply to setLanguage, then apply and save the language the
        // repository now holds.
        replyResult("setLanguage", data);
        AppContextHolder.getInstance().setLocale(repository.getCurrentLanguage());
        PrefsManager.getInstance().putString("sp_language", repository.getCurrentLanguage());
    }


    @Override
    public void onCheckAppUpdate(String data) {
        replyResult("checkVersionAppUpdate", data);
    }


    @Override
    public void onUpdateVersionApp(String data) {
        replyResult("updateVersionApp", data);
    }

    @Override
    public void onInstallPath(Object data) {
        // The check here only avoids posting needless work; sendUpdateAppVersion checks the sink
        // again on the main thread in case the stream was cancelled in between.
        if (updateAppVersionSink.eventSink != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                sendUpdateAppVersion(data);
            });
        }
    }

    @Override
    public void onError(String data) {
        // A failure is sent to both update streams, because this listener serves both the data
        // update and the app update and cannot tell which one failed.
        if (updateDataVersionSink.eventSink != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                sendUpdateDataVersionError(data);
            });
        }
        if (updateAppVersionSink.eventSink != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                sendUpdateAppVersionError(data);
            });
        }
    }

    @Override
    public void onUpdateDataVersion(String data) {
        replyResult("updateDataVersion", data);
    }

    @Override
    public void onProgress(Object data) {
        // The string "success" marks a finished database download. The downloaded file then
        // replaces the app's live database before progress is forwarded.
        if (data instanceof String && data.equals("success")) {
            File file = new File(DatabaseManager.getInstance(appContext).getDownloadedDbPath());
            if (file.exists()) {
                // 删除数据库
                appContext.deleteDatabase(DatabaseManager.getInstance(appContext).getDatabaseName());
                // 移动文件到当前应用下
                File toFile = new File(appContext.getDatabasePath(DatabaseManager.getInstance(appContext).getDatabaseName()).getAbsolutePath());
                DatabaseFileManager.moveFile(file.getAbsolutePath(), toFile.getAbsolutePath());
            }
        }
        // Every progress value, "success" included, is forwarded to Flutter after any file swap,
        // so the listener only sees "success" once the new database is in place.
        if (updateDataVersionSink.eventSink != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                sendUpdateDataVersion(data);
            });
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Every call is stored, even ones answered below at once, and a later call of the same
        // name replaces the earlier entry. The branches that follow are plain ifs, but names are
        // distinct, so at most one matches, and an early return in a branch only skips checks that
        // could not match.
        results.put(call.method, result);
        if (call.method.equals("getFlavorName")) {
            result.success(ScreenUtils2.getFlavorName());
        }
        if (call.method.equals("install")) {
            String path = call.argument("params");
            ApkInstallUtils.install(appContext, path);
        }
        if (call.method.equals("translate")) {
            // Replaces the shared static lookup with whatever map Flutter sent, as a whole, not
            // merged.
            ConcurrentMapLookup.cache = call.argument("params");
        }
        if (call.method.equals("initSdk")) {
            // Runs on its own thread; the video URL it gets comes back on the method stream under
            // "initSdk", not through this call's reply.
            new Thread(this::initSdk).start();
        }
        if (call.method.equals("play_mobile")) {
            try {
                Integer id = call.argument("id");
                Integer sourceType = call.argument("sourceType");
                Integer mediaId = call.argument("lastPlayId");
                Boolean isMyList = call.argument("isMyList");
                String searchName = call.argument("searchName");
                String videoIds = call.argument("videoIds");
                // Each argument may be null when Flutter omits it; the extras are still put, so
                // the detail screen must handle missing values.
                Intent intent = new Intent(appContext, VideoDetailActivity.class);
                Boolean canDownload = call.argument("canDownload");
                intent.putExtra("id", id);
                intent.putExtra("sourceType", sourceType);
                intent.putExtra("lastPlayId", mediaId);
                intent.putExtra("isMyList", isMyList);
                intent.putExtra("searchName", searchName);
                intent.putExtra("videoIds", videoIds);
                intent.putExtra("canDownload", canDownload);
                // Needed because appContext is not known to be an Activity, and starting an
                // activity from any other context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (call.method.equals("openFeedback")) {
            Intent intent = new Intent(appContext, FeedbackActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
        if (call.method.equals("openFeedbackPop")) {
            Intent intent = new Intent(appContext, FeedbackPopActivity.class);
            // The casts pick the String overload of putExtra, so the screen reads these extras as
            // strings.
            intent.putExtra("id", (String) call.argument("id"));
            intent.putExtra("title", (String) call.argument("title"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
        if (call.method.equals("speed")) {
            result.success(PlaybackSpeedUtils.getSpeed());
        }
        if (call.method.equals("removeNextPlay")) {
            WatchNextManager.getInstance(appContext).removeFromWatchNext(call.argument("params"));
        }
        if (call.method.equals("getAndroidId")) {
            result.success(AppContextHolder.getInstance().getDeviceId());
        }
        if (call.method.equals("getMacAddress")) {
            result.success(NetworkUtils.getWifiMacAddress());
        }
        if (call.method.equals("saveLog")) {
            AppLogUtils.getInstance().saveLog("flutter", call.argument("params"));
        }
        if (call.method.equals("wifi")) {
            int level = NetworkUtils.getWifiSignalLevel(appContext);
            result.success(level);
        }
        if (call.method.equals("avatar")) {
            String params = call.argument("params");
            // A missing argument falls back to the fixed seed, so Flutter still gets an avatar.
            // The same seed always gives the same hash and so the same image.
            String seed = params == null ? "0xtt0" : params;
            // Math.abs makes the hash non-negative for the generator in nearly all cases, so a
            // seed and its negated hash draw the same picture.
            int hash = Math.abs(seed.hashCode());
            String base64Avatar = IdenticonGenerator.generateIdenticonBase64(hash);
            result.success(base64Avatar);
        }
        if (call.method.equals("go_wifi")) {
            ScreenUtils2.openWifiSettings(appContext);
        }
        if (call.method.equals("go_bluetooth")) {
            result.success(ScreenUtils2.openBluetoothSettings(appContext));
        }
        if (call.method.equals("go_files")) {
            ScreenUtils2.openFileManager(appContext);
        }
        if (call.method.equals("go_sound")) {
            ScreenUtils2.openSoundSettings(appContext);
        }
        if (call.method.equals("VideoInit")) {
            String params = call.argument("params");
            // The answer comes back through onInit, which replies to this stored VideoInit call
            // and also updates the locale.
            repository.init(params, "netfly", "2.1.8");
        }
        if (call.method.equals("setLanguage")) {
            String params = call.argument("params");
            // Answered later through onSetLanguage, which replies and saves the new language.
            repository.setLanguage(params);
        }
        if (call.method.equals("cancelDownload")) {
            HttpClientHelper.cancelAll2();
        }
        if (call.method.equals("getRecommendList")) {
            String params = call.argument("params");
            // Most repository calls from here on return nothing directly. Their callbacks either
            // push on the method stream or call replyResult under the same method name.
            repository.getRecommendList(params);
        }
        if (call.method.equals("getTrendingNowList")) {
            repository.fetchTrendingNowList();
        }
        if (call.method.equals("getNewReleaseList")) {
            repository.fetchTrendingList();
        }
        if (call.method.equals("getLimitDeviceCount")) {
            repository.getLimitDeviceConfig();
        }
        if (call.method.equals("getDownloadUrl")) {
            String playId = call.argument("playId");
            String fileUrl = call.argument("fileUrl");
            // The URL is wrapped as a JSON object with a single "url" key, e.g. {"url":"…"}. Gson
            // skips null values by default, so a null URL gives "{}".
            String download = ApiProxy.getInstance(appContext).getDownloadUrl(playId, fileUrl);
            Map<String, String> map = new HashMap<>();
            map.put("url", download);
            // A new Gson is built per call; it holds no state between calls.
            String json = new Gson().toJson(map);
            result.success(json);
        }
        if (call.method.equals("getNewAndPopularList")) {
            String params = call.argument("params");
            repository.getNewAndPopularList(params);
        }
        if (call.method.equals("getKidsPopularList")) {
            String params = call.argument("params");
            // The params argument is read here but this repository call takes none.
            repository.fetchKidsPopularList();
        }

        if (call.method.equals("getKidsList")) {
            // The list comes back through onKidsPopularListByIds on the method stream, tagged
            // "getKidsList".
            repository.fetchKidsPopularListByIds(call.argument("params"));
        }
        if (call.method.equals("getSearchList")) {
            repository.getSearchList();
        }
        if (call.method.equals("getCategoryList")) {
            repository.getCategory();
        }
        if (call.method.equals("getRandomVideo")) {
            String params = call.argument("params");
            repository.getRandomVideo(params);
        }
        if (call.method.equals("getMobileRandomVideo")) {
            String params = call.argument("params");
            repository.getRandomVideoList(params);
        }

        if (call.method.equals("getGenreList")) {
            String params = call.argument("params");
            repository.getGenre(params);
        }
        if (call.method.equals("getSeriesList")) {
            String params = call.argument("params");
            repository.getSeriesList(params);
        }
        if (call.method.equals("getVideoList")) {
            String params = call.argument("params");
            repository.fetchVideoList(params);
        }
        if (call.method.equals("getSeriesListCount")) {
            String params = call.argument("params");
            repository.getSeriesListCount(params);
        }
        if (call.method.equals("getVideoListCount")) {
            String params = call.argument("params");
            repository.fetchVideoListCount(params);
        }
        if (call.method.equals("getVideoSource")) {
            String params = call.argument("params");
            repository.fetchVideoSource(params);
        }
        if (call.method.equals("getSimilarList")) {
            String params = call.argument("params");
            repository.getSimilar(params);
        }
        if (call.method.equals("getVideoDetail")) {
            String params = call.argument("params");
            repository.fetchVideoDetail(params);
        }
        if (call.method.equals("getListByTmdbIds")) {
            String params = call.argument("params");
            repository.getListByTmdbIds(params);
        }
        if (call.method.equals("getListDetailByTmdbIds")) {
            String params = call.argument("params");
            repository.getListDetailByTmdbIds(params);
        }
        if (call.method.equals("getMovieTrendingNowList")) {
            repository.fetchTrendingNowItems();
        }
        if (call.method.equals("getTvTrendingNowList")) {
            repository.fetchTrendingNowContent();
        }
        if (call.method.equals("getVideoDetailByImdbId")) {
            String params = call.argument("params");
            repository.fetchVideoDetailByImdbId(params);
        }
        if (call.method.equals("getVideoDisplaySubtitles")) {
            String params = call.argument("params");
            repository.fetchDisplaySubtitles(params);
        }
        if (call.method.equals("videoSearch")) {
            String params = call.argument("params");

            // The title is parsed only to log the search. A parse failure is caught here so that
            // the search itself below still runs.
            try {
                Gson gson = new Gson();
                String title = gson.fromJson(params, ParamStruct.class).getTitle();
                FirestoreLogger.recordSearch(title);
            } catch (Exception e) {
                e.printStackTrace();
            }
            repository.searchVideos(params);
        }
        if (call.method.equals("updateDataVersion")) {
            String params = call.argument("params");
            // This object is passed as the listener, so progress and failure come back through
            // onProgress and onError.
            repository.updateDataVersion(params, this);
        }
        if (call.method.equals("checkVersionUpdate")) {
            repository.checkVersionUpdate();
        }
        if (call.method.equals("updateVersionApp")) {
            String params = call.argument("params");
            // This object is the listener here too, so the downloaded package path comes back
            // through onApkReady or onInstallPath, and failures through onError.
            repository.updateVersionApp(params, this);
        }
        if (call.method.equals("checkVersionAppUpdate")) {
            String params = call.argument("params");
            // Answered later by onCheckAppUpdate through replyResult.
            repository.checkAppUpdate(params);
        }
        if (call.method.equals("getActors")) {
            String params = call.argument("params");
            repository.getActors(params);
        }
        if (call.method.equals("getCreators")) {
            String params = call.argument("params");
            repository.getCreators(params);
        }
        if (call.method.equals("getCreditVideoList")) {
            String params = call.argument("params");
            repository.getCreditVideoList(params);
        }
        if (call.method.equals("creditsSearch")) {
            String params = call.argument("params");
            repository.searchCredits(params);
        }
        if (call.method.equals("getKidTopicByIds")) {
            String params = call.argument("params");
            repository.getKidsTopicByIds(params);
        }
        if (call.method.equals("getLanguageConfig")) {
            repository.getLanguageConfig();
        }
        if (call.method.equals("getSubtitleConfig")) {
            // These config getters return at once, and each value is wrapped by BaseResult before
            // it goes back as the reply.
            result.success(BaseResult.successResult(repository.getSubtitleConfig()));
        }
        if (call.method.equals("getSubtitleAudioConfig")) {
            result.success(BaseResult.successResult(repository.getSubtitleAudioConfig()));
        }
        if (call.method.equals("getAudioConfig")) {
            result.success(BaseResult.successResult(repository.getAudioConfig()));
        }
        if (call.method.equals("getShowLive")) {
            result.success(repository.getShowLive());
        }
        if (call.method.equals("getLanguageCountryConfig")) {
            repository.getLanguageCountryConfig();
        }
        if (call.method.equals("getKidTopicConfig")) {
            repository.getKidsTopicConfig();
        }
        if (call.method.equals("getVideoCategoryConfig")) {
            repository.fetchCategoriesConfig();
        }
        if (call.method.equals("getCountryCode")) {
            // The device id, not a Flutter argument, is what goes to the country-code lookup; the
            // answer comes back through onCountryCodeConfig.
            String params = AppContextHolder.getInstance().getDeviceId();
            repository.getCountryCodeConfig(params);
        }
        if (call.method.equals("getDownloadList")) {
            // A null list is answered with an empty string wrapped in BaseResult, so Flutter
            // always gets a reply.
            List listData = DownloadStore.getInstance(appContext).getDownloads(false);
            if (listData != null) {
                result.success(BaseResult.successResult(new Gson().toJson(listData)));
            } else {
                result.success(BaseResult.successResult(""));
            }
        }
        if (call.method.equals("pauseDownload")) {
            // Flutter must send a numeric id here; these three download calls give no reply.
            Integer id = call.argument("params");
            DownloadStore.getInstance(appContext).pauseDownload(id);
        }
        if (call.method.equals("resumeDownload")) {
            Integer id = call.argument("params");
            DownloadStore.getInstance(appContext).resumeDownload(id);
        }
        if (call.method.equals("deleteDownload")) {
            Integer id = call.argument("params");
            DownloadStore.getInstance(appContext).deleteDownload(id);
        }
        if (call.method.equals("getAllRecord")) {
            // Records belong to the selected role read from prefs, with an empty role when none is
            // saved. Both record-list calls run the same query, and onSearchResults pushes the
            // list under both names.
            String selectRole = PrefsManager.getInstance().getString("flutter.selectRoles", "");
            recordStore.getRecords(selectRole);
        }
        if (call.method.equals("getAllRecordForChannel")) {
            String selectRole = PrefsManager.getInstance().getString("flutter.selectRoles", "");
            recordStore.getRecords(selectRole);
        }
        if (call.method.equals("getVideoName")) {
            String params = call.argument("params");
            String videoName = repository.fetchVideoName(params);
            result.success(videoName);
        }
        if (call.method.equals("getTotalNumber")) {
            String total = repository.fetchTotalNumbers();
            result.success(total);
        }
        if (call.method.equals("getRecordByVideoId")) {
            String params = call.argument("params");
            // With no params there is no record to look up, so the call returns without a reply or
            // any stream event.
            if (params == null) {
                return;
            }
            // params must be a JSON object with a numeric "id", e.g. {"id":42}. A missing id or
            // non-JSON text throws out of onMethodCall. The record comes back on the stream
            // through onRecordLoaded.
            JsonObject body = JsonParser.parseString(params).getAsJsonObject();
            int id = body.get("id").getAsInt();
            String selectRole = PrefsManager.getInstance().getString("flutter.selectRoles", "");
            recordStore.fetchRecord(id, selectRole);
        }
        if (call.method.equals("getRecordBySeriesId")) {
            String params = call.argument("params");
            if (params == null) {
                return;
            }
            JsonObject body = JsonParser.parseString(params).getAsJsonObject();
            int id = body.get("id").getAsInt();
            String selectRole = PrefsManager.getInstance().getString("flutter.selectRoles", "");
            // Unlike the single-record lookup, this list comes back as a direct reply through
            // onRecordsLoaded and replyResult.
            recordStore.fetchRecords(id, selectRole);
        }
        if (call.method.equals("removeRecord")) {
            // The id arrives as a number, not JSON, and removal sends nothing back.
            Integer params = call.argument("params");
            recordStore.removeRecord(params);
        }
        if (call.method.equals("startPlayLive")) {
            Map<String, Object> params = call.argument("params");
            if (params == null) {
                return;
            }
            String channelStr = (String) params.get("channel");
            Integer groupId = (Integer) params.get("groupId");
            if (channelStr == null) {
                return;
            }
            Gson gson = new Gson();
            CmsLiveChannel cmsChannel = gson.fromJson(channelStr, CmsLiveChannel.class);
            if (cmsChannel == null) {
                return;
            }
        }
        if (call.method.equals("getLiveLikeList")) {
            // Answered at once with the favourite channels as a JSON array; an empty list gives
            // "[]".
            List<CmsLiveChannel> list = PlayRecordRepository.getInstance(appContext).getFavoriteChannels();
            Gson gson = new Gson();
            String json = gson.toJson(list);
            result.success(json);
        }
        if (call.method.equals("setLiveLikeList")) {
            String params = call.argument("params");
            Gson gson = new Gson();
            // params is a single channel as JSON; text Gson cannot parse throws, while a null
            // result returns without saving.
            CmsLiveChannel cmsChannel = gson.fromJson(params, CmsLiveChannel.class);
            if (cmsChannel == null) {
                return;
            }
            PlayRecordRepository.getInstance(appContext).favoriteChannel(cmsChannel);
        }
        if (call.method.equals("removeLiveLikeList")) {
            String params = call.argument("params");
            Gson gson = new Gson();
            CmsLiveChannel cmsChannel = gson.fromJson(params, CmsLiveChannel.class);
            if (cmsChannel == null) {
                return;
            }
            String selectRole = PrefsManager.getInstance().getString("flutter.selectRoles", "");
            // Removal is by channel id within the selected role, run by the repository
            // asynchronously, and Flutter gets no reply.
            PlayRecordRepository.getInstance(appContext).removeFavoriteAsync(cmsChannel.getId(), selectRole);
        }

        if (call.method.equals("getLiveHistoryList")) {

        }
        if (call.method.equals("setLiveHistoryList")) {


        }
        if (call.method.equals("httpProxy")) {
            String method = call.argument("method");
            String header = call.argument("header");
            String url = call.argument("url");
            String body = call.argument("body");
            // The reply handle is captured directly, not taken from results, so overlapping
            // httpProxy calls each get their own answer.
            new Thread(() -> performHttpRequest(method, header, url, body, result)).start();
        }
        if (call.method.equals("deleteImage")) {
            String url = call.argument("params");
            // Only URLs that contain "turbo" are handled. For "cdn/turbo/p.jpg?w=2", the query is
            // dropped, leaving "cdn/turbo/p.jpg", and the last path segment "p.jpg" is the file
            // name passed on.
            if (url != null && url.contains("turbo")) {
                String noQueryPath = url.split("\\?")[0];
                List<String> pathList = Arrays.asList(noQueryPath.split("/"));
                int size = pathList.size();
                String fileName = pathList.get(size - 1);
                ApiProxy.getInstance(appContext).deleteImage(fileName);
            }
        }
        if (call.method.equals("getFirebaseToken")) {
            // The token comes back on the method stream once the task completes, not through this
            // call's reply.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onFirebaseToken(task));
        }
        if (call.method.equals("reportPage")) {
            String pageName = call.argument("params");
            // A null or empty page name is ignored, so no blank screen view is logged.
            if (pageName == null || pageName.isEmpty()) return;
            AnalyticsReporter.logScreenView(pageName);
        }
        if (call.method.equals("getTmdbId")) {
            // The database lookup runs off the main thread. handleGetTmdbId pushes the answer on
            // the method stream.
            new Thread(() -> handleGetTmdbId(call)).start();
        }
        if (call.method.equals("openLog")) {
            Intent intent = new Intent(appContext, MobileLogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
        if (call.method.equals("uploadLog")) {
            LogUploader.getInstance().uploadAllLogs();
        }
        if (call.method.equals("openAirplay")) {
            appContext.startActivity(new Intent(appContext, AirplayGuideActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        if (call.method.equals("getSecurityMap")) {
            result.success(CommonParams.getSecurityMap());
        }
    }


    private void performHttpRequest(String method, String header, String url, String body, MethodChannel.Result result) {
        // Blocks this background thread until the request returns; the string result, whatever it
        // holds, is the reply.
        String res = ApiProxy.getInstance(appContext).request(method, header, url, body, 5000);
        // The reply is posted to the main looper, because method channel results must be sent on
        // the platform thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            replySuccess(result, res);
        });
    }

    public final void registerChannel(BinaryMessenger binaryMessenger, String channelName,
                                      EventSinkHolder sink) {
        // Links a named event channel to a holder: the holder keeps Flutter's sink while Flutter
        // is listening and null after it cancels. Senders read the holder at send time, so a
        // re-listen is picked up without setting the channel up again.
        new EventChannel(binaryMessenger, channelName).setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                sink.eventSink = events;

            }

            @Override
            public void onCancel(Object o) {
                sink.eventSink = null;
            }
        });
    }

    public void initRepository() {
        // Sets up the repository without channels, with this object as its callback listener, for
        // use before or without setupChannels.
        repository = DataRepository.getInstance().setup(appContext, this);
    }

    public void setupChannels(io.flutter.embedding.engine.FlutterEngine flutterEngine) {
        // The repositories and their listeners are wired before the method handler is set, so no
        // call from Flutter can reach a null repository or recordStore.
        repository = DataRepository.getInstance().setup(appContext, this);
        recordStore = PlayRecordRepository.getInstance(appContext);
        recordStore.setListener(this);
        ApiRepository.getInstance().fetchConfig();
        ApiRepository.getInstance().fetchAppInfo();
        // The isRegistered check matters because EventBus throws when the same subscriber
        // registers twice, which would happen if setupChannels ran again for a new engine.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) org.greenrobot.eventbus.EventBus.getDefault().register(this);
        final BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        channel = new MethodChannel(messenger, "common");
        channel.setMethodCallHandler(this);
        // The Dart side must use these exact channel names; each holder here is the one its sender
        // methods read.
        registerChannel(messenger, "com.syvenor/method", sink);
        registerChannel(messenger, "com.syvenor/updateDataVersion", updateDataVersionSink);
        registerChannel(messenger, "com.syvenor/updateAppVersion", updateAppVersionSink);
        registerChannel(messenger, "com.syvenor/download", downloadSink);
        registerChannel(messenger, "com.syvenor/message", messageSink);
    }

    /**
     * Sticky delivery means the last MessageEvent posted before registration is handed over as
     * soon as setupChannels registers. Delivery is on the main thread, so the sink can be called
     * directly. With no listener the message is dropped.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        EventChannel.EventSink eventSink = messageSink.eventSink;
        if (eventSink != null) {
            eventSink.success(event.message);
        }
    }

    private void initSdk() {
        String androidId = AppContextHolder.getInstance().getDeviceId();
        // Runs on the thread started in onMethodCall. The URL from init is wrapped by BaseResult
        // and pushed on the stream, since this method has no reply handle.
        String videoUrl = ApiProxy.getInstance(appContext).init(androidId, false);
        sendToMethodChannel("initSdk", BaseResult.successResult(videoUrl));
    }

    @Override
    public void onRecommendList(String data) {
        sendToMethodChannel("getRecommendList", data);
    }

    @Override
    public void onCategory(String data) {
        sendToMethodChannel("getCategoryList", data);
    }

    @Override
    public void onKidsPopularListByIds(String data) {
        sendToMethodChannel("getKidsList", data);
    }

    @Override
    public void onTrendingList(String data) {
        // The trending list answers Flutter's getNewReleaseList, the name used in onMethodCall for
        // fetchTrendingList.
        sendToMethodChannel("getNewReleaseList", data);
    }

    @Override
    public void onTrendingNowList(String data) {
        sendToMethodChannel("getTrendingNowList", data);
    }

    @Override
    public void onTrendingNowItems(String data) {
        sendToMethodChannel("getMovieTrendingNowList", data);
    }

    @Override
    public void onTrendingNowContent(String data) {
        sendToMethodChannel("getTvTrendingNowList", data);
    }

    @Override
    public void onLimitDeviceConfig(String data) {
        replyResult("getLimitDeviceCount", data);
    }

    @Override
    public void onCheckVersionUpdate(String data) {
        replyResult("checkVersionUpdate", data);

    }

    @Override
    public void onNewAndPopularList(String data) {
        sendToMethodChannel("getNewAndPopularList", data);
    }

    @Override
    public void onKidsPopularList(String data) {
        sendToMethodChannel("getKidsPopularList", data);
    }

    @Override
    public void onRandomVideo(String data) {
        sendToMethodChannel("getRandomVideo", data);
    }

    @Override
    public void onRandomVideoList(String data) {
        sendToMethodChannel("getMobileRandomVideo", data);
    }

    @Override
    public void onGenre(String data) {
        sendToMethodChannel("getGenreList", data);
    }

    @Override
    public void onSimilar(String data) {
        sendToMethodChannel("getSimilarList", data);
    }

    @Override
    public void onSeriesList(String data) {
        sendToMethodChannel("getSeriesList", data);
    }

    @Override
    public void onVideoList(String data) {
        sendToMethodChannel("getVideoList", data);
    }

    @Override
    public void onSeriesListCount(String data) {
        sendToMethodChannel("getSeriesListCount", data);
    }

    @Override
    public void onVideoListCount(String data) {
        sendToMethodChannel("getVideoListCount", data);
    }

    @Override
    public void onListByTmdbIds(String data) {
        sendToMethodChannel("getListByTmdbIds", data);
    }

    @Override
    public void onListDetailByTmdbIds(String data) {
        sendToMethodChannel("getListDetailByTmdbIds", data);
    }

    @Override
    public void onVideoDetail(String data) {
        sendToMethodChannel("getVideoDetail", data);
        // The detail is both pushed on the stream and given as the direct reply, so Flutter may
        // wait on either one.
        replyResult("getVideoDetail", data);
    }

    @Override
    public void onVideoDetailByImdbId(String data) {
        sendToMethodChannel("getVideoDetailByImdbId", data);
    }

    @Override
    public void onVideoSource(String data) {
        // The video source is only a direct reply; if no getVideoSource call is pending,
        // replyResult drops it.
        replyResult("getVideoSource", data);
    }

    @Override
    public void onCreditVideoList(String data) {
        sendToMethodChannel("getCreditVideoList", data);
    }

    @Override
    public void onCreditsSearch(String data) {
        sendToMethodChannel("creditsSearch", data);
    }

    @Override
    public void onCreators(String data) {
        sendToMethodChannel("getCreators", data);
    }

    @Override
    public void onActors(String data) {
        sendToMethodChannel("getActors", data);

    }

    @Override
    public void onKidsTopicByIds(String data) {
        sendToMethodChannel("getKidTopicByIds", data);
    }

    @Override
    public void onLanguageConfig(String data) {
        replyResult("getLanguageConfig", data);
    }

    @Override
    public void onLanguageCountryConfig(String data) {
        replyResult("getLanguageCountryConfig", data);
    }

    @Override
    public void onKidsTopicConfig(String data) {
        replyResult("getKidTopicConfig", data);
    }

    @Override
    public void onCategoriesConfig(String data) {
        sendToMethodChannel("getVideoCategoryConfig", data);
    }

    @Override
    public void onCountryCodeConfig(String data) {
        replyResult("getCountryCode", data);
    }

    @Override
    public void onVideoSearch(String data) {
        sendToMethodChannel("videoSearch", data);
    }

    @Override
    public void onDisplaySubtitles(String data) {
        replyResult("getVideoDisplaySubtitles", data);
    }

    @Override
    public void onSearchList(String data) {
        sendToMethodChannel("getSearchList", data);
    }

    @Override
    public void onError(Exception exception, String data) {

    }

    @Override
    public void onRecordLoaded(RecordEntity recordEntity) {
        // One record is sent on the stream, wrapped by BaseResult; a null record is wrapped as it
        // is.
        sendToMethodChannel("getRecordByVideoId", BaseResult.successResult(recordEntity));
    }

    @Override
    public void onRecordsLoaded(List<RecordEntity> records) {
        // The series records are the direct reply to the stored getRecordBySeriesId call, wrapped
        // as a list.
        replyResult("getRecordBySeriesId", BaseResult.successList(records));
    }

    @Override
    public void onSearchResults(List<RecordEntity> results) {
        // One query result is sent under both names, so listeners for either call get the same
        // list.
        sendToMethodChannel("getAllRecord", BaseResult.successList(results));
        sendToMethodChannel("getAllRecordForChannel", BaseResult.successList(results));
    }

    // Answers a pending call from Flutter once, then forgets it
    public final void replyResult(String key, String data) {
        try {
            // A missing key means the call already got its answer or never came from Flutter; the
            // data is then dropped, not queued.
            MethodChannel.Result result = results.get(key);
            if (result != null) {
                result.success(data);
                // Removing the entry after the reply keeps a second callback for the same key from
                // answering the same call twice.
                results.remove(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while replying, such as a call that was already answered, is reported to
            // Flutter through reportError, which posts to the main thread.
            getInstance(appContext).postReportError(e.getMessage(), key);
        }
    }

    private static void replySuccess(MethodChannel.Result result, String data) {
        result.success(data);
    }

    public void openDownloadWifi() {
        // Calls into Dart, not answering it; channel must already exist through setupChannels.
        channel.invokeMethod("openDownloadWifi", null);
    }

    /**
     * Sent on the calling thread without posting, so callers must already be on the main thread,
     * as Flutter event sinks require.
     */
    public void sendDownloadProgress(int id, int progress, int status, int currentBytes, int totalBytes) {
        if (downloadSink.eventSink != null) {
            Map<String, Integer> map = new HashMap<>();
            map.put("id", id);
            map.put("progress", progress);
            map.put("status", status);
            map.put("currentBytes", currentBytes);
            map.put("totalBytes", totalBytes);
            downloadSink.eventSink.success(map);
        }
    }

    public void addMyList(int id, String videoUrl, String videoPic, String backdropPath, int sourceType, String title) {
        // Flutter gets the item fields as a map, under the key names it reads on the Dart side.
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("videoUrl", videoUrl);
        map.put("videoPic", videoPic);
        map.put("backdropPath", backdropPath);
        map.put("sourceType", sourceType);
        map.put("title", title);
        channel.invokeMethod("addMyList", map);

    }

    public void removeMyList(int id) {
        Map<String, Integer> map = new HashMap<>();
        map.put("id", id);
        channel.invokeMethod("removeMyList", map);
    }

    public void saveLanguage(String audioLanguage, String subtitleLanguage) {
        Map<String, String> map = new HashMap<>();
        map.put("audioLanguage", audioLanguage);
        map.put("subtitleLanguage", subtitleLanguage);
        channel.invokeMethod("saveLanguage", map);
    }

    public void saveRecord(String title, int videoId, int seriesId, int playTime, int totalTime, String videoPic, int sourceType, String imdbId, Double subtitleDelay, int seasonNumber, int episodeNumber, int hardwareDecode) {
        // A record is stamped with the current time and saved under the selected role, so record
        // queries for that role find it later.
        String selectRole = PrefsManager.getInstance().getString("flutter.selectRoles", "");
        RecordEntity entity = RecordEntity.make(title, videoId, seriesId, playTime, DeviceInfo.getCurrentTimestampMillis(), totalTime, videoPic,
                selectRole, sourceType, imdbId, subtitleDelay, seasonNumber, episodeNumber, hardwareDecode);
        recordStore.saveRecord(entity);
    }

    private void sendToMethodSink(Map<String, String> map) {
        // Runs inside the main-thread post from sendToMethodChannel; the sink is read again
        // because Flutter may have cancelled since the check there.
        EventChannel.EventSink eventSink = sink.eventSink;
        if (eventSink != null) {
            eventSink.success(map);
        }
    }

    private void onFirebaseToken(Task<String> task) {
        // A failed token task sends nothing, so Flutter hears no reply for that request.
        if (task.isSuccessful()) {
            String token = task.getResult();
            sendToMethodChannel("getFirebaseToken", BaseResult.successResult(token));
        }
    }

    private void handleGetTmdbId(MethodCall call) {
        try {
            String params = call.argument("params");
            if (params == null) {
                return;
            }
            Gson gson = new Gson();
            ParamStruct struct = gson.fromJson(params, ParamStruct.class);
            // params must be JSON that ParamStruct can parse; any parse or lookup error is caught
            // below and sends nothing.
            int id = struct.getId();
            CmsExternalIds externalIds = DatabaseManager.getInstance(MyApplication.getAppContext()).getCmsExternalIds(id);
            // When no external ids are stored for the video, 0 is sent, so Flutter always gets a
            // number for a found or missing entry.
            if (externalIds == null) {
                sendToMethodChannel("getTmdbId", BaseResult.successResult(0));
                return;
            }
            sendToMethodChannel("getTmdbId", BaseResult.successResult(externalIds.getTmdbId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
