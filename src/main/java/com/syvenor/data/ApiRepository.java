/*
 * Wraps the app's REST endpoints as asynchronous calls. Each public request method fills a
 * parameter map or a JSON body, attaches headers from buildHeaders, and hands the call to sendGet
 * or sendPost. Depending on mode, those route it either straight to HttpClientHelper with the full
 * URL, or to ApiProxy with the string resolveCacheKey maps that URL to. Replies come back through
 * a DownloadListener, are parsed with the shared Gson into BaseModel, and go to the caller's
 * DataCallback. Some methods pass every parsed model on and only log non-200 codes, while others
 * deliver only a 200 with data and turn anything else into onError through logFailure. A few
 * methods write results into CmsConfigUtils or AppContextHolder instead of a callback.
 */
package com.syvenor.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvenor.data.db.DatabaseManager;
import com.syvenor.data.db.entity.CmsExternalIds;
import com.syvenor.utils.AppContextHolder;
import com.syvenor.utils.CmsConfigUtils;
import com.syvenor.utils.CollectionUtils;
import com.syvenor.utils.SettingsManager;
import com.syvenor.utils.HttpClientHelper;
import com.syvenor.utils.NetworkUtils;
import com.syvenor.utils.PrefsManager;
import com.syvenor.utils.CommonParams;
import com.syvenor.utils.VideoLog;
import com.syvenor.utils.bean.AppInfoBean;
import com.syvenor.utils.bean.BaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import okhttp3.Request;

/**
 * Used as one process-wide instance through getInstance. Apart from mode, the instance keeps no
 * per-request state, and mode is read at send time on every call.
 */
public class ApiRepository {
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    public static volatile ApiRepository instance;
    /**
     * One Gson shared by all response handlers. Gson instances can be used from several threads at
     * once, so callbacks arriving concurrently may share it.
     */
    public final Gson gson = new Gson();
    /**
     * Every endpoint URL is built by appending a relative path to this prefix, and resolveCacheKey
     * matches on the full result. The prefix and the switch labels there must therefore stay in
     * step.
     */
    public final String baseUrl = "http://api.media.example/api/v1/";
    /**
     * 0 sends directly through HttpClientHelper with the real URL. Any other value goes through
     * ApiProxy with the resolved string.
     */
    public int mode = 1; // 0=HttpClient, 1=ApiProxy

    public ApiRepository() {}

    /**
     * The unsynchronised null test keeps later calls lock-free. The second test inside the lock
     * stops two threads that both saw null from each creating an instance.
     */
    public static ApiRepository getInstance() {
        if (instance == null) {
            synchronized (ApiRepository.class) {
                if (instance == null) instance = new ApiRepository();
            }
        }
        return instance;
    }

    /**
     * Common error path: it logs, prints the stack trace, and forwards only the exception message
     * to onError. A null callback, as in fetchAppInfo and fetchConfig, means the error is only
     * logged. The message can be null for exceptions built without one, such as a
     * NullPointerException from reading the code of a null model.
     */
    public final void logFailure(String endpoint, DataCallback callback, Exception e) {
        VideoLog.error("API request failed: " + endpoint + ", error: " + e.getMessage());
        e.printStackTrace();
        if (callback != null) callback.onError(e.getMessage());
    }

    /**
     * Logs a server-reported code without touching any callback. Callers that use it have already
     * passed the model to onSuccess, so the caller reads the code and message itself.
     */
    public final void logServerError(String endpoint, int code, String moduleMsg) {
        VideoLog.error("API request failed: " + endpoint + ", error code: " + code + ", message: " + moduleMsg);
    }

