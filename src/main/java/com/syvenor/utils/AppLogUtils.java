package com.syvenor.utils;

import android.content.Context;
import android.util.Log;

import com.syvenor.MyApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's log facade. Lines go to Logcat and to the files that LogUploader sends:
 * cache/logs/sdk.log for the app log and cache/logs/video.log for the player log (getLogger()).
 */
public class AppLogUtils {
    private static final String TAG = "AppLog";
    /**
     * A log file that grows past this size is started afresh before the next line.
     */
    private static final long MAX_FILE_SIZE = 5L * 1024 * 1024;

    private static volatile AppLogUtils instance;
    private static final Logger videoLogger = new Logger();

    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private Context context;

    public static AppLogUtils getInstance() {
        if (instance == null) {
            synchronized (AppLogUtils.class) {
                if (instance == null) {
                    instance = new AppLogUtils();
                }
            }
        }
        return instance;
    }

    /**
     * The player log, written to video.log.
     */
    public static Logger getLogger() {
        return videoLogger;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        File dir = logDir();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    public void log(String msg) {
        log(TAG, msg);
    }

    /**
     * A null tag is written as the default tag.
     */
    public void log(String tag, String msg) {
        String t = tag == null ? TAG : tag;
        Log.i(t, String.valueOf(msg));
        append("sdk.log", t, msg);
    }

    public void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
        append("sdk.log", TAG, msg);
    }

    public void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
        append("sdk.log", TAG, "ERROR " + msg);
    }

    /**
     * File-only sink used by VideoLog, which prints to Logcat itself.
     */
    public void writeLog(String tag, String msg) {
        append("sdk.log", tag, msg);
    }

    /**
     * Lines sent by the embedded UI engine.
     */
    public void saveLog(String tag, Object msg) {
        append("sdk.log", tag, String.valueOf(msg));
    }

    /**
     * Written at once on the calling thread, because the process is about to end.
     */
    public void recordCrash(String crashLog) {
        Log.e(TAG, "CRASH " + crashLog);
        write("sdk.log", line(TAG, "CRASH " + crashLog));
    }

    private void append(String fileName, String tag, String msg) {
        String line = line(tag, msg);
        writer.execute(() -> write(fileName, line));
    }

    private static String line(String tag, String msg) {
        return DeviceInfo.getCurrentTimestampMillis() + " " + tag + ": " + msg + "\n";
    }

    private File logDir() {
        Context ctx = context;
        if (ctx == null) {
            ctx = MyApplication.getAppContext();
        }
        return ctx == null ? null : new File(ctx.getCacheDir(), "logs");
    }

    private synchronized void write(String fileName, String line) {
        File dir = logDir();
        if (dir == null) {
            return;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        File file = new File(dir, fileName);
        boolean append = !(file.exists() && file.length() > MAX_FILE_SIZE);
        try (FileWriter out = new FileWriter(file, append)) {
            out.write(line);
        } catch (IOException e) {
            Log.e(TAG, "write log failed: " + e.getMessage());
        }
    }

    /**
     * Player logger writing to video.log.
     */
    public static class Logger {
        private static final String PLAYER_TAG = "Player";

        public void info(String msg) {
            Log.i(PLAYER_TAG, String.valueOf(msg));
            getInstance().append("video.log", PLAYER_TAG, msg);
        }

        public void debug(String tag, String msg) {
            Log.d(tag, String.valueOf(msg));
            getInstance().append("video.log", tag, msg);
        }
    }
}
