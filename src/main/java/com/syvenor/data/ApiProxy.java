package com.syvenor.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvenor.bean.BaseResult;
import com.syvenor.utils.AppLogUtils;
import com.syvenor.utils.CmsConfigUtils;
import com.syvenor.utils.HttpClientHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The request layer under ApiRepository (its mode 1) and the players: every request and every URL it
 * builds goes to the one configured server. Wire form (also in the project notes for the stand-in
 * server):
 * <ul>
 * <li>Server base S = system property {@code app.server}, default {@code http://127.0.0.1:8321/},
 * read only in {@link #serverUrl()}.</li>
 * <li>Keyed request (a key such as {@code psk_app_nf_v_list} from ApiRepository.resolveCacheKey):
 * the caller's method to {@code S + "proxy/" + key}; GET parameters as the URL query, POST body as
 * given (JSON, Content-Type application/json); the caller's headers as HTTP headers.</li>
 * <li>Full URL (a key resolveCacheKey did not know, or request/sendRequest): the same request to
 * S + the URL's path and query, e.g. {@code http://host/api/v1/notification/list} goes to
 * {@code S + "api/v1/notification/list"}.</li>
 * <li>The answer is the response body unchanged; a non-2xx status is a failure.</li>
 * <li>Files (database, app, configs): {@code S + "file/" + name + "?rid=" + requestId}, for configs
 * also {@code &fid=} the saved target id; a HEAD answers header X-Current-Target-Fid.</li>
 * <li>Streams: {@code S + "stream/" + id + "?url=" + source}; turbo addresses
 * {@code turbo://a/b} become {@code S + "turbo/a/b"}; images {@code S + "image/" + title + "?rid="}
 * (DELETE on {@code S + "image/" + file} drops one).</li>
 * <li>Reports, POST with a JSON body: {@code report/play?play_id=}, {@code report/stats?url=},
 * {@code report/logo?file=}.</li>
 * </ul>
 */
public class ApiProxy {

    public static final String DEFAULT_SERVER = "http://127.0.0.1:8321/";

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static volatile ApiProxy instance;

    public final Context context;
    public final Gson gson = new Gson();

    /** Open sessions (proxy URLs, file requests, play sessions) by their id, with the address served. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();

    /** Live streams handed out by resolveTurboUrl, by the address the player was given. */
    public final Map<String, String> openStreams = new ConcurrentHashMap<>();

    public String deviceId;
    public boolean verbose;

    public ApiProxy(Context context) {
        this.context = context;
    }

    public static ApiProxy getInstance(Context context) {
        if (instance == null) {
            synchronized (ApiProxy.class) {
                if (instance == null) {
                    instance = new ApiProxy(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The server every request goes to, always ending in "/".
     */
    public static String serverUrl() {
        String server = System.getProperty("app.server", DEFAULT_SERVER);
        return server.endsWith("/") ? server : server + "/";
    }

    /**
     * Where the setting app.server is given, a URL the app names directly (log upload, update
     * config, ApiRepository's direct mode) goes to that server, path and query kept; else unchanged.
     */
    public static HttpUrl redirect(HttpUrl url) {
        if (System.getProperty("app.server") == null) {
            return url;
        }
        HttpUrl server = HttpUrl.get(serverUrl());
        return url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
    }

    /** The same for the default server's addresses in a text (the content database's values, the bundled caches). */
    public static String redirect(String text) {
        return System.getProperty("app.server") == null ? text : text.replace(DEFAULT_SERVER, serverUrl());
    }

    /**
     * Remembers the device id sent with each request (header device-id when the caller gave none) and
     * whether to log every request; returns the server address.
     */
    public String init(String deviceId, boolean verbose) {
        this.deviceId = deviceId;
        this.verbose = verbose;
        return serverUrl();
    }

    // ---- requests ----

    public void getWithHeaders(String key, Map<String, String> headers, Map<String, String> params,
                               HttpClientHelper.DownloadListener callback) {
        HttpUrl.Builder url = HttpUrl.get(resolveUrl(key)).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        enqueue(buildRequest("GET", url.build(), headers, null), callback);
    }

    public void postJson(String key, Map<String, String> headers, String json, HttpClientHelper.DownloadListener callback) {
        enqueue(buildRequest("POST", HttpUrl.get(resolveUrl(key)), headers, json == null ? "" : json), callback);
    }

    /**
     * Sends one request and waits for it. headerJson is a JSON object of header names and values (may
     * be empty). Returns the body, or an error envelope (BaseResult) when the request fails.
     */
    public String request(String method, String headerJson, String url, String body, int timeoutMs) {
        Map<String, String> headers = null;
        if (headerJson != null && !headerJson.trim().isEmpty()) {
            headers = gson.fromJson(headerJson, new TypeToken<Map<String, String>>() {
            }.getType());
        }
        try (Response response = execute(method, url, headers, body, timeoutMs)) {
            String text = response.body() != null ? response.body().string() : "";
            if (!response.isSuccessful()) {
                return BaseResult.errorResult(response.code() + " " + response.message());
            }
            return text;
        } catch (Exception e) {
            return BaseResult.errorResult(e.getMessage());
        }
    }

    /**
     * Sends one request and waits for it. The answer is three lines: the status code, the status
     * message and the body (its line breaks, which JSON does not need, turned into spaces). A request
     * that could not be sent gives status 0 and the error as message.
     */
    public String sendRequest(String method, String url, Map<String, String> headers, String body, int timeoutMs) {
        try (Response response = execute(method, url, headers, body, timeoutMs)) {
            String text = response.body() != null ? response.body().string() : "";
            return response.code() + "\n" + response.message() + "\n" + text.replace('\r', ' ').replace('\n', ' ');
        } catch (Exception e) {
            return "0\n" + e.getMessage() + "\n";
        }
    }

    public final Response execute(String method, String url, Map<String, String> headers, String body, int timeoutMs)
            throws IOException {
        OkHttpClient client = httpClient().newBuilder().callTimeout(timeoutMs, TimeUnit.MILLISECONDS).build();
        return client.newCall(buildRequest(method, HttpUrl.get(resolveUrl(url)), headers, body)).execute();
    }

    /**
     * A key becomes S/proxy/key; a full URL keeps its path and query under S.
     */
    public final String resolveUrl(String keyOrUrl) {
        if (!keyOrUrl.contains("://")) {
            return serverUrl() + "proxy/" + keyOrUrl;
        }
        HttpUrl url = HttpUrl.get(keyOrUrl);
        String path = url.encodedPath().substring(1);
        return serverUrl() + path + (url.encodedQuery() != null ? "?" + url.encodedQuery() : "");
    }

    public final Request buildRequest(String method, HttpUrl url, Map<String, String> headers, String body) {
        Headers.Builder headerBuilder = new Headers.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    headerBuilder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        if (headerBuilder.get("device-id") == null && deviceId != null) {
            headerBuilder.add("device-id", deviceId);
        }
        String verb = method == null ? "GET" : method.toUpperCase();
        RequestBody requestBody = null;
        if (body != null || verb.equals("POST") || verb.equals("PUT") || verb.equals("PATCH")) {
            requestBody = RequestBody.create(body == null ? "" : body, JSON);
        }
        if (verb.equals("GET") || verb.equals("HEAD")) {
            requestBody = null;
        }
        if (verbose) {
            AppLogUtils.getInstance().log("proxy", verb + " " + url);
        }
        return new Request.Builder().url(url).headers(headerBuilder.build()).method(verb, requestBody).build();
    }

    public final void enqueue(Request request, HttpClientHelper.DownloadListener callback) {
        httpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpClientHelper.getInstance().deliverFailure(request, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response answer = response) {
                    String text = answer.body() != null ? answer.body().string() : "";
                    if (answer.isSuccessful()) {
                        HttpClientHelper.getInstance().deliverSuccess(text, callback);
                    } else {
                        HttpClientHelper.getInstance().deliverFailure(request,
                                new Exception(answer.code() + ", " + answer.message()), callback);
                    }
                }
            }
        });
    }

    public static OkHttpClient httpClient() {
        HttpClientHelper.getInstance();
        return HttpClientHelper.client;
    }

    // ---- reports (answers are not needed) ----

    public void reportPlayProgress(String playId, String json) {
        post(HttpUrl.get(serverUrl() + "report/play").newBuilder().addQueryParameter("play_id", playId).build(), json);
    }

    public void uploadStats(String url, String json) {
        post(HttpUrl.get(serverUrl() + "report/stats").newBuilder().addQueryParameter("url", url).build(), json);
    }

    public void reportLogo(String fileName) {
        post(HttpUrl.get(serverUrl() + "report/logo").newBuilder().addQueryParameter("file", fileName).build(), "{}");
    }

    public final void post(HttpUrl url, String json) {
        enqueue(buildRequest("POST", url, null, json == null ? "{}" : json), null);
    }

    // ---- files, streams and images on the server ----

    /**
     * Address of a file of the server (database, app, diff) for one request; cancelRequest ends it.
     */
    public String buildRequestUrl(String requestId, String file) {
        String url = fileUrl(file).addQueryParameter("rid", requestId).build().toString();
        sessions.put(requestId, url);
        return url;
    }

    /**
     * Address of a config file; targetId is the version of it already held (a HEAD on the address
     * answers the current one in X-Current-Target-Fid).
     */
    public String buildUrl(String requestId, String value, String targetId) {
        String url = fileUrl(value).addQueryParameter("rid", requestId)
                .addQueryParameter("fid", targetId == null ? "" : targetId).build().toString();
        sessions.put(requestId, url);
        return url;
    }

    public final HttpUrl.Builder fileUrl(String file) {
        String name = file;
        if (file.contains("://")) {
            name = TextUtils.join("/", HttpUrl.get(resolveTurboUrl(file)).pathSegments());
        }
        return HttpUrl.get(serverUrl()).newBuilder().addPathSegment("file").addPathSegments(name.startsWith("/") ? name.substring(1) : name);
    }

    /**
     * Ends the session of a request, proxy URL or stream id.
     */
    public void cancelRequest(String requestId) {
        if (requestId != null) {
            sessions.remove(requestId);
        }
    }

    /**
     * Address through which a source that is not plain http is read, under the given id.
     */
    public String getProxyUrl(String requestId, String url) {
        String proxied = HttpUrl.get(getProxyUrl()).newBuilder().addPathSegment(requestId)
                .addQueryParameter("url", url).build().toString();
        sessions.put(requestId, proxied);
        return proxied;
    }

    /**
     * Base of the proxied stream addresses.
     */
    public String getProxyUrl() {
        return serverUrl() + "stream/";
    }

    /**
     * turbo://a/b is served by the server under turbo/a/b; other addresses are returned unchanged.
     */
    public String resolveTurboUrl(String url) {
        if (url == null || !url.startsWith("turbo://")) {
            return url;
        }
        String resolved = serverUrl() + "turbo/" + url.substring("turbo://".length());
        openStreams.put(resolved, url);
        return resolved;
    }

    /** url: the turbo:// address the caller resolved (both callers keep that one). */
    public void releaseStream(String url) {
        if (url != null) {
            openStreams.values().remove(url);
        }
    }

    /**
     * Play address of a source for a play session: {"url": address, "play_id": id}. A known play id
     * keeps its address (the preloaded player plays it); a null id opens a new session.
     */
    public Map<String, String> getPlayInfo(String playId, String url) {
        String id = playId == null || playId.isEmpty() ? UUID.randomUUID().toString() : playId;
        String playUrl = sessions.get(id);
        if (playUrl == null) {
            playUrl = resolveTurboUrl(url);
            if (playUrl != null) {
                sessions.put(id, playUrl);
            }
        }
        Map<String, String> info = new HashMap<>();
        info.put("url", playUrl);
        info.put("play_id", id);
        return info;
    }

    public void releasePlay(String playId) {
        cancelRequest(playId);
    }

    /**
     * Address of a file to save for offline play, kept under the play session.
     */
    public String getDownloadUrl(String playId, String fileUrl) {
        if (fileUrl == null) {
            return null;
        }
        String url = fileUrl.startsWith("http") ? fileUrl : fileUrl(fileUrl).build().toString();
        if (playId != null) {
            sessions.put(playId, url);
        }
        return url;
    }

    public String buildImageUrl(String requestId, String title) {
        String url = HttpUrl.get(serverUrl()).newBuilder().addPathSegment("image").addPathSegment(title)
                .addQueryParameter("rid", requestId).build().toString();
        sessions.put(requestId, url);
        return url;
    }

    public void deleteImage(String fileName) {
        HttpUrl url = HttpUrl.get(serverUrl()).newBuilder().addPathSegment("image").addPathSegment(fileName).build();
        enqueue(buildRequest("DELETE", url, null, null), null);
    }

    /**
     * Key of the encrypted subtitle files, from the app config (key decrypt_key).
     */
    public String getDecryptKey() {
        return CmsConfigUtils.getInstance().getConfig("decrypt_key");
    }
}
