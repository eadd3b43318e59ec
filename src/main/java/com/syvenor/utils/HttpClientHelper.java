/*
 * Wraps one shared OkHttpClient for asynchronous GET, HEAD, JSON POST, multipart upload and file
 * download requests. Each call builds a Request, enqueues it and turns OkHttp's callback into
 * exactly one of DownloadListener.onSuccess or onFailure2, through the deliver* helpers. Callbacks
 * run on OkHttp's dispatcher threads, not the caller's thread. The static client is built by the
 * constructor, which runs once when the class loads through the eager instance field, and every
 * request passes through an interceptor that rewrites its URL with ApiProxy.redirect. Results go
 * to the listener as the body text, a header value or a saved file path, depending on the method.
 */
package com.syvenor.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import com.syvenor.data.ApiProxy;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClientHelper {
    /**
     * Created when the class loads; its constructor sets client, so client is ready before any
     * static helper runs.
     */
    public static HttpClientHelper instance = new HttpClientHelper();
    /**
     * Shared by every request method; each constructor call overwrites it, so creating another
     * HttpClientHelper replaces the client for all callers.
     */
    public static OkHttpClient client;

    // 静态方法：快速发起GET请求
    public static void get(String url, Map<String, String> params, DownloadListener listener) {
        // Passes an empty header map rather than null, so Headers.of in executeGet gets a map to
        // read.
        HttpClientHelper.getInstance().executeGet(url, new HashMap<>(), params, listener);
    }

    // 静态方法：快速发起GET请求
    public static void getWithHeaders(String url, Map<String, String> headers, Map<String, String> params, DownloadListener listener) {
        HttpClientHelper.getInstance().executeGet(url, headers, params, listener);
    }

    // 静态方法：快速发起POST Json请求
    public static void postJson(String url, Map<String, String> headers, String json, DownloadListener listener) {
        HttpClientHelper.getInstance().executePostJson(url, headers, json, listener);
    }

    // 静态方法：快速下载文件
    public static void download(String url, String fileName, String dir, DownloadListener listener) {
        HttpClientHelper.getInstance().downloadFile(url, fileName, dir, listener);
    }

    /**
     * Sends a HEAD request and reports only the value of the header named by defHeader.
     */
    public static void head2(String url, String defHeader, DownloadListener listener) {
        HttpClientHelper.getInstance().executeHead(url, defHeader, listener);
    }

    public static void upload(String url, Map<String, Object> params, DownloadListener listener) {
        HttpClientHelper.getInstance().executeUpload(url, params, listener);
    }

    /**
     * Cancels queued and running calls on the shared dispatcher; the client derived in
     * executeUpload shares that dispatcher, so uploads are cancelled too.
     */
    public static void cancelAll2() {
        try {
            client.dispatcher().cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public HttpClientHelper() {
        // A plain client is assigned first, so if the SSL setup below throws, client stays a
        // default OkHttpClient instead of null.
        client = new OkHttpClient();
        try {
            // 使用系统默认的证书校验
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            // The builder copies the plain client's settings, then overrides cache, proxy,
            // timeouts, TLS, pool and interceptor; the result replaces the static field.
            client = client.newBuilder()
                    .cache(null)
                    .proxy(Proxy.NO_PROXY)
                    .callTimeout(5, TimeUnit.MINUTES)
                    .connectTimeout(5, TimeUnit.MINUTES)
                    .readTimeout(5, TimeUnit.MINUTES)
                    .writeTimeout(5, TimeUnit.MINUTES)
                    .sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0])
                    .hostnameVerifier((hostname, session) -> verifyHostname(hostname, session))
                    .connectionPool(new ConnectionPool(32, 5, TimeUnit.MINUTES))
                    .retryOnConnectionFailure(true)
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .url(ApiProxy.redirect(chain.request().url())).build()))
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static HttpClientHelper getInstance() {
        // Only true if instance was set to null; the check is not synchronized.
        if (instance == null) {
            instance = new HttpClientHelper();
        }
        return instance;
    }

    // 接口定义请求回调和下载进度
    public interface DownloadListener {
        /**
         * Receives the response body for GET and POST, the header value for HEAD, or the saved
         * file's absolute path for downloads.
         */
        void onSuccess(String json);

        /**
         * The request is null when a download fails before anything is sent, during folder
         * creation or old-file deletion.
         */
        void onFailure2(Request request, Exception e);

        default void onProgress(int progress) {
            // ProgressNotifier.reportProgress has an empty body, so progress is dropped unless a
            // listener overrides onProgress.
            ProgressNotifier.reportProgress(this, progress);
        }
    }

    public final void deliverProgress(int progress, DownloadListener listener) {
        if (listener != null) {
            // Listener exceptions are printed and swallowed, so a throwing onProgress cannot break
            // the download loop.
            try {
                listener.onProgress(progress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void deliverFailure(Request request, Exception exception, DownloadListener listener) {
        if (listener != null) {
            // Unlike the progress and success helpers, exceptions thrown by onFailure2 are not
            // caught and propagate to the caller.
            listener.onFailure2(request, exception);
        }
    }

    public final void deliverSuccess(String jsonStr, DownloadListener listener) {
        if (listener != null) {
            try {
                listener.onSuccess(jsonStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void downloadFile(String url, final String fileName, final String folderPath, DownloadListener listener) {
        // Both targetFile and file point to folderPath/fileName; targetFile is written and
        // reported, file is used only in log lines.
        final File targetFile = new File(folderPath, fileName);
        // 检查目录是否存在，不存在则创建
        File dir = new File(folderPath);
        if (!dir.exists()) {
            boolean isSuccess = dir.mkdirs();
            if (!isSuccess) {
                deliverFailure(null, new IOException("mkdirs failed"), listener);
                return;
            }
        }
        // 检查文件是否存在，存在则删除
        if (targetFile.exists()) {
            // An existing file is deleted before the request, so a failed download leaves no
            // earlier copy at that path.
            boolean isSuccess = targetFile.delete();
            if (!isSuccess) {
                deliverFailure(null, new IOException("delete file failed"), listener);
                return;
            }
        }
        File file = new File(folderPath, fileName);

        Request request = new Request.Builder()
                .url(url)
                .build();


        Call call = client.newCall(request);
        final long startTime = System.currentTimeMillis();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 步骤 1: 失败, 记录日志
                long duration = System.currentTimeMillis() - startTime;
                AppLogUtils.getInstance().log("okhttp", "download error | " +
                           file.getAbsolutePath() + " | " + duration + "ms | " + url + " | " + e);

                deliverFailure(request, e, listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Any code other than 200, including other 2xx codes, takes this branch and never
                // writes the file.
                if (response.code() != 200) {
                    // 步骤 1: 信息记录下来, 返回码不是200, 通知回调
                    long duration = System.currentTimeMillis() - startTime;
                    AppLogUtils.getInstance().log("okhttp", "download failed"+ response.code() +" | " +
                            file.getAbsolutePath() + " | " + duration + "ms | " + url + " |  | " + response.message());

                    // 特殊处理 204 状态码
                    if (response.code() == 204) {
                        // A 204 reports a header value through onSuccess instead of a file path.
                        String defValue = response.header("");
                        // 返回默认值
                        deliverSuccess(defValue, listener);
                    } else {
                        // 其他错误，通知失败
                        String exce = "download failed: " + response.code();
                        deliverFailure(request, new Exception(exce), listener);
                    }

                    response.close();
                    return;
                }

                InputStream is = null;
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;

                try {
                    long total = 0;
                    long length = 0;
                    if (response.body() != null) {
                        // contentLength is -1 when the server sends no length; the body is still
                        // written, but no progress is reported.
                        length = response.body().contentLength();
                    }
                    // A zero length reports success with the path without writing anything, so
                    // after the deletion above no file exists there.
                    if (length == 0) {
                        response.close();
                        deliverSuccess(targetFile.getAbsolutePath(), listener);
                        return;
                    }
                    is = response.body().byteStream();
                    fos = new FileOutputStream(targetFile);
                    while ((len = is.read(buf)) != -1) {
                        total += len;
                        fos.write(buf, 0, len);
                        // Long arithmetic keeps total*100 from overflowing before the division;
                        // for example, 512 of 2048 bytes gives 51200/2048 = 25.
                        if (length > 0) deliverProgress((int) (total * 100 / length), listener);
                    }

                    fos.flush();
                    // 步骤 2: 成功, 返回码是200, 通知回调
                    long duration = System.currentTimeMillis() - startTime;
                    AppLogUtils.getInstance().log("okhttp", "download success | " + response.code() + " | " +
                            targetFile.getAbsolutePath() + " | " + duration + "ms | size:" + length + "byte | " + url + " | " + response.message());
                    deliverSuccess(targetFile.getAbsolutePath(), listener);
                } catch (Exception ee) {
                    // 步骤 1: 失败, 记录日志
                    VideoLog.error(ee.toString());
                    deliverFailure(request, ee, listener);
                } finally {
                    // A close error is sent to deliverFailure even when deliverSuccess has already
                    // run for this download.
                    try {
                        if (is != null) is.close();
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                        // 步骤 1: 失败, 记录日志
                        VideoLog.error(e.toString());
                        deliverFailure(request, e, listener);
                    }
                }
            }
        });
    }

    public final void executeGet(String url, Map<String, String> headers, Map<String, String> params, DownloadListener listener) {
        // 如果params为null, 则初始化为空Map
        if (params == null) {
            // Replaced with an empty map so buildUrl can iterate it.
            params = new HashMap<>();
        }

        // 构建URL和查询参数
        final String fullUrl = buildUrl(url, params);

        final Request request = new Request.Builder()
                .headers(Headers.of(headers))
                .url(fullUrl)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(request, e, listener);

                // 失败, 记录日志
                AppLogUtils.getInstance().log("okhttp", "get failed | " + fullUrl + " | " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // 步骤 1: 成功, 记录日志
                    AppLogUtils.getInstance().log("okhttp", "get success | " + fullUrl + " | " + response.code() + " | " + response.message());

                    // 步骤 2: 返回数据, 通知回调成功
                    String jsonStr = Objects.requireNonNull(response.body()).string();
                    deliverSuccess(jsonStr, listener);
                } else {
                    // 步骤 2: 失败, 记录日志
                    AppLogUtils.getInstance().log("okhttp", "get failed | " + fullUrl + " | " + response.code() + " | " + response.message());

                    response.close();
                    // The failure message joins code and reason, for example "404, Not Found".
                    deliverFailure(request, new Exception(response.code() + ", " + response.message()), listener);
                }
            }
        });
    }

    public final void executeHead(final String url, final String defHeader, DownloadListener listener) {
        final Request request = new Request.Builder()
                .url(url).head()
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(request, e, listener);

                // 失败, 记录日志
                AppLogUtils.getInstance().log("okhttp", "head failed | " + url + " | " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // An absent header yields null, which is passed to onSuccess as is.
                    String headerValue = response.header(defHeader);
                    // 步骤 1: 成功, 记录日志
                    AppLogUtils.getInstance().log("okhttp", "head success | " + url + " | " + response.code() + " | " + response.message() + " | " + defHeader + ": " + headerValue);

                    // 步骤 2: 返回数据, 通知回调成功
                    deliverSuccess(headerValue, listener);
                } catch (Exception e) {
                    e.printStackTrace();

                    // 步骤 2: 失败, 记录日志
                    AppLogUtils.getInstance().log("okhttp", "head error | " + url + " | " + e);

                    deliverFailure(request, e, listener);

                } finally {
                    // Closing in finally releases the connection on both the success and error
                    // paths.
                    response.close();
                }
            }
        });
    }

    public final void executePostJson(String url, Map<String, String> headers, String jsonStr, DownloadListener listener) {

        // The JSON string is sent unchanged as an application/json body.
        RequestBody requestBody = RequestBody.create(jsonStr, MediaType.parse("application/json"));

        final Request request = new Request.Builder()
                .headers(Headers.of(headers))
                .url(url).post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(request, e, listener);

                // 失败, 记录日志
                AppLogUtils.getInstance().log("okhttp", "post json failed | " + url + " | " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // 步骤 2: 返回数据, 通知回调成功
                    String responseData = response.body() != null ? response.body().string() : null;
                    deliverSuccess(responseData, listener);

                    // 步骤 1: 成功, 记录日志
                    AppLogUtils.getInstance().log("okhttp", "post json success | " + url + " | " + response.code() + " | " + response.message());
                } else {
                    response.close();
                    // Only the reason phrase is reported here; the status code appears only in the
                    // log.
                    deliverFailure(request, new Exception(response.message()), listener);

                    // 步骤 2: 失败, 记录日志
                    AppLogUtils.getInstance().log("okhttp", "post json failed | " + url + " | " + response.code() + " | " + response.message());
                }

            }
        });
    }

    public final void executeUpload(String url, Map<String, Object> params, DownloadListener listener) {
        try {
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
            bodyBuilder.setType(MultipartBody.FORM);
            // File values become file parts named by the File's own name; all other values become
            // text fields.
            for (String key : params.keySet()) {
                Object val = params.get(key);
                if (val instanceof File) {
                    File file = (File) val;
                    // A null media type is passed, so the file part carries no content type.
                    bodyBuilder.addFormDataPart(key, file.getName(), RequestBody.create(file, null));
                } else {
                    // Non-file values use toString, and a null value is sent as an empty field.
                    bodyBuilder.addFormDataPart(key, val != null ? val.toString() : "");
                }
            }

            RequestBody requestBody = bodyBuilder.build();

            final Request request = new Request.Builder()
                    .url(url).post(requestBody)
                    .build();

            // The derived client keeps the shared pool, dispatcher and interceptor but lowers the
            // write timeout to 50 seconds for this upload only.
            client.newBuilder()
                    .writeTimeout(50, TimeUnit.SECONDS)
                    .build()
                    .newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                            // 步骤 1: 失败, 记录日志
                            AppLogUtils.getInstance().log("okhttp", "upload error | " + url + " | " + e);

                            deliverFailure(request, e, listener);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (response.isSuccessful()) {
                                // 步骤 2: 返回数据, 通知回调成功
                                String responseData = response.body() != null ? response.body().string() : null;
                                deliverSuccess(responseData, listener);
                            } else {
                                // 步骤 2: 失败, 记录日志
                                AppLogUtils.getInstance().log("okhttp", "upload failed | " + url + " | " + response.code() + " | " + response.message());

                                response.close();
                                deliverFailure(request, new Exception(response.code() + " " + response.message()), listener);
                            }
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while building or enqueuing the request are logged here; the
            // listener is not called.
            VideoLog.error(e.toString());
        }
    }

    // 构建带有查询参数的URL
    public final String buildUrl(String baseUrl, Map<String, String> params) {
        // Keys and values are appended without URL encoding, in the map's iteration order.
        StringBuilder urlBuilder = new StringBuilder(baseUrl);
        boolean isFirst = true;

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (isFirst && !baseUrl.contains("?")) {
                urlBuilder.append("?");
                isFirst = false;
            } else {
                urlBuilder.append("&");
            }
            urlBuilder.append(entry.getKey())
                    .append("=")
                    .append(entry.getValue());
        }

        return urlBuilder.toString();
    }

    public static boolean verifyHostname(String hostname, SSLSession session) {
        // Delegates to the platform's default HTTPS hostname verifier, so OkHttp checks hosts the
        // same way HttpsURLConnection does.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