    /**
     * Built fresh for every request, so a token saved to preferences or a changed locale is picked
     * up by the next call without any reset.
     */
    public final Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // Carries the locale from AppContextHolder, which is the same value getLiveChannelEpgList
        // cuts to two letters for its language parameter.
        headers.put("Accept-Language", AppContextHolder.getInstance().getLocale());
        headers.put("device-id", AppContextHolder.getInstance().getDeviceId());
        headers.put("mac", NetworkUtils.getWifiMacAddress());
        // The value is "video_tablet" on tablets and the app channel otherwise, followed by a
        // slash and the lower-cased flavour name. For example, channel "abc" with flavour "Beta"
        // gives "abc/beta".
        headers.put("app", (SettingsManager.getInstance().isTablet
                ? "video_tablet"
                : AppContextHolder.getInstance().getAppChannel()) + "/" + AppContextHolder.getInstance().getFlavorName().toLowerCase());
        // With no saved token, the Authorization header is left out entirely rather than sent
        // empty.
        String token = PrefsManager.getInstance().getString("sp_token", "");
        if (!TextUtils.isEmpty(token)) headers.put("Authorization", "Bearer " + token);
        return headers;
    }

    /**
     * Asks for the first page of 20 with sort "search" and no filters. Genre and network are 0, so
     * neither type nor network is sent.
     */
    public void searchVideos(DataCallback callback) {
        getVideoList(1, 20, 0, 0, null, null, null, "search", null, null, null, null, callback);
    }

    /**
     * Tag ids are joined comma-separated, so [3, 7] gives "3,7". A null or empty list leaves the
     * string null, so getVideoList sends no tag_ids, and a type of 0 or less is dropped there as
     * well.
     */
    public void getReleasedVideos(List<Integer> tagIds, int type, List<Integer> idList, final DataCallback callback) {
        String str = null;
        if(tagIds != null && !tagIds.isEmpty()){
            str = CollectionUtils.join(tagIds, ",");
        }
        getVideoList(1, 20, type, 0, null, null, str, "release_date", null, null, idList, null, callback);
    }

    /**
     * Subtitle lookup for one video, where a 404 from the server counts as an empty result instead
     * of an error.
     */
    public void getSubtitles(int videoId, final DataCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("video_id", String.valueOf(videoId));
        String url = baseUrl + "cms/subtitle";
        sendGet(url, buildHeaders(), params, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    // The 404 is turned into success with an empty list as data, so callers can
                    // show an empty subtitle list without an error branch.
                    if (base.getCode() == 404) {
                        base.setData(new ArrayList<>());
                        callback.onSuccess(base);
                    }
                    else if (base.getCode() == 200 && base.getData() != null) {
                        callback.onSuccess(base);
                    }
                    else {
                        // Any other code, or a 200 with null data, reaches onError. The message
                        // carries the whole raw response body.
                        logFailure("getSubtitles", callback, new Exception("Invalid response from server: " + json));
                    }
                } catch (Exception e) {
                    // Besides parse errors, an exception thrown inside the caller's onSuccess
                    // lands here too, so the callback can receive onError after onSuccess.
                    logFailure("getSubtitles", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("getSubtitles", callback, e);
            }
        });
    }

    /**
     * Sends an empty parameter map. The parsed model always goes to the callback, whatever its
     * code.
     */
    public void getSupportConfig(final DataCallback callback) {
        String url = baseUrl + "support/config";
        Map<String, String> params = new HashMap<>();
        sendGet(url, buildHeaders(), params, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    callback.onSuccess(base);
                    // Logging comes after onSuccess, so the callback sees a non-200 answer first
                    // and only then is it recorded.
                    if (base.getCode() != 200) logServerError("getSupportConfig", base.getCode(), base.getMsg());
                } catch (Exception e) {
                    logFailure("getSupportConfig", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("getSupportConfig", callback, e);
            }
        });
    }

    /**
     * Formats the app time zone's offset at this moment, including any daylight saving in effect
     * now, as a sign and hours, adding minutes only when the offset is not a whole hour.
     */
    public final String getTimezoneOffset() {
        TimeZone timeZone = AppContextHolder.getInstance().getTimeZone();
        int offsetInMillis = timeZone.getOffset(System.currentTimeMillis());
        // Taking the absolute value first keeps the hour and minute parts positive, so the sign is
        // written once from the original value. For example, -12600000 ms becomes 210 minutes.
        int offsetMinutes = Math.abs(offsetInMillis) / (1000 * 60);
        // Whole hours print unpadded, so +7200000 ms gives "+2". Otherwise both parts are
        // zero-padded, so -12600000 ms gives "-03:30" and +19800000 ms gives "+05:30". Locale.US
        // keeps the digits ASCII whatever the device locale.
        return (offsetInMillis >= 0 ? "+" : "-") + (offsetMinutes % 60 == 0 ? String.valueOf(offsetMinutes / 60)
                : String.format(Locale.US, "%02d:%02d", offsetMinutes / 60, offsetMinutes % 60));
    }

    /**
     * Strict handling: only a 200 with non-null data reaches onSuccess. Any other reply becomes
     * onError with the code in the message.
     */
    public void getTopVideo(int sourceType, DataCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("source_type", String.valueOf(sourceType));
        sendGet(baseUrl + "video/top", buildHeaders(), params, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    // Unlike getSubtitles, the error message here holds only the code, not the
                    // body.
                    if (base.getCode() == 200 && base.getData() != null) callback.onSuccess(base);
                    else logFailure("getTopVideo", callback, new Exception("Invalid response from server: " + base.getCode()));
                } catch (Exception e) {
                    logFailure("getTopVideo", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("getTopVideo", callback, e);
            }
        });
    }

    /**
     * Sends no query parameters, so the user is identified only by the Authorization header, and
     * only if a token is saved.
     */
    public void getUserInfo(final DataCallback callback) {
        sendGet(baseUrl + "user/info", buildHeaders(), null, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    // The model reaches onSuccess whatever its code, so a caller must check the
                    // code before reading data.
                    callback.onSuccess(base);
                    if (base.getCode() != 200) logServerError("getUserInfo", base.getCode(), base.getMsg());
                } catch (Exception e) {
                    logFailure("getUserInfo", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("getUserInfo", callback, e);
            }
        });
    }

    /**
     * source_type is passed through unchecked. The same strict 200-with-data rule as getTopVideo
     * applies.
     */
    public void getVideoCollection(int sourceType, DataCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("source_type", String.valueOf(sourceType));
        sendGet(baseUrl + "video/collection", buildHeaders(), params, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    if (base.getCode() == 200 && base.getData() != null) callback.onSuccess(base);
                    else logFailure("getVideoCollection", callback, new Exception("Invalid response from server: " + base.getCode()));
                } catch (Exception e) {
                    logFailure("getVideoCollection", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("getVideoCollection", callback, e);
            }
        });
    }

    /**
     * Takes no parameters and sends an empty map, with strict handling.
     */
    public void getVideoCollectionKids(DataCallback callback) {
        Map<String, String> params = new HashMap<>();
        sendGet(baseUrl + "video/collection/kids", buildHeaders(), params, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    if (base.getCode() == 200 && base.getData() != null) callback.onSuccess(base);
                    else logFailure("getVideoCollectionKids", callback, new Exception("Invalid response from server: " + base.getCode()));
                } catch (Exception e) {
                    logFailure("getVideoCollectionKids", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("getVideoCollectionKids", callback, e);
            }
        });
    }

    /**
     * Page size is fixed at 20 here. Page and season number are passed through unchecked, so their
     * numbering follows what the server expects.
     */
    public void getVideoEpisodes(int videoId, int seasonNumber, int page, DataCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("video_id", String.valueOf(videoId));
        params.put("page_size", "20");
        params.put("page", String.valueOf(page));
        params.put("season_number", String.valueOf(seasonNumber));
        sendGet(baseUrl + "video/episodes", buildHeaders(), params, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    if (base.getCode() == 200 && base.getData() != null) callback.onSuccess(base);
                    else logFailure("getVideoEpisodes", callback, new Exception("Invalid response from server: " + base.getCode()));
                } catch (Exception e) {
                    logFailure("getVideoEpisodes", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("getVideoEpisodes", callback, e);
            }
        });
    }

    /**
     * Lenient handling: the parsed model reaches onSuccess whatever its code, and a non-200 code
     * is only logged afterwards.
     */
    public void getVideoInfo(int videoId, int sourceType, final DataCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("video_id", String.valueOf(videoId));
        params.put("source_type", String.valueOf(sourceType));
        sendGet(baseUrl + "video/info", buildHeaders(), params, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    callback.onSuccess(base);
                    if (base.getCode() != 200) logServerError("getVideoInfo", base.getCode(), base.getMsg());
                } catch (Exception e) {
                    logFailure("getVideoInfo", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("getVideoInfo", callback, e);
            }
        });
    }

    /**
     * List query shared by searchVideos, getReleasedVideos and getVideosByPerson. page and
     * page_size are always sent. Every other filter is added only when it carries a value, so an
     * unused filter is absent from the query rather than sent as a placeholder.
     */
    public void getVideoList(int pageno, int pageSize, int genre, int network, String audioType, String region, String tags, String sort,
                             String yearMax, String yearMin, List<Integer> idRange, Integer personId, final DataCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(pageno));
        params.put("page_size", String.valueOf(pageSize));
        // The genre goes out under the key "type". 0 and negative values mean no filter.
        if (genre > 0)
            params.put("type", String.valueOf(genre));
        if(network > 0)
            params.put("network", String.valueOf(network));
        if(!TextUtils.isEmpty(audioType)){
            params.put("audios_type", audioType);
        }
        // "all" in any letter case counts as no region filter.
        if (!TextUtils.isEmpty(region) && !region.equalsIgnoreCase("all"))
            params.put("region", region);
        // An empty string, "0", "null" and "-1" all mean no tag filter, so callers can pass such
        // placeholder strings without checking first.
        if (!TextUtils.isEmpty(tags) && !tags.equals("0") && !tags.equals("null") && !tags.equals("-1"))
            params.put("tag_ids", tags);
        if (!TextUtils.isEmpty(sort))
            params.put("sort", sort);
        // The years are only null-checked, so an empty string is still sent as an empty value,
        // unlike audioType and sort.
        if (yearMax != null)
            params.put("year_max", yearMax);
        if (yearMin != null)
            params.put("year_min", yearMin);
        if(personId!= null)
            params.put("person_id", String.valueOf(personId));
        // Ids are turned into strings and joined, so [12, 40] gives ids "12,40". A null or empty
        // list sends no ids key.
        if(idRange != null && !idRange.isEmpty()){
            List<String> temps = new ArrayList<>();
            for (Integer integer : idRange) {
                temps.add(String.valueOf(integer));
            }
            params.put("ids", CollectionUtils.join(temps, ","));
        }
        // Lenient handling: callers of all three wrappers receive non-200 models through
        // onSuccess.
        sendGet(baseUrl + "video/list", buildHeaders(), params, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel result = gson.fromJson(json, BaseModel.class);
                    callback.onSuccess(result);
                    if (result.getCode() != 200) logServerError("getVideoList", result.getCode(), result.getMsg());
                } catch (Exception e) {
                    logFailure("getVideoList", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("getVideoList", callback, e);
            }
        });
    }

    public void getVideoTagList(int page, int pageSize, DataCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("page_size", String.valueOf(pageSize));
        sendGet(baseUrl + "video/tag/list", buildHeaders(), params, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    if (base.getCode() == 200 && base.getData() != null) callback.onSuccess(base);
                    else logFailure("getVideoTagList", callback, new Exception("Invalid response from server: " + base.getCode()));
                } catch (Exception e) {
                    logFailure("getVideoTagList", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("getVideoTagList", callback, e);
            }
        });
    }

    /**
     * Reports a search only for ids that have a row of external ids in the local database, and
     * sends nothing otherwise. The database read runs on the calling thread, which is why
     * searchInBackground wraps this in a new thread.
     */
    public final void reportSearch(int id, int type) {
        DatabaseManager dbm = DatabaseManager.getInstance(AppContextHolder.getInstance().getContext());
        CmsExternalIds externalIds = dbm.getCmsExternalIds(id);
        if (externalIds != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("tmdb_id", externalIds.getTmdbId());
            params.put("type", type);
            // The body is the external id and type as JSON. SearchCallback does nothing on success
            // or failure, so no outcome reaches anyone.
            sendPost(baseUrl + "search", buildHeaders(), gson.toJson(params), new SearchCallback(this));
        }
    }

    /**
     * Same flow as reportSearch but posts to play. PlayCallback discards the outcome.
     */
    public final void reportPlay(int id, int type) {
        DatabaseManager dbm = DatabaseManager.getInstance(AppContextHolder.getInstance().getContext());
        CmsExternalIds externalIds = dbm.getCmsExternalIds(id);
        if (externalIds != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("tmdb_id", externalIds.getTmdbId());
            params.put("type", type);
            // The JSON holds tmdb_id and type only. The local id itself is never sent.
            sendPost(baseUrl + "play", buildHeaders(), gson.toJson(params), new PlayCallback(this));
        }
    }

    /**
     * Posts the credentials together with the common parameters. Lenient handling, so the callback
     * checks the code.
     */
    public void login(String email, String pw, final DataCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("password", pw);
        // putAll runs after the credentials are set, so any "email" or "password" key in the
        // common parameters would replace them.
        params.putAll(CommonParams.getCommonParams());
        sendPost(baseUrl + "email/login", buildHeaders(), gson.toJson(params), new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    callback.onSuccess(base);
                    if (base.getCode() != 200) logServerError("login", base.getCode(), base.getMsg());
                } catch (Exception e) {
                    logFailure("login", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("login", callback, e);
            }
        });
    }

    /**
     * Login by serial number and chip id, with the common parameters merged in after them the same
     * way as in login.
     */
    public void loginSn(String etSn, String ro, final DataCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("sn", etSn);
        params.put("chipId", ro);
        params.putAll(CommonParams.getCommonParams());
        sendPost(baseUrl + "user/login/sn", buildHeaders(), gson.toJson(params), new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    callback.onSuccess(base);
                    if (base.getCode() != 200) logServerError("loginSn", base.getCode(), base.getMsg());
                } catch (Exception e) {
                    logFailure("loginSn", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("loginSn", callback, e);
            }
        });
    }

    /**
     * Posts the email, the new password under "new_password" and the code under "vcode". Lenient
     * handling.
     */
    public void resetPassword(String email, String password, String vcode, final DataCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("new_password", password);
        params.put("vcode", vcode);
        sendPost(baseUrl + "user/password/lost", buildHeaders(), gson.toJson(params), new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    callback.onSuccess(base);
                    if (base.getCode() != 200) logServerError("register", base.getCode(), base.getMsg());
                } catch (Exception e) {
                    logFailure("register", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("register", callback, e);
            }
        });
    }

    /**
     * Maps each known full endpoint URL to a fixed short string, which sendGet and sendPost hand
     * to ApiProxy in place of the URL. Matching is exact on the whole string, so a different
     * prefix or a trailing slash does not match.
     */
    public final String resolveCacheKey(String url) {
        switch(url){
            case "http://api.media.example/api/v1/config/key": return "psk_app_nf_v_key";
            case "http://api.media.example/api/v1/video/tags": return "psk_app_nf_v_tags";
            case "http://api.media.example/api/v1/live/channels/list": return "psk_app_nf_c_list";
            case "http://api.media.example/api/v1/live/channels/epgs": return "psk_app_nf_c_epgs";
            case "http://api.media.example/api/v1/video/random": return "psk_app_nf_v_random";
            case "http://api.media.example/api/v1/live/channels/search": return "psk_app_nf_c_search";
            case "http://api.media.example/api/v1/app/info": return "psk_app_nf_info";
            case "http://api.media.example/api/v1/popular": return "psk_app_nf_popular";
            case "http://api.media.example/api/v1/video/tag/list": return "psk_app_nf_v_t_list";
            case "http://api.media.example/api/v1/email/reg": return "psk_app_nf_reg";
            case "http://api.media.example/api/v1/video/episodes": return "psk_app_nf_v_episodes";
            case "http://api.media.example/api/v1/app/code": return "psk_app_nf_code";
            case "http://api.media.example/api/v1/user/watcher": return "psk_app_nf_watcher";
            case "http://api.media.example/api/v1/live/channels/hot": return "psk_app_nf_c_hot";
            case "http://api.media.example/api/v1/video/search": return "psk_app_nf_v_search";
            case "http://api.media.example/api/v1/email/login": return "psk_app_nf_e_login";
            case "http://api.media.example/api/v1/video/list": return "psk_app_nf_v_list";
            case "http://api.media.example/api/v1/live/channels/detail": return "psk_app_nf_detail";
            case "http://api.media.example/api/v1/app/guest": return "psk_app_nf_guset";
            case "http://api.media.example/api/v1/people/search": return "psk_app_nf_p_search";
            case "http://api.media.example/api/v1/live/channels/play": return "psk_app_nf_c_play";
            case "http://api.media.example/api/v1/email/send": return "psk_app_nf_e_send";
            case "http://api.media.example/api/v1/app/active": return "psk_app_nf_active";
            case "http://api.media.example/api/v1/user/password/lost": return "psk_app_nf_lost";
            case "http://api.media.example/api/v1/app/join/tg": return "psk_app_nf_tg";
            case "http://api.media.example/api/v1/user/info": return "psk_app_nf_userinfo";
            case "http://api.media.example/api/v1/video/episodes/sources": return "psk_app_nf_ve_sources";
            case "http://api.media.example/api/v1/translation/task/progress": return "psk_app_nf_progress";
            case "http://api.media.example/api/v1/support/config": return "psk_app_nf_s_config";
            case "http://api.media.example/api/v1/play": return "psk_app_nf_play";
            case "http://api.media.example/api/v1/user/device/uuid": return "psk_app_nf_uuid";
            case "http://api.media.example/api/v1/live/categories/list": return "psk_app_nf_list";
            case "http://api.media.example/api/v1/video/episodes/list": return "psk_app_nf_ve_list";
            case "http://api.media.example/api/v1/video/info": return "psk_app_nf_v_info";
            case "http://api.media.example/api/v1/search": return "psk_app_nf_search";
            case "http://api.media.example/api/v1/user/device/login": return "psk_app_nf_login";
            case "http://api.media.example/api/v1/video/top": return "psk_app_nf_v_top";
            case "http://api.media.example/api/v1/cms/subtitle": return "psk_app_nf_cms_stt";
            case "http://api.media.example/api/v1/translation/subtitle": return "psk_app_nf_subtitle";
            case "http://api.media.example/api/v1/user/watchers": return "psk_app_nf_watchers";
            case "http://api.media.example/api/v1/app/device/token": return "psk_app_nf_token";
            case "http://api.media.example/api/v1/email/reset_password": return "psk_app_nf_rstpw";
            case "http://api.media.example/api/v1/video/collection": return "psk_app_nf_collection";
            case "http://api.media.example/api/v1/video/collection/kids": return "psk_app_nf_c_kids";
            case "http://api.media.example/api/v1/app/check": return "psk_app_nf_check";
            case "http://api.media.example/api/v1/video/episodes/detail": return "psk_app_nf_ve_detail";
            case "http://api.media.example/api/v1/live/channels/properties": return "psk_app_nf_prop";
            case "http://api.media.example/api/v1/user/renewal": return "psk_app_nf_renewal";
            // Unknown URLs come back unchanged. An endpoint with no entry here, such as
            // notification/list, still reaches ApiProxy as its full URL.
            default: return url;
        }
    }

    /**
     * Every GET in this class goes through here, so changing mode switches all of them at once.
     */
    public final void sendGet(String url, Map<String, String> headers, Map<String, String> params, HttpClientHelper.DownloadListener callback) {
        if(mode == 0){
            HttpClientHelper.getWithHeaders(url, headers, params, callback);
        } else {
            // The proxy receives the resolved string, not the URL, and its instance is looked up
            // by application context on each call.
            ApiProxy.getInstance(AppContextHolder.getInstance().getContext()).getWithHeaders(resolveCacheKey(url), headers, params, callback);
        }
    }

    /**
     * POST counterpart of sendGet. params is an already serialised JSON string, not a map.
     */
    public final void sendPost(String url, Map<String, String> headers, String params, HttpClientHelper.DownloadListener callback) {
        if(mode == 0){
            HttpClientHelper.postJson(url, headers, params, callback);
        } else {
            ApiProxy.getInstance(AppContextHolder.getInstance().getContext()).postJson(resolveCacheKey(url), headers, params, callback);
        }
    }

    /**
     * Fire-and-forget: both listener methods are empty, so neither a result nor an error is
     * surfaced.
     */
    public void reportChannelPlay(int channelId) {
        Map<String, Object> params = new HashMap<>();
        params.put("channel_id", channelId);
        sendPost(baseUrl + "live/channels/play", buildHeaders(), gson.toJson(params), new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {}

            @Override
            public void onFailure2(Request request, Exception e) {}
        });
    }

    /**
     * Parse errors go straight to onError without logging, while transport failures go through
     * logFailure and are logged.
     */
    public void loginDevice(String loginUuid, final DataCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("login_uuid", loginUuid);
        sendPost(baseUrl + "user/device/login", buildHeaders(), gson.toJson(params), new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    callback.onSuccess(base);
                } catch (Exception e) {
                    callback.onError(e.getMessage());
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("loginDevice", callback, e);
            }
        });
    }

    /**
     * Starts a new plain thread per call, so the database lookup in reportPlay leaves the calling
     * thread. Nothing joins or tracks the thread.
     */
    public void playInBackground(int id, int type) {
        new Thread(()->{
            reportPlay(id, type);
        }).start();
    }

    /**
     * Same as playInBackground, for reportSearch.
     */
    public void searchInBackground(int id, int type) {
        new Thread(()->{
            reportSearch(id, type);
        }).start();
    }

    /**
     * Uploads a device token. The callback may be null.
     */
    public void postToken(String token, final DataCallback callback) {
        // For this one flavour name the method returns at once, with no request and no callback
        // call.
        if(AppContextHolder.getInstance().getFlavorName().equals("zoku")) return;
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        sendPost(baseUrl + "app/device/token", buildHeaders(), gson.toJson(params), new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    // The null check covers the success path. The failure paths rely on
                    // logFailure, which also skips a null callback.
                    if(callback != null)
                        callback.onSuccess(base);
                } catch (Exception e) {
                    logFailure("postToken", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("postToken", callback, e);
            }
        });
    }

    /**
     * Registration sends the verification code under "code", while resetPassword sends it under
     * "vcode". Lenient handling.
     */
    public void register(String email, String password, String code, final DataCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("code", code);
        sendPost(baseUrl + "email/reg", buildHeaders(), gson.toJson(params), new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    callback.onSuccess(base);
                    if (base.getCode() != 200) logServerError("register", base.getCode(), base.getMsg());
                } catch (Exception e) {
                    logFailure("register", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("register", callback, e);
            }
        });
    }

    /**
     * Activation by code, with lenient handling.
     */
    public void activate(String code, final DataCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        sendPost(baseUrl + "app/active", buildHeaders(), gson.toJson(params), new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    callback.onSuccess(base);
                    if (base.getCode() != 200) logServerError("active", base.getCode(), base.getMsg());
                } catch (Exception e) {
                    logFailure("active", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("active", callback, e);
            }
        });
    }

    /**
     * Free-text search that sends the keyword as q to video/search, unlike searchVideos, which
     * uses the list endpoint with sort "search".
     */
    public void search(String keyword, final DataCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("q", keyword);
        sendGet(baseUrl + "video/search", buildHeaders(), params, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel result = gson.fromJson(json, BaseModel.class);
                    callback.onSuccess(result);
                    if (result.getCode() != 200) logServerError("search", result.getCode(), result.getMsg());
                } catch (Exception e) {
                    logFailure("parseSearch", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("search", callback, e);
            }
        });
    }

    /**
     * App check with no parameters. Every parsed model reaches onSuccess.
     */
    public void checkApp(final DataCallback callback) {
        sendGet(baseUrl + "app/check", buildHeaders(), null, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    callback.onSuccess(base);
                    if (base.getCode() != 200) logServerError("check", base.getCode(), base.getMsg());
                } catch (Exception e) {
                    logFailure("check", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("check", callback, e);
            }
        });
    }

    /**
     * One endpoint serves both flows.
     */
    public void sendCode(String email, boolean isForget, final DataCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        // true sends type "forget_password" and false sends "register".
        params.put("type", isForget ? "forget_password" : "register");
        sendPost(baseUrl + "email/send", buildHeaders(), gson.toJson(params), new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    callback.onSuccess(base);
                    if (base.getCode() != 200) logServerError("sendCode", base.getCode(), base.getMsg());
                } catch (Exception e) {
                    logFailure("sendCode", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("sendCode", callback, e);
            }
        });
    }

    /**
     * Fetches from app/code with no parameters, with lenient handling.
     */
    public void getAppCode(final DataCallback callback) {
        sendGet(baseUrl + "app/code", buildHeaders(), null, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    callback.onSuccess(base);
                    if (base.getCode() != 200) logServerError("code", base.getCode(), base.getMsg());
                } catch (Exception e) {
                    logFailure("code", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("code", callback, e);
            }
        });
    }

    /**
     * Starts a subtitle translation job and hands the reply to the callback as it is. Progress for
     * a task id is read separately through getAiTranslationResult.
     */
    public void submitTranslation(String audioName, int videoId, String audioUrl, String targetLang, final DataCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("original_name", audioName);
        // video_id is turned into a string even though the map holds Objects, so the JSON carries
        // it as a string rather than a number.
        params.put("video_id", String.valueOf(videoId));
        params.put("turbo_url", audioUrl);
        params.put("target_lang", targetLang);
        sendPost(baseUrl + "translation/subtitle", buildHeaders(), gson.toJson(params), new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    callback.onSuccess(base);
                    if (base.getCode() != 200) logServerError("translationSubtitle", base.getCode(), base.getMsg());
                } catch (Exception e) {
                    logFailure("translationSubtitle", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("translationSubtitle", callback, e);
            }
        });
    }

    /**
     * One request for one task id. Any repetition until the task finishes is up to the caller.
     */
    public void getAiTranslationResult(String taskId, final DataCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("task_id", taskId);
        sendGet(baseUrl + "translation/task/progress", buildHeaders(), params, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    callback.onSuccess(base);
                    if (base.getCode() != 200) logServerError("getAiTranslationResult", base.getCode(), base.getMsg());
                } catch (Exception e) {
                    logFailure("getAiTranslationResult", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("getAiTranslationResult", callback, e);
            }
        });
    }

    /**
     * Stores the app info in AppContextHolder instead of returning it. With no callback, failures
     * are only logged.
     */
    public void fetchAppInfo() {
        Map<String, String> params = new HashMap<>();
        sendGet(baseUrl + "app/info", buildHeaders(), params, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    if (base.getCode() == 200 && base.getData() != null) {
                        // The generically parsed data is serialised back to JSON and parsed again
                        // as AppInfoBean, which turns it into the typed bean.
                        AppInfoBean info = new Gson().fromJson(new Gson().toJson(base.getData()), AppInfoBean.class);
                        if(info != null){
                            AppContextHolder.getInstance().setAppInfo(info);
                        }
                    } else {
                        // A null callback makes logFailure log only.
                        logFailure("getAppInfo", null, new Exception("Invalid response from server: " + base.getCode()));
                    }
                } catch (Exception e) {
                    logFailure("getAppInfo", null, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("getAppInfo", null, e);
            }
        });
    }

    /**
     * Loads the full configuration (key "all") into CmsConfigUtils. Success saves the data as JSON
     * text. Every failure path, whether a server code, a parse error or a transport error, calls
     * saveConfig(null).
     */
    public void fetchConfig() {
        Map<String, String> params = new HashMap<>();
        params.put("key", "all");
        sendGet(baseUrl + "config/key", buildHeaders(), params, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    BaseModel base = gson.fromJson(result, BaseModel.class);
                    if (base.getCode() == 200 && base.getData() != null) {
                        // The data is serialised again into a JSON string before saving.
                        CmsConfigUtils.getInstance().saveConfig(gson.toJson(base.getData()));
                    } else {
                        // A non-200 code also clears the saved config, in the same way as the
                        // exception and transport paths below.
                        CmsConfigUtils.getInstance().saveConfig(null);
                        logServerError("getConfig", base.getCode(), base.getMsg());
                    }
                } catch (Exception e) {
                    CmsConfigUtils.getInstance().saveConfig(null);
                    logFailure("getConfig", null, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                CmsConfigUtils.getInstance().saveConfig(null);
                logFailure("getConfig", null, e);
            }
        });
    }

    /**
     * series_id is always sent. Season number and video id are optional and left out when null.
     */
    public void getEpisodeBySeason(int seriesId, Integer videoId, Integer seasonNumber, DataCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("series_id", String.valueOf(seriesId));
        if (seasonNumber != null)
            params.put("season_number", String.valueOf(seasonNumber));
        if(videoId != null)
            params.put("video_id", String.valueOf(videoId));
        sendGet(baseUrl + "video/episodes/list", buildHeaders(), params, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    if (base.getCode() == 200 && base.getData() != null) callback.onSuccess(base);
                    else logFailure("getEpisodeBySeason", callback, new Exception("Invalid response from server: " + base.getCode()));
                } catch (Exception e) {
                    logFailure("getEpisodeBySeason", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("getEpisodeBySeason", callback, e);
            }
        });
    }

    /**
     * Logs the ids before the request and again on success, with strict handling.
     */
    public void getEpisodeDetail(int seriesId, int videoId, DataCallback callback) {
        VideoLog.debug("getEpisodeDetail seriesId: " + seriesId + ", videoId: " + videoId);
        Map<String, String> params = new HashMap<>();
        params.put("video_id", String.valueOf(videoId));
        params.put("series_id", String.valueOf(seriesId));
        sendGet(baseUrl + "video/episodes/detail", buildHeaders(), params, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    if (base.getCode() == 200 && base.getData() != null){
                        VideoLog.debug("getEpisodeDetail result success");
                        callback.onSuccess(base);
                    }
                    else logFailure("getEpisodeDetail", callback, new Exception("Invalid response from server: " + base.getCode()));
                } catch (Exception e) {
                    logFailure("getEpisodeDetail", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("getEpisodeDetail", callback, e);
            }
        });
    }

    /**
     * Sources for one episode, with the same parameters as getEpisodeDetail and strict handling.
     */
    public void getEpisodeVideoSource(int seriesId, int videoId, DataCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("video_id", String.valueOf(videoId));
        params.put("series_id", String.valueOf(seriesId));
        sendGet(baseUrl + "video/episodes/sources", buildHeaders(), params, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    if (base.getCode() == 200 && base.getData() != null) callback.onSuccess(base);
                    else logFailure("getEpisodeVideoSource", callback, new Exception("Invalid response from server: " + base.getCode()));
                } catch (Exception e) {
                    logFailure("getEpisodeVideoSource", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("getEpisodeVideoSource", callback, e);
            }
        });
    }

    /**
     * The only method here whose callback gets onError with the server message on a non-200 code.
     * On 200 the data is stored per source type before onSuccess.
     */
    public void getGenres(int sourceType, final DataCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("source_type", String.valueOf(sourceType));
        sendGet(baseUrl + "video/tags", buildHeaders(), params, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    // logServerError runs first, then onError receives getMsg, which carries the
                    // server's text rather than an exception message.
                    if (base.getCode() != 200) {
                        logServerError("getGenre", base.getCode(), base.getMsg());
                        callback.onError(base.getMsg());
                    } else {
                        // Saved before onSuccess, so the callback can already read the stored
                        // genres for this source type.
                        CmsConfigUtils.getInstance().saveGenre(gson.toJson(base.getData()), sourceType);
                        callback.onSuccess(base);
                    }
                } catch (Exception e) {
                    logFailure("getGenre", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("getGenre", callback, e);
            }
        });
    }

    /**
     * Guest request with an empty parameter map and lenient handling.
     */
    public void getGuest(final DataCallback callback) {
        Map<String, String> params = new HashMap<>();
        sendGet(baseUrl + "app/guest", buildHeaders(), params, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    callback.onSuccess(base);
                    if (base.getCode() != 200) logServerError("getGuest", base.getCode(), base.getMsg());
                } catch (Exception e) {
                    logFailure("parseGuest", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("getGuest", callback, e);
            }
        });
    }

    /**
     * Fixed page size of 30 with no page number, so only one page is ever requested.
     */
    public void getLiveChannelHotList(final DataCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page_size", "30");
        sendGet(baseUrl + "live/channels/hot", buildHeaders(), params, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    callback.onSuccess(base);
                    if (base.getCode() != 200) logServerError("getHotChannelList", base.getCode(), base.getMsg());
                } catch (Exception e) {
                    logFailure("getHotChannelList", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("getHotChannelList", callback, e);
            }
        });
    }

    /**
     * Category list with an empty parameter map and lenient handling.
     */
    public void getLiveCategoryList(final DataCallback callback) {
        Map<String, String> params = new HashMap<>();
        sendGet(baseUrl + "live/categories/list", buildHeaders(), params, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    callback.onSuccess(base);
                    if (base.getCode() != 200) logServerError("getLiveCategoryList", base.getCode(), base.getMsg());
                } catch (Exception e) {
                    logFailure("getLiveCategoryList", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("getLiveCategoryList", callback, e);
            }
        });
    }

    /**
     * EPG for one channel. The timezone sent is the device's current offset from
     * getTimezoneOffset. A parse error is logged under a different tag from a transport error.
     */
    public void getLiveChannelEpgList(int id, String date, final DataCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("channelId", String.valueOf(id));
        // Needs a locale string of at least two characters, so "en-US" gives "en". A shorter one
        // makes substring throw before any request is sent.
        params.put("language", AppContextHolder.getInstance().getLocale().substring(0, 2));
        params.put("timezone", this.getTimezoneOffset());
        // A null or empty date leaves the key out.
        if (date != null && !date.isEmpty()) params.put("date", date);
        sendGet(baseUrl + "live/channels/epgs", buildHeaders(), params, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    callback.onSuccess(base);
                    if (base.getCode() != 200) logServerError("getLiveChannelEpgList", base.getCode(), base.getMsg());
                } catch (Exception e) {
                    logFailure("parseLiveChannelEpgList", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("getLiveChannelEpgList", callback, e);
            }
        });
    }

    /**
     * Passes a null date, so the request carries no date key.
     */
    public void getTodayEpg(int id, DataCallback callback) {
        this.getLiveChannelEpgList(id, null, callback);
    }

    /**
     * A null categoryId requests channels with no category filter.
     */
    public void getLiveChannelList(Integer categoryId, final DataCallback callback) {
        Map<String, String> params = new HashMap<>();
        if (categoryId != null) params.put("categoryId", String.valueOf(categoryId));
        sendGet(baseUrl + "live/channels/list", buildHeaders(), params, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    callback.onSuccess(base);
                    if (base.getCode() != 200) logServerError("getLiveChannelList", base.getCode(), base.getMsg());
                } catch (Exception e) {
                    logFailure("getLiveChannelList", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("getLiveChannelList", callback, e);
            }
        });
    }

    /**
     * Renewal info with an empty parameter map and lenient handling.
     */
    public void getRenewal(final DataCallback callback) {
        Map<String, String> params = new HashMap<>();
        sendGet(baseUrl + "user/renewal", buildHeaders(), params, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    callback.onSuccess(base);
                    if (base.getCode() != 200) logServerError("getRenewal", base.getCode(), base.getMsg());
                } catch (Exception e) {
                    logFailure("getRenewal", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("getRenewal", callback, e);
            }
        });
    }

    public void getLiveChannelProperties(DataCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Uses the full URL literal instead of baseUrl, but it equals baseUrl plus the path, so
        // resolveCacheKey still finds its entry.
        sendGet("http://api.media.example/api/v1/live/channels/properties", buildHeaders(), params, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    callback.onSuccess(base);
                    if (base.getCode() != 200) logServerError("getPropertiesLiveChannel", base.getCode(), base.getMsg());
                } catch (Exception e) {
                    logFailure("getPropertiesLiveChannel", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("getPropertiesLiveChannel", callback, e);
            }
        });
    }

    /**
     * Person filter with a page size of 12 and release-date sort. Every other filter is off.
     */
    public void getVideosByPerson(int page, int id, DataCallback callback) {
        this.getVideoList(page, 12, 0, 0, null, null, null, "release_date", null, null, null, id, callback);
    }

    /**
     * With a certificate list, the list is sent comma-joined and source_type is left out.
     * Otherwise source_type is 2 or 3, picked at random.
     */
    public void getRandomVideo(Integer size, List<String> certificateList, DataCallback callback) {
        int random = new Random().nextInt();
        int sourceType = 2;
        // nextInt can be negative, and a negative odd value leaves remainder -1, which also
        // differs from 0. So odd values such as -7 or 5 pick 3, and even values such as -4 or 8
        // keep 2.
        if (random % 2 != 0) sourceType = 3;
        Map<String, String> params = new HashMap<>();
        // A null size leaves the count to the server.
        if (size != null) params.put("size", String.valueOf(size));
        if (certificateList != null && !certificateList.isEmpty()) {
            params.put("certificate", CollectionUtils.join(certificateList, ","));
        } else {
            params.put("source_type", String.valueOf(sourceType));
        }
        sendGet(baseUrl + "video/random", buildHeaders(), params, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    if (base.getCode() == 200 && base.getData() != null) {
                        callback.onSuccess(base);
                    } else {
                        logFailure("getRandomVideo", callback, new Exception("Invalid response from server: " + base.getCode()));
                    }
                } catch (Exception e) {
                    logFailure("getRandomVideo", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("getRandomVideo", callback, e);
            }
        });
    }

    /**
     * Listener for reportPlay whose methods do nothing, so the response is dropped.
     */
    public static class PlayCallback implements HttpClientHelper.DownloadListener {
        private final ApiRepository repository;

        public PlayCallback(ApiRepository repository) {
            this.repository = repository;
        }
        @Override
        public void onSuccess(String json) {
        }

        @Override
        public void onFailure2(Request request, Exception e) {
        }
    }

    /**
     * Listener for reportSearch that likewise does nothing with the response.
     */
    public static class SearchCallback implements HttpClientHelper.DownloadListener {
        private final ApiRepository repository;

        public SearchCallback(ApiRepository repository) {
            this.repository = repository;
        }

        @Override
        public void onSuccess(String json) {
        }

        @Override
        public void onFailure2(Request request, Exception e) {
        }
    }

    /**
     * Push type "3": the server's configuration changed. config/key is fetched again and cached
     * like fetchConfig, and the answer goes to the callback.
     */
    public void refreshData(DataCallback callback) {
        // Same request as fetchConfig. Unlike fetchConfig, a non-200 reply, a parse error or a
        // transport failure leaves the stored config untouched instead of saving null.
        Map<String, String> params = new HashMap<>();
        params.put("key", "all");
        sendGet(baseUrl + "config/key", buildHeaders(), params, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    if (base.getCode() == 200 && base.getData() != null) {
                        CmsConfigUtils.getInstance().saveConfig(gson.toJson(base.getData()));
                    } else {
                        logServerError("refreshData", base.getCode(), base.getMsg());
                    }
                    // Reached for every parsed reply, so the callback also receives non-200
                    // models, after the log entry.
                    callback.onSuccess(base);
                } catch (Exception e) {
                    logFailure("refreshData", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("refreshData", callback, e);
            }
        });
    }

    /**
     * First page of 10 notifications, with lenient handling.
     */
    public void getNotificationList(DataCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("page_size", "10");
        sendGet(baseUrl + "notification/list", buildHeaders(), params, new HttpClientHelper.DownloadListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    BaseModel base = gson.fromJson(json, BaseModel.class);
                    callback.onSuccess(base);
                    if (base.getCode() != 200) logServerError("getNotificationList", base.getCode(), base.getMsg());
                } catch (Exception e) {
                    logFailure("getNotificationList", callback, e);
                }
            }

            @Override
            public void onFailure2(Request request, Exception e) {
                logFailure("getNotificationList", callback, e);
            }
        });
    }
}
