/*
 * Starts file downloads through TurboDownloader and passes their progress, success or failure to
 * per-file listeners by listening for the broadcasts those tasks send. downloadFile stores each
 * listener in callbacks under the target file's absolute path and tags the task with the action
 * "download_helper_first_action". The receiver reads the FileInfo from each broadcast with that
 * action and looks the listener up by the same path. registerReceiver must have run for any
 * listener to hear back, and a listener is dropped once its download finishes or fails.
 */
package com.syvenor.data.db;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.syvenor.download.FileInfo;
import com.syvenor.utils.HttpClientHelper;

import record.DownloadRecordManager;
import stream.StreamQuery;
import app.download.db.TurboDownloader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadReceiverManager {
    /**
     * Keyed by absolute file path. A second download to the same path replaces the earlier
     * listener, and entries are removed only on a finished or failed status.
     */
    public Map<String, HttpClientHelper.DownloadListener> callbacks = new HashMap<>();
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public static DownloadReceiverManager instance;
    public final Context context;

    public static DownloadReceiverManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadReceiverManager.class) {
                if (instance == null) {
                    instance = new DownloadReceiverManager(context);
                }
            }
        }
        return instance;
    }

    public DownloadReceiverManager(Context context) {
        this.context = context;
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            switch (action) {
                case "download_helper_first_action":
                    FileInfo info = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        info = (FileInfo) intent.getSerializableExtra("syvenor_download_extra", FileInfo.class);
                    } else {
                        info = (FileInfo) intent.getSerializableExtra("syvenor_download_extra");
                    }
                    if (null == info) return;
                    // Percent done is bytes written over total size, or 0 while the size is not
                    // positive. For 250 of 1000 bytes, 250 * 1.0 / 1000 = 0.25, and times 100 that
                    // gives 25.
                    int progress = info.getSize() > 0 ? (int) ((float) (info.getDownloadLocation() * 1.0 / info.getSize()) * 100) : 0;
                    long current = info.getDownloadLocation();
                    long size = info.getSize();
                    int status = info.getDownloadStatus();
                    String taskId = info.getId();
                    String path = info.getFilePath();
                    // The path carried by the broadcast must equal the absolute path used as the
                    // key in downloadFile; otherwise no listener is called.
                    HttpClientHelper.DownloadListener callback = callbacks.get(info.getFilePath());
                    if (callback != null) {
                        // 46: finished, 47: failed, 44: in progress
                        if (status == 46) {
                            // On finish, both the listener and the download record are removed. On
                            // failure only the listener is removed, so the record stays.
                            callback.onSuccess(path);
                            callbacks.remove(info.getFilePath());
                            DownloadRecordManager.getInstance(context).remove(taskId);
                        } else if (status == 47) {
                            callback.onFailure2(null, new Exception("download fail: " + info.getDownloadUrl()));
                            callbacks.remove(info.getFilePath());
                        } else if (status == 44) {
                            callback.onProgress(progress);
                        }
                    }
                    break;
            }
        }
    };

    public void registerReceiver() {
        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("download_helper_first_action");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before Android 13 the flag is ignored: a signature permission that only this app
            // holds keeps other apps' broadcasts out.
            context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    public void downloadFile(final String url, File saveFile, final HttpClientHelper.DownloadListener callback) {
        if (url.contains("turbo://")) {
            // 同一文件已下载完成则直接回调，否则删除旧记录后重新下载
            FileInfo findInfo = (FileInfo) StreamQuery.of(TurboDownloader.getInstance().getTasks(context))
                    .filter(info -> isSameFile(saveFile, (FileInfo) info)).findFirst().orElse(null);
            if (null != findInfo) {
                // Only the furl value is compared: for a URL ending "?furl=abc&k=1", splitting on
                // "?furl=" keeps "abc&k=1", and splitting that on "&" leaves "abc".
                String newUrl = url.split("\\?furl=")[1].split("&")[0];
                String oldUrl = findInfo.getDownloadUrl().split("\\?furl=")[1].split("&")[0];
                // With the same furl and a non-empty file, a finished task (46) is reported at
                // once and nothing is downloaded. An unfinished one keeps its record, and a new
                // task is still created below.
                if (oldUrl.equals(newUrl) && saveFile.exists() && saveFile.length() != 0) {
                    if (findInfo.getDownloadStatus() == 46) {
                        callback.onSuccess(saveFile.getAbsolutePath());
                        return;
                    }
                } else {
                    DownloadRecordManager.getInstance(context).remove(findInfo.getId());
                }
            }
        }
        // Stored before start, so the first broadcast from the new task can find its listener.
        callbacks.put(saveFile.getAbsolutePath(), callback);
        TurboDownloader.getInstance().createTask(url, saveFile, "download_helper_first_action").start(context);
    }

    /**
     * Compares exact path strings, so two different spellings of one file do not match.
     */
    public static boolean isSameFile(File file, FileInfo info) {
        return info.getFilePath().equals(file.getAbsolutePath());
    }
}
