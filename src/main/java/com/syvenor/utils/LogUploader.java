/*
 * Uploads zipped log files to an HTTP endpoint and falls back to Firebase Storage when that
 * request fails. uploadLogs checks a once-per-hour limit for the given type, confirms the log file
 * exists, and starts a thread that runs compressAndUpload. compressAndUpload writes a zip in the
 * cache logs folder, builds a file name from the device id, UTC time and app version, and passes
 * it to uploadToServer. Type 0 means the sdk log and any other value the video log. Results reach
 * one shared UploadCallback set through setCallback.
 */
package com.syvenor.utils;

import android.net.Uri;
import android.os.SystemClock;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Request;

public class LogUploader {
    /**
     * Shared single instance; volatile so the double-checked locking in getInstance publishes a
     * fully built object.
     */
    public static volatile LogUploader instance;
    /**
     * One listener serves both log types; a null value silently drops results.
     */
    public UploadCallback callback;
    public long lastVideoUploadTime = 0; // 直播上次上传时间（时间戳）
    public long lastSdkUploadTime = 0; // sdk上次上传时间（时间戳）

    public static LogUploader getInstance() {
        if (instance == null) {
            synchronized (LogUploader.class) {
                if (instance == null) {
                    instance = new LogUploader();
                }
            }
        }
        return instance;
    }

    public interface UploadCallback {
        void onSuccess(String url);
        void onFailure(String error);
    }

    /**
     * 压缩文件
     */
    public final File compressFile(File file, File compressedFile) {
        // Zips a single entry named after the source file; on IOException it returns null and a
        // partly written zip may remain on disk.
        try (FileOutputStream fos = new FileOutputStream(compressedFile);
             ZipOutputStream zos = new ZipOutputStream(fos);
             FileInputStream fis = new FileInputStream(file)) {

            ZipEntry zipEntry = new ZipEntry(file.getName());
            zos.putNextEntry(zipEntry);

            byte[] buffer = new byte[4096];
            int length;
            while ((length = fis.read(buffer)) != -1) {
                zos.write(buffer, 0, length);
            }

            zos.closeEntry();
        } catch (IOException e) {
            VideoLog.error("compressFile failed: " + e.getMessage());
            return null;
        }

        return compressedFile;
    }

    /**
     * 上传设备日志到Firebase
     */
    public final void putFileToFirebase(String fileName, File file, String errorMsg) {
        // Fallback stores the file under logs/<fileName> in the default bucket; errorMsg becomes
        // the text shown after "Upload failed:" if this also fails.
        FirebaseStorage.getInstance()
                .getReference()
                .child("logs/" + fileName)
                .putFile(Uri.fromFile(file))
                .addOnSuccessListener(taskSnapshot -> onUploadSuccess(fileName, taskSnapshot))
                .addOnFailureListener(e -> onUploadFailure(errorMsg, e));
    }

    /**
     * 上传设备日志到Firebase成功回调
     */
    public final void onUploadSuccess(String fileName, UploadTask.TaskSnapshot taskSnapshot) {
        // Reports the generated zip name as the callback's url argument; the task snapshot is not
        // read.
        if (callback != null) {
            callback.onSuccess(fileName);
        }
    }

    /**
     * 上传设备日志到Firebase失败回调
     */
    public final void onUploadFailure(String fileName, Exception e) {
        if (callback != null) {
            callback.onFailure("Upload failed: " + fileName + ", fb: " + e.getMessage());
        }
    }

    /**
     * 压缩并上传日志
     */
    public final void compressAndUpload(int type, File logFile) {
        // Type 0 selects logs/sdk.zip and any other value logs/video.zip; any older zip of that
        // type is deleted first.
        File compressedFile = new File(AppContextHolder.getInstance().getContext().getCacheDir().getAbsolutePath() + (type == 0 ? "/logs/sdk.zip" : "/logs/video.zip"));
        if (compressedFile.exists()) {
            compressedFile.delete();
        }

        compressedFile = compressFile(logFile, compressedFile);

        if (compressedFile != null) {
            // For type 1 this gives video_<deviceId>_<UTC yyyy_MM_dd_HH_mm_ss>.<version>.zip, with
            // dots in the version turned into underscores, so a.b becomes a_b.
            String zipName = (type == 0 ? "sdk_" : "video_") + AppContextHolder.getInstance().getDeviceId() + "_"
                    + DeviceInfo.getUtcNowFormatted("yyyy_MM_dd_HH_mm_ss") + "." +
                    AppContextHolder.getInstance().getVersion().replaceAll("\\.", "_") + ".zip";
            uploadToServer(zipName, compressedFile);
        }
    }

    /**
     * 上传日志到指定服务器
     */
    public final void uploadToServer(String fileName, File compressedFile) {
        // The file name is appended to the query string as is, without URL encoding.
        String url = "http://log.example/upload?filename=" + fileName;
        Map<String, Object> files = MapFactory.mapOf("file", compressedFile);

        HttpClientHelper.upload(url, files, new HttpClientHelper.DownloadListener() {
            @Override
            public void onFailure2(Request request, Exception e) {
                VideoLog.debug("uploadSdk failed: " + e.getMessage());
                // An HTTP failure is not reported to the callback here; the Firebase upload
                // reports success or failure instead.
                putFileToFirebase(fileName, compressedFile, e.getMessage());
            }

            @Override
            public void onProgress(int progress) {
                ProgressNotifier.reportProgress(this,progress);
            }

            @Override
            public void onSuccess(String res) {
                if (callback != null) {
                    callback.onSuccess(fileName);
                }
            }
        });
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    /**
     * 上传日志，同一类型一小时内最多上传一次
     */
    public void uploadLogs(int type) {
        if (type == 0) {
            // Zero means never uploaded. Uptime stops in deep sleep and resets on reboot, so the
            // hour counts awake time: a stamp at 1,000,000 ms blocks calls until uptime passes
            // 4,600,000.
            if (lastSdkUploadTime != 0 && SystemClock.uptimeMillis() - lastSdkUploadTime < 60 * 60 * 1000) {
                return;
            }
            // Stamped before the file check, so a call with no log file still blocks this type for
            // the next hour.
            lastSdkUploadTime = SystemClock.uptimeMillis();
        } else {
            if (lastVideoUploadTime != 0 && SystemClock.uptimeMillis() - lastVideoUploadTime < 60 * 60 * 1000) {
                return;
            }
            lastVideoUploadTime = SystemClock.uptimeMillis();
        }

        String logPath = AppContextHolder.getInstance().getContext().getCacheDir().getAbsolutePath() + (type == 0 ? "/logs/sdk.log" : "/logs/video.log");
        File logFile = new File(logPath);
        if (logFile.exists()) {
            // Each upload runs on its own new thread, so uploadAllLogs can start two at once; a
            // missing log file uploads nothing and fires no callback.
            new Thread(() -> {
                compressAndUpload(type, logFile);
            }).start();
        }
    }

    /**
     * 上传所有日志
     */
    public void uploadAllLogs() {
        uploadLogs(0);
        uploadLogs(1);
    }
}
